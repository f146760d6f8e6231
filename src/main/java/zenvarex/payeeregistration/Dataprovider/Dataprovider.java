/*
 * Wraps one SQLite file with three tables: saved login pairs, payee rows carrying upload flags,
 * and image records tied to a payee by its GUID. onCreate builds the tables the first time the
 * file is opened. Each getter runs a fixed SELECT through read, which turns every cursor row into
 * a JSON object of column-name strings and lets Gson fill the matching fields of the wanted class.
 */
package zenvarex.payeeregistration.Dataprovider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import zenvarex.payeeregistration.Object.DetalistObj;
import zenvarex.payeeregistration.Object.ImageTraker;
import zenvarex.payeeregistration.Object.PayeeDetailObj;

// The phone's database: stored logins, payees and their photos.
public class Dataprovider extends SQLiteOpenHelper {

    public Dataprovider(Context context) {
        // The version stays 1, so onCreate runs only when the file does not yet exist.
        super(context, "PayeeRegistration.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbllogin(UserName TEXT, Pwd TEXT)");
        // An isupload of 0 marks a payee that is still to be sent, which is what the upload query
        // selects.
        db.execSQL("CREATE TABLE tblPartyDetails(AccountNumber TEXT, Acctype TEXT, AddressOfParty TEXT, BankCode TEXT,"
                + " BankPassbookImage TEXT, BeneficiaryCode TEXT, BranchCode TEXT, DistrictCode TEXT, GUID TEXT,"
                + " IFSCCode TEXT, MobileNo TEXT, PANNo TEXT, PartyId TEXT, PartyName TEXT, StateCode TEXT,"
                + " entryDate TEXT, isupdate INTEGER, isupload INTEGER, CreatedBy TEXT)");
        db.execSQL("CREATE TABLE Tbl_ImageTracker(GUID TEXT, ImageName TEXT, ImageFieldName TEXT, ImageFlag INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void executeSql(String sql, Object... args) {
        getWritableDatabase().execSQL(sql, args);
    }

    public long insert(String table, ContentValues values) {
        return getWritableDatabase().insert(table, null, values);
    }

    public boolean getLogin(String sUserName, String sPwd) {
        // True when any row matches both strings exactly. JsonObject is used only to count rows,
        // so duplicate rows do no harm.
        return !read(JsonObject.class, "select * from tbllogin where UserName=? and Pwd=?", sUserName, sPwd).isEmpty();
    }

    public ArrayList<DetalistObj> getDataFromtblPartyDetails() {
        // Only the name column is read, which is all the list rows need.
        return read(DetalistObj.class, "select PartyName from tblPartyDetails");
    }

    public ArrayList<PayeeDetailObj> getDataFromtblPayeeDetailUpload() {
        // Gives the rows with isupload=0, those not yet marked as sent.
        return read(PayeeDetailObj.class, "select * from tblPartyDetails where isupload=0");
    }

    public ArrayList<PayeeDetailObj> getDataFromtblPayeeDetailUpload(String guid) {
        return read(PayeeDetailObj.class, "select * from tblPartyDetails where GUID=?", guid);
    }

    public ArrayList<ImageTraker> getTbl_ImageTracker(String guid) {
        return read(ImageTraker.class, "select * from Tbl_ImageTracker where GUID=?", guid);
    }

    // Each row becomes an object whose fields are named as the columns.
    private <T> ArrayList<T> read(Class<T> type, String sql, String... args) {
        ArrayList<T> list = new ArrayList<T>();
        Gson gson = new Gson();
        Cursor cursor = getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            JsonObject row = new JsonObject();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                // Every value is read as text, so INTEGER columns such as isupload arrive as "0"
                // or "1" in String fields. A NULL column becomes JsonNull and leaves its field
                // null, and Gson drops columns that have no matching field.
                row.addProperty(cursor.getColumnName(i), cursor.getString(i));
            }
            list.add(gson.fromJson(row, type));
        }
        cursor.close();
        return list;
    }
}
