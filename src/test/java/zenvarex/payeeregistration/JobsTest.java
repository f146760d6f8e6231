/*
 * Drives the app through Robolectric the way a user would: logging in, registering payees with or
 * without a passbook photo, listing, uploading, downloading and changing the password. Each test
 * runs against a local PayeeService that it starts fresh and stops afterwards. The helpers chain
 * the screens: login returns the list screen, register goes from list to form and back to list,
 * and next waits for each started intent and builds its activity. The app's requests reach that
 * service through an HTTP proxy. Assertions read the app's own SQLite file through a second
 * Dataprovider, and also read the service's stored users, payees and photos.
 */
package zenvarex.payeeregistration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.function.BooleanSupplier;

import payeeservice.PayeeService;
import zenvarex.payeeregistration.Dataprovider.Dataprovider;

// Each job as a user does it, from the launcher, against the payee service's stand-in.
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    PayeeService service;
    Dataprovider db;

    @Before
    public void startService() throws Exception {
        service = new PayeeService(0);
        // The proxy properties send the app's HTTP requests for its fixed service address to the
        // local service's port.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.port()));
        // This uses the same application context and file name as the app's own Dataprovider, so
        // count and stringForQuery see the rows the screens wrote.
        db = new Dataprovider(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopService() {
        // Each test builds its own service in startService, so users, payees and photos don't
        // carry over between tests.
        service.stop();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls at most 200 times, 50 ms apart, for about 10 s in all. Each round idles the main
        // looper so that Runnables posted from worker threads through runOnUiThread actually run.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks once more after the loop, so a condition still false after the last round fails
        // the test.
        assertTrue(done.getAsBoolean());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        // Waits for the screen to start another activity, then checks that the intent targets the
        // expected class before consuming it.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume, so the new screen's fields and listeners exist
        // before the caller touches them.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static ResistrationList login(String user, String pwd) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.editText.setText(user);
        login.editText2.setText(pwd);
        // The click takes either path in LoginActivity. A pair stored in tbllogin opens the list
        // at once; otherwise the answer comes from the service on a worker thread, and next's
        // waiting covers that.
        login.button.performClick();
        return next(login, ResistrationList.class);
    }

    static ResistrationList register(ResistrationList list, String name, String account, boolean photo) throws InterruptedException {
        // imageView5 is expected to open RegistrationActivity. editText1 and editText2 are its
        // PartyName and AccountNumber fields by the FIELDS order.
        list.imageView5.performClick();
        RegistrationActivity form = next(list, RegistrationActivity.class);
        ((EditText) form.findViewById(R.id.editText1)).setText(name);
        ((EditText) form.findViewById(R.id.editText2)).setText(account);
        if (photo) {
            form.findViewById(R.id.button1).performClick();
            // The camera never runs: the recorded request is answered with RESULT_OK and a 40×30
            // bitmap under "data", the extra that onActivityResult reads.
            Intent capture = shadowOf(form).getNextStartedActivityForResult().intent;
            shadowOf(form).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        }
        // Save ends by starting a new list screen, which next returns, so register calls can be
        // nested.
        form.findViewById(R.id.button2).performClick();
        return next(form, ResistrationList.class);
    }

    static String names(ResistrationList list) {
        RecyclerView view = list.recycler_view;
        // 480 | EXACTLY equals MeasureSpec.makeMeasureSpec(480, EXACTLY). Measuring and laying out
        // at 480×800 makes the RecyclerView create its row views without a window, so only rows
        // within those 800 px are collected.
        view.measure(480 | View.MeasureSpec.EXACTLY, 800 | View.MeasureSpec.EXACTLY);
        view.layout(0, 0, 480, 800);
        String names = "";
        // Each child is the TextView the adapter inflates. With no rows the result is the empty
        // string, as the first assertion in listsStoredPayeesByName expects.
        for (int i = 0; i < view.getChildCount(); i++) names += ((TextView) view.getChildAt(i)).getText() + ";";
        return names;
    }

    long count(String sql) {
        // Runs a single-value query on the app's database file.
        return DatabaseUtils.longForQuery(db.getReadableDatabase(), sql, null);
    }

    static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void logsInOnlineThenOfflineAndOut() throws Exception {
        ResistrationList list = login("agent1", "pass1");
        assertEquals("agent1", list.global.getUserName());
        // A successful online login stores exactly one row for the pair.
        assertEquals(1, count("select count(*) from tbllogin where UserName='agent1' and Pwd='pass1'"));
        // With the service gone, the next login can only succeed from tbllogin, which
        // LoginActivity checks before the network.
        service.stop();
        list = login("agent1", "pass1");
        // imageView4 and the back key are both expected to lead back to LoginActivity.
        list.imageView4.performClick();
        next(list, LoginActivity.class);
        list = login("agent1", "pass1");
        list.onBackPressed();
        next(list, LoginActivity.class);
    }

    @Test
    public void refusesEmptyFieldsAndWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.editText.setText("agent1");
        // An empty password is refused before any lookup, so the toast is there at once without
        // waiting.
        login.button.performClick();
        assertEquals("Enter User Name and Password", ShadowToast.getTextOfLatestToast());
        login.editText2.setText("wrong");
        // The pair is not in tbllogin, so this goes to the service and its answer arrives later.
        // No screen opens and nothing is stored.
        login.button.performClick();
        waitFor(() -> "Wrong User Name or Password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(0, count("select count(*) from tbllogin"));
    }

    @Test
    public void listsStoredPayeesByName() throws Exception {
        assertEquals("", names(login("agent1", "pass1")));
        for (String name : new String[]{"Asha", "Bina"}) {
            ContentValues values = new ContentValues();
            values.put("PartyName", name);
            // Rows inserted with only PartyName set are enough for the list, which reads that one
            // column. The test expects them in insertion order.
            db.insert("tblPartyDetails", values);
        }
        assertEquals("Asha;Bina;", names(login("agent1", "pass1")));
    }

    @Test
    public void registersPayeesWithPassbookPhoto() throws Exception {
        ResistrationList list = register(login("agent1", "pass1"), "Asha", "111", true);
        list = register(list, "Bina", "222", false);
        assertEquals("Asha;Bina;", names(list));
        // Both rows wait for upload, carry the logged-in user and have a 36-character GUID, the
        // length of UUID.toString().
        assertEquals(2, count("select count(*) from tblPartyDetails where isupload=0 and CreatedBy='agent1' and length(GUID)=36"));
        String image = DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select BankPassbookImage from tblPartyDetails where PartyName='Asha'", null);
        // The tracker row must share the payee's GUID and name the same file, and that file must
        // exist and be non-empty on external storage.
        assertEquals(1, count("select count(*) from Tbl_ImageTracker t join tblPartyDetails p on t.GUID=p.GUID"
                + " where ImageName='" + image + "' and ImageFieldName='BankPassbookImage'"));
        assertTrue(new File(Environment.getExternalStorageDirectory() + "/PayeeImages/PayeeImages/" + image).length() > 0);
    }

    @Test
    public void refusesRegistrationWithoutName() throws Exception {
        ResistrationList list = login("agent1", "pass1");
        list.imageView5.performClick();
        RegistrationActivity form = next(list, RegistrationActivity.class);
        ((EditText) form.findViewById(R.id.editText2)).setText("111");
        // Only the account is filled, so save stops at the name check and writes no row.
        form.findViewById(R.id.button2).performClick();
        assertEquals("Enter Party Name and Account Number", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("select count(*) from tblPartyDetails"));
        form.onBackPressed();
        next(form, ResistrationList.class);
    }

    static void sync(ResistrationList list, int card) {
        // imageView3 is expected to open a dialog. There card_view starts an upload and card_view1
        // a download, as the tests below use them.
        list.imageView3.performClick();
        ShadowDialog.getLatestDialog().findViewById(card).performClick();
    }

    @Test
    public void uploadsNewPayeesWithPhotos() throws Exception {
        ResistrationList list = register(register(login("agent1", "pass1"), "Asha", "111", true), "Bina", "222", false);
        sync(list, R.id.card_view);
        waitFor(() -> ShadowToast.showedToast(string(R.string.DatauploadsuccessfullyHindi)));
        // After a complete upload, every row is marked isupload=1.
        assertEquals(0, count("select count(*) from tblPartyDetails where isupload<>1"));
        String asha = DatabaseUtils.stringForQuery(db.getReadableDatabase(), "select GUID from tblPartyDetails where PartyName='Asha'", null);
        assertEquals("111", service.payees.get(asha).get("AccountNumber").getAsString());
        assertEquals(5, service.payees.size());
        assertTrue(service.photos.get(asha + "/BankPassbookImage").length > 0);
        // The upload ends by starting a fresh list screen. A second upload from it finds nothing
        // with isupload=0 left and says so.
        sync(next(list, ResistrationList.class), R.id.card_view);
        waitFor(() -> ShadowToast.showedToast(string(R.string.noNewData)));
    }

    @Test
    public void keepsPayeesWhosePhotoFailedForTheNextUpload() throws Exception {
        ResistrationList list = register(register(login("agent1", "pass1"), "Asha", "111", true), "Bina", "222", false);
        ProxySelector proxies = ProxySelector.getDefault();
        int[] calls = {0};
        ProxySelector.setDefault(new ProxySelector() { // the network drops for the second call, Asha's photo
            public List<Proxy> select(URI uri) {
                // Each proxy lookup bumps the counter and only lookup 2 gets port 1: lookups 1, 3,
                // 4 and on go to the service.
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ++calls[0] == 2 ? 1 : service.port())));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            sync(list, R.id.card_view);
            waitFor(() -> ShadowToast.showedToast(string(R.string.DatauploadNotsuccessfullyHindi)));
        } finally {
            // The default selector is restored even when the wait fails, so later tests in the
            // same JVM are not affected.
            ProxySelector.setDefault(proxies);
        }
        // The payee whose photo failed stays unsent, ready for the next upload.
        assertEquals(1, count("select count(*) from tblPartyDetails where isupload=0 and PartyName='Asha'"));
        sync(list, R.id.card_view);
        waitFor(() -> ShadowToast.showedToast(string(R.string.DatauploadsuccessfullyHindi)));
        // The retry sends the photo that failed, so the service ends up holding one.
        assertEquals(1, service.photos.size());
    }

    @Test
    public void downloadsTheUsersPayees() throws Exception {
        ResistrationList list = register(login("agent1", "pass1"), "Local", "111", false);
        sync(list, R.id.card_view1);
        // After the download the list shows only the service's two payees for this user, and the
        // locally registered one no longer appears.
        waitFor(() -> names(list).equals("Ramesh Kumar;Sita Devi;"));
        // Both downloaded rows are stored as already uploaded and belong to the logged-in user.
        assertEquals(2, count("select count(*) from tblPartyDetails where CreatedBy='agent1' and isupload=1"));
    }

    @Test
    public void saysSoWithoutNetwork() throws Exception {
        ResistrationList list = login("agent1", "pass1");
        // The service is stopped while the device still reports a network, so the download fails
        // with the app's English no-network toast.
        service.stop();
        sync(list, R.id.card_view1);
        waitFor(() -> "No Network access.".equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, both dialog cards answer at once with
        // R.string.NonetworkaccessHindi, so no waiting is needed. imageView6 then gives the
        // Network Problem toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        sync(list, R.id.card_view);
        assertEquals(string(R.string.NonetworkaccessHindi), ShadowToast.getTextOfLatestToast());
        sync(list, R.id.card_view1);
        assertEquals(string(R.string.NonetworkaccessHindi), ShadowToast.getTextOfLatestToast());
        list.imageView6.performClick();
        assertEquals("Network Problem", ShadowToast.getTextOfLatestToast());
    }

    static Dialog passwordDialog(ResistrationList list, String old, String pwd, String again) {
        // imageView6 opens the password dialog. editText15, editText16 and editText17 take the
        // old, new and repeated new password, and button3 submits.
        list.imageView6.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText15)).setText(old);
        ((EditText) dialog.findViewById(R.id.editText16)).setText(pwd);
        ((EditText) dialog.findViewById(R.id.editText17)).setText(again);
        dialog.findViewById(R.id.button3).performClick();
        return dialog;
    }

    @Test
    public void changesPassword() throws Exception {
        ResistrationList list = login("agent1", "pass1");
        Dialog dialog = passwordDialog(list, "pass1", "new1", "new1");
        // The dialog shows the logged-in user's name.
        assertEquals("agent1", ((TextView) dialog.findViewById(R.id.textView17)).getText().toString());
        // On success the app returns to LoginActivity, the service holds the new password and
        // tbllogin is emptied. The old pair therefore cannot log in offline and is refused online.
        LoginActivity login = next(list, LoginActivity.class);
        assertEquals("new1", service.users.get("agent1"));
        assertEquals(0, count("select count(*) from tbllogin"));
        login.editText.setText("agent1");
        login.editText2.setText("pass1");
        login.button.performClick();
        waitFor(() -> "Wrong User Name or Password".equals(ShadowToast.getTextOfLatestToast()));
        login("agent1", "new1");
    }

    @Test
    public void checksPasswordsAndTogglesTheEye() throws Exception {
        ResistrationList list = login("agent1", "pass1");
        // Each bad input gives its own toast and leaves the service's password unchanged.
        String[][] cases = {{"wrong", "new1", "new1", "Wrong Old Password"}, {"pass1", "", "new1", "Wrong New Password"},
                {"pass1", "new1", "new2", "Wrong Re-Enter New Password"}};
        for (String[] c : cases) {
            passwordDialog(list, c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        assertEquals("pass1", service.users.get("agent1"));
        EditText old = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.editText15);
        // An ACTION_UP at x=10000, far past the field's right edge, switches the old-password
        // field to visible text, and a second one switches it back to masked.
        old.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 10, 0));
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, old.getInputType());
        old.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10000, 10, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, old.getInputType());
    }
}
