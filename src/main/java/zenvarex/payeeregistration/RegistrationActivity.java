/*
 * Form for a new payee. The seven EditTexts are read into a ContentValues by pairing FIELDS with
 * EDIT_TEXTS by index. save requires a name and an account, then stamps a fresh GUID, the user
 * from Global, the time and isupload=0. It writes any camera thumbnail as <GUID>.jpg along with a
 * Tbl_ImageTracker row, inserts the payee and returns to a new list screen. A photo must be taken
 * before Save, because the camera result only sets a field that save reads.
 */
package zenvarex.payeeregistration;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import zenvarex.payeeregistration.Dataprovider.Dataprovider;

public class RegistrationActivity extends AppCompatActivity {
    /**
     * Index i of FIELDS is the column for the EditText at index i of EDIT_TEXTS, for example
     * editText1 to PartyName. Both arrays must keep the same length and order.
     */
    static final String[] FIELDS = {"PartyName", "AccountNumber", "Acctype", "IFSCCode", "MobileNo", "PANNo", "AddressOfParty"};
    static final int[] EDIT_TEXTS = {R.id.editText1, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5,
            R.id.editText6, R.id.editText7};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);
        dataprovider = new Dataprovider(this);
        global = (Global) getApplicationContext();
        // The answer is not awaited; save tries the file write regardless and turns any failure
        // into a toast.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
        //------------------------------------------Passbook Photo-------------------------------------------------------//
        findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No output Uri is given, so the camera returns only a small thumbnail Bitmap in
                // the "data" extra.
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
            }
        });
        //------------------------------------------Save-------------------------------------------------------//
        findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAMERA && resultCode == RESULT_OK) {
            // A second capture replaces the first, and a cancelled one keeps whatever was taken
            // before.
            photo = (Bitmap) data.getExtras().get("data");
        }
    }

    public void save() {
        ContentValues values = new ContentValues();
        for (int i = 0; i < FIELDS.length; i++) {
            values.put(FIELDS[i], ((EditText) findViewById(EDIT_TEXTS[i])).getText().toString());
        }
        // The other five fields may be saved empty.
        if (values.getAsString("PartyName").isEmpty() || values.getAsString("AccountNumber").isEmpty()) {
            Toast.makeText(this, "Enter Party Name and Account Number", Toast.LENGTH_SHORT).show();
            return;
        }
        // The GUID names the image file and links the payee row to its tracker row.
        String guid = UUID.randomUUID().toString();
        values.put("GUID", guid);
        values.put("isupload", 0);
        values.put("isupdate", 0);
        values.put("CreatedBy", global.getUserName());
        values.put("entryDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        if (photo != null) {
            String imagename = guid + ".jpg";
            File folder = new File(Environment.getExternalStorageDirectory() + "/PayeeImages/PayeeImages");
            folder.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(folder, imagename))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (Exception e) {
                Toast.makeText(this, "Photo not saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                // Returning before any insert means a failed photo write saves nothing, not even
                // the payee.
                return;
            }
            values.put("BankPassbookImage", imagename);
            ContentValues image = new ContentValues();
            image.put("GUID", guid);
            image.put("ImageName", imagename);
            image.put("ImageFieldName", "BankPassbookImage");
            image.put("ImageFlag", 0);
            dataprovider.insert("Tbl_ImageTracker", image);
        }
        dataprovider.insert("tblPartyDetails", values);
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Back starts a new list screen and finishes the form, rather than only closing the form.
        Intent i = new Intent(RegistrationActivity.this, ResistrationList.class);
        startActivity(i);
        finish();
    }

    static final int CAMERA = 1;
    Dataprovider dataprovider;
    Global global;
    Bitmap photo;
}
