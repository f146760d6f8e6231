/*
 * Shows the party records stored locally for the signed-in user in a vertical list, and offers
 * four icon actions: new registration, return to login, a sync popup and a password reset popup.
 * The sync popup can upload pending payee records and then their images through SOAP calls. It can
 * also download the user's party records, which replace the local rows before the list is rebuilt
 * by getDataList. Network calls run on plain background threads that post results back with
 * runOnUiThread. The shared int iDataUpload carries the outcome from the worker to the UI code
 * that picks the toast. The dialog and progressDialog fields always hold the most recently shown
 * popup and spinner.
 */
package zenvarex.payeeregistration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

import zenvarex.payeeregistration.Adapter.Datalistadapter;
import zenvarex.payeeregistration.Dataprovider.Dataprovider;
import zenvarex.payeeregistration.Object.DetalistObj;
import zenvarex.payeeregistration.Object.ImageTraker;
import zenvarex.payeeregistration.Object.PayeeDetailObj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class ResistrationList extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, otherwise every lookup
        // returns null.
        setContentView(R.layout.activity_resistration_list);
        //------------------------------------------Image View-------------------------------------------------------//
        imageView5 = findViewById(R.id.imageView5);
        imageView4 = findViewById(R.id.imageView4);
        imageView3 = findViewById(R.id.imageView3);
        imageView6 = findViewById(R.id.imageView6);
//------------------------------------------Global Variable-------------------------------------------------------//
        dataprovider = new Dataprovider(this);
        // The application object is cast to Global, which supplies the signed-in user name and
        // password used by the reset, download and validation code.
        global = (Global) getApplicationContext();
        //------------------------------------------Recycler-------------------------------------------------------//

        recycler_view = findViewById(R.id.recycler_view1);
        // A LinearLayoutManager gives a single vertical column of party rows; the adapter is
        // attached later in getDataList.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recycler_view.setLayoutManager(llm);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        //------------------------------------------New Registration-------------------------------------------------------//
        imageView5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResistrationList.this, RegistrationActivity.class);
                startActivity(i);
                // finish removes this list from the back stack, so pressing back on the
                // registration screen does not return here.
                finish();
            }
        });
        //------------------------------------------Login-------------------------------------------------------//
        imageView4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ResistrationList.this, LoginActivity.class);
                startActivity(i);
                // Same pattern as the registration icon: the list is closed so the login screen
                // replaces it.
                finish();

            }
        });
        //------------------------------------------Synch-------------------------------------------------------//
        imageView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No network check here; each sync action checks connectivity itself when its card
                // is tapped.
                show_updatedata();
            }
        });
        //------------------------------------------Password Resate-------------------------------------------------------//
        imageView6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked before the reset popup opens, and checked again on
                // submit because the network can drop while the user types.
                if (isNetworkconn()) {
                    show_resatepassword();
                } else Toast.makeText(ResistrationList.this, "Network Problem", Toast.LENGTH_SHORT).show();
            }
        });
        //------------------------------------------ Party Details-------------------------------------------------------//
        getDataList();
    }

    public void show_updatedata() {

        // The new Dialog overwrites the shared dialog field, so later dismiss calls always close
        // whichever popup was opened last.
        dialog = new Dialog(this);
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.popup_sync, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        // A transparent window background lets the card layout's own shape and corners show
        // instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();

        // The cards are looked up on the dialog, not the activity, because they exist only in the
        // inflated popup view.
        CardView export = dialog.findViewById(R.id.card_view);
        CardView download = dialog.findViewById(R.id.card_view1);
        //-------------------------Export-------------------------//
        export.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Exportdata();

            }
        });
        //-------------------------Download-------------------------//
        download.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                downloadData();
            }
        });
        // Window size is set after show so the popup spans the full screen width while its height
        // follows its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    //---------------------------------------Password Resate--------------------------------------------------------------//
    public void show_resatepassword() {

        dialog = new Dialog(this);
        LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final View view = factory.inflate(R.layout.popup_resatepass, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
        Button button3 = dialog.findViewById(R.id.button3);
        ImageView imageView9 = dialog.findViewById(R.id.imageView9);
        final EditText editText15 = dialog.findViewById(R.id.editText15);
        final EditText editText16 = dialog.findViewById(R.id.editText16);
        final EditText editText17 = dialog.findViewById(R.id.editText17);
        TextView textView17 = dialog.findViewById(R.id.textView17);
        // The user name is read-only text here; the submit handler also takes it from Global
        // rather than from this view.
        textView17.setText(global.getUserName());


        // Touch handler that toggles visibility of the old password when the right-hand eye icon
        // is tapped.
        editText15.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_UP) {

                    // getCompoundDrawables()[2] is the right drawable; a release whose x falls
                    // within that icon's width from the field's right edge counts as a tap on the
                    // icon.
                    if (event.getRawX() >= editText15.getRight() - editText15.getCompoundDrawables()[2].getBounds().width()) {

                        // The flag is an activity field, so its value carries over if the popup is
                        // closed and opened again.
                        if (!isPasswordshowing) {
                            // show password
                            editText15.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText15.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            // move cursor to end of text
                            editText15.setSelection(editText15.length());
                            isPasswordshowing = true;
                        } else {
                            // hide password
                            editText15.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText15.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            // move cursor to end of text
                            editText15.setSelection(editText15.length());
                            isPasswordshowing = false;
                        }
                        // Returning true consumes the icon tap so the field does not also handle
                        // it; other touches return false and reach the EditText's normal handling.
                        return true;
                    }
                }
                return false;
            }
        });


        // Same icon toggle for the new password field, tracked by its own flag isPasswordshowing1.
        editText16.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getRawX() >= editText16.getRight() - editText16.getCompoundDrawables()[2].getBounds().width()) {

                        if (!isPasswordshowing1) {
                            // show password
                            editText16.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText16.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            // move cursor to end of text
                            editText16.setSelection(editText16.length());
                            isPasswordshowing1 = true;
                        } else {
                            // hide password
                            editText16.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText16.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            // move cursor to end of text
                            editText16.setSelection(editText16.length());
                            isPasswordshowing1 = false;
                        }
                        return true;
                    }
                }
                return false;
            }
        });


        // Same icon toggle for the confirm field, tracked by isPasswordshowing2.
        editText17.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                if (event.getAction() == MotionEvent.ACTION_UP) {

                    if (event.getRawX() >= editText17.getRight() - editText17.getCompoundDrawables()[2].getBounds().width()) {

                        if (!isPasswordshowing2) {
                            // show password
                            editText17.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText17.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);

                            // move cursor to end of text
                            editText17.setSelection(editText17.length());
                            isPasswordshowing2 = true;
                        } else {
                            // hide password
                            editText17.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.eye, 0);
                            editText17.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                            // move cursor to end of text
                            editText17.setSelection(editText17.length());
                            isPasswordshowing2 = false;
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        imageView9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The close icon dismisses through the dialog field, which at this point refers to
                // the reset popup.
                dialog.dismiss();

            }
        });

        //-------------------------Submit-------------------------//
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String susername, spassword, sConfirmPassword, sOldPassword;

                sOldPassword = editText15.getText().toString();
                spassword = editText16.getText().toString();
                sConfirmPassword = editText17.getText().toString();
                // Validation runs first and shows its own toast; the network check follows only
                // for valid input, and it shows no message when offline.
                boolean isValid = ValidateresatePassword(sOldPassword, spassword, sConfirmPassword);
                if (isValid) {
                    if (isNetworkconn()) {
                        susername = global.getUserName();

                        // After validation the confirm value equals the new password, so it is
                        // sent as the new password; the old password is passed only for the local
                        // login-row delete.
                        ExportPassword(susername, sConfirmPassword, sOldPassword);
                    }
                }

            }
        });
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //---------------------------------Data Export-----------------------------------------------------------//
    public void ExportPassword(final String susername, final String spassword, final String sOldPassword) {

        // The spinner is shown on the UI thread before the worker starts, so it is visible for the
        // whole SOAP round trip.
        progressDialog = ProgressDialog.show(ResistrationList.this, "", "Data uploading...");
        // The SOAP call blocks, so it runs on a separate thread rather than the main thread.
        new Thread() {
            public void run() {
                try {
                    //---------------------------------Data Upload-----------------------------------------------------------//
                    Exportpass(susername, spassword);
                } catch (Exception e) {
                    progressDialog.dismiss();
                }

                // Toasts, database cleanup and navigation are posted to the UI thread and read
                // iDataUpload only after Exportpass has returned.
                ResistrationList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (iDataUpload == 1) {
                            Toast.makeText(ResistrationList.this, "Data Uploaded Successful", Toast.LENGTH_LONG).show();


                            // Deleting the cached login row that holds the old password makes the
                            // user sign in again with the new one on the login screen.
                            String delete = "Delete from tbllogin where Pwd= '" + escapeSql(sOldPassword) + "'";
                            try {
                                dataprovider.executeSql(delete);

                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            dialog.dismiss();

                            Intent i = new Intent(ResistrationList.this, LoginActivity.class);
                            startActivity(i);
                            finish();


                        } else
                            Toast.makeText(ResistrationList.this, "Data Upload Unsuccessful", Toast.LENGTH_LONG).show();
                    }
                });

                progressDialog.dismiss();
            }
        }.start();
    }

    public void Exportpass(String username, String password) {
        String NAMESPACE = "http://tempuri.org/";
        String URL = "http://payee-service.example/webServiceModalPopup.asmx";
        String METHOD_NAME = "UpdatePassword";
        String SOAP_ACTION = "http://tempuri.org/UpdatePassword";
        SoapObject request;
        SoapPrimitive response;

        try {
            request = new SoapObject(NAMESPACE, METHOD_NAME);

            request.addProperty("sUserName", username);
            request.addProperty("sPwd", password);


            // SOAP 1.2 envelope with the dotNet flag, which makes ksoap2 format the request the
            // way ASP.NET ASMX services expect.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
            envelope.dotNet = true;

            envelope.setOutputSoapObject(request);

            // The second argument is the transport timeout in milliseconds, here 520000.
            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, 520000);
            try {
                androidHttpTransport.call(SOAP_ACTION, envelope);

                response = (SoapPrimitive) envelope.getResponse();
                // The whole response is upper-cased before parsing, so the TABLE and RETVALUE keys
                // match whatever casing the server uses; the digits 1 and 0 are unaffected.
                JSONObject jsonobj = new JSONObject(response.toString().toUpperCase());
                JSONArray tableDataarr = jsonobj.getJSONArray("TABLE");
                String RETVALUE = "";
                // Each row overwrites the flag, so with several rows the last one whose RETVALUE
                // is 1 or 0 decides; any other value leaves iDataUpload unchanged.
                for (int i = 0; i < tableDataarr.length(); i++) {

                    JSONObject jo = tableDataarr.getJSONObject(i);
                    RETVALUE = jo.getString("RETVALUE");


                    if (RETVALUE.equals("1")) {
                        iDataUpload = 1;
                    } else if (RETVALUE.equals("0")) {
                        iDataUpload = 0;
                    }
                }

            } catch (Exception e) {

            }
        } catch (Exception E) {
            // Failures while building the request reset the flag to 0 so the UI shows the
            // unsuccessful toast.
            iDataUpload = 0;
            E.printStackTrace();
        }
    }

    //---------------------------------Data Download-----------------------------------------------------------//
    public void downloadData() {

        try {
            // Download runs only with an active, available and connected network; otherwise a
            // localized message from resources is shown.
            if (isNetworkconn()) {
                downloadPayeeData();
            } else {
                Toast.makeText(ResistrationList.this, getResources().getString(R.string.NonetworkaccessHindi),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ResistrationList.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void downloadPayeeData() {
        // Spinner text comes from a string resource; it stays up until the worker thread finishes.
        progressDialog = ProgressDialog.show(ResistrationList.this, "", getResources().getString(R.string.DownloadingHindi));

        new Thread() {
            public void run() {
                try {
                    // downloadDataFromServer catches its own exceptions, so control normally
                    // always reaches the list refresh below.
                    downloadDataFromServer();

                } catch (Exception e) {
                    progressDialog.dismiss();
                }

                ResistrationList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // Rebuilds the list from the local table on the UI thread once the
                        // download has replaced its rows.
                        getDataList();
                    }
                });

                progressDialog.dismiss();
            }
        }.start();
    }

    public void downloadDataFromServer() {

        // The flag property selects the PartyDetails data set and whr passes the signed-in user
        // name as the filter.
        SoapObject request = new SoapObject("http://tempuri.org/", "TabletDownloadDataDistrictCBS");

        request.addProperty("flag", "PartyDetails");
        request.addProperty("whr", global.getUserName());

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;

        envelope.setOutputSoapObject(request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                "http://download.payee-service.example/Webservices/DataDownloadWebService.asmx", 120000);
        try {
            androidHttpTransport.call("http://tempuri.org/TabletDownloadDataDistrictCBS", envelope);

            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            Log.i("Response", "Result Celsius: " + response);

            // Unlike the upload calls, this response is parsed without upper-casing, so the Master
            // key must match in case exactly.
            JSONObject jsnobject = new JSONObject(response.toString());
            partyDataarr = jsnobject.getJSONArray("Master");
            downloadCount = partyDataarr.length();

            // Local rows are cleared only when the server returned at least one record; an empty
            // Master array (count 0) leaves the existing local data untouched.
            if (downloadCount > 0) {
                try {
                    // Only rows created by the current user are removed, so records of other users
                    // on the same device survive the refresh.
                    String delsign = "DELETE FROM tblPartyDetails where CreatedBy='" + escapeSql(global.getUserName()) + "' ";
                    try {
                        dataprovider.executeSql(delsign);
                    } catch (Exception e) {
                        Log.e("DataProvider", "Error in sWomenVisit :: " + e.getMessage());
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                for (int i = 0; i < downloadCount; i++) {

                    JSONObject data = partyDataarr.getJSONObject(i);
                    // Each column takes the JSON field of the same name; optString yields an empty
                    // string for a missing key, so such columns are stored as ''.
                    String query = "Insert into tblPartyDetails(AccountNumber,Acctype,AddressOfParty,BankCode,BankPassbookImage,BeneficiaryCode,BranchCode,DistrictCode,GUID,IFSCCode,MobileNo,PANNo,PartyId,PartyName,StateCode,entryDate,isupdate,isupload,CreatedBy)values('" +
                            escapeSql(data.optString("AccountNumber").toString())
                            + "','" + escapeSql(data.optString("Acctype").toString())
                            + "','" + escapeSql(data.optString("AddressOfParty").toString())
                            + "','" + escapeSql(data.optString("BankCode").toString())
                            + "','" + escapeSql(data.optString("BankPassbookImage").toString())
                            + "','" + escapeSql(data.optString("BeneficiaryCode").toString())
                            + "','" + escapeSql(data.optString("BranchCode").toString())
                            + "','" + escapeSql(data.optString("DistrictCode").toString())
                            + "','" + escapeSql(data.optString("GUID").toString())
                            + "','" + escapeSql(data.optString("IFSCCode").toString())
                            + "','" + escapeSql(data.optString("MobileNo").toString())
                            + "','" + escapeSql(data.optString("PANNo").toString())
                            + "','" + escapeSql(data.optString("PartyId").toString())
                            + "','" + escapeSql(data.optString("PartyName").toString())
                            + "','" + escapeSql(data.optString("StateCode").toString())
                            + "','" + escapeSql(data.optString("entryDate").toString())
                            + "','" + escapeSql(data.optString("isupdate").toString())
                            + "','" + escapeSql(data.optString("isupload").toString())
                            + "','" + escapeSql(data.optString("CreatedBy").toString())
                            + "')";

                    // An insert failure is logged and the loop moves to the next record, so one
                    // bad row does not stop the rest.
                    try {

                        dataprovider.executeSql(query);


                    } catch (Exception e) {
                        Log.e("DataProvider", "Error in sWomenVisit :: " + e.getMessage());
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Response", "Result Celsius: " + e);

            // This method runs on the worker thread, so the toast has to be posted to the UI
            // thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ResistrationList.this, "No Network access.", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // Doubles single quotes so a value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil, which the database reads back as the original single
        // quote inside a quoted literal.
        return value == null ? null : value.replace("'", "''");
    }


    //---------------------------------Data Upload-----------------------------------------------------------//

    public void Exportdata() {

        try {
            // Same connectivity gate as download; any exception along the way is shown as a toast
            // with its message.
            if (isNetworkconn()) {
                ExportPayeeData();
            } else {
                Toast.makeText(ResistrationList.this, getResources().getString(R.string.NonetworkaccessHindi),
                        Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(ResistrationList.this, e.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    public void ExportPayeeData() {

        // The spinner covers the whole upload, including every record's image uploads.
        progressDialog = ProgressDialog.show(ResistrationList.this, "", getResources().getString(R.string.UploadingdataHindi));
        new Thread() {

            public void run() {

                try {
                    // UploadEnterdData handles its own errors per record; this catch only guards
                    // the spinner.
                    UploadEnterdData();
                } catch (Exception e) {
                    progressDialog.dismiss();
                }


                ResistrationList.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // On full success the activity restarts itself, which reloads the list
                        // from the local table.
                        if (iDataUpload == 1) {
                            Toast.makeText(
                                    ResistrationList.this,
                                    getResources().getString(
                                            R.string.DatauploadsuccessfullyHindi),
                                    Toast.LENGTH_LONG).show();

                            Intent i = new Intent(
                                    ResistrationList.this,
                                    ResistrationList.class);
                            startActivity(i);
                            finish();

                        }
                        else if (iDataUpload == 0) {
                            // Failure shows a localized message and stays on the screen; a value
                            // of 2 from UploadImage matches neither branch, so no toast appears.
                            Toast.makeText(
                                    ResistrationList.this,
                                    getResources().getString(R.string.DatauploadNotsuccessfullyHindi),
                                    Toast.LENGTH_LONG).show();


                        }

                    }
                });

                progressDialog.dismiss();
            }
        }.start();
    }

    public void UploadEnterdData() {

        // One JSONObject is reused across records; each put replaces the previous tblPartyDetails
        // entry before sending.
        JSONObject jsonObject = new JSONObject();
        // Returns the pending records; only their GUIDs are used here, to fetch each full record
        // again below.
        payeeDetailObj = dataprovider.getDataFromtblPayeeDetailUpload();

        if (payeeDetailObj != null && payeeDetailObj.size() > 0) {
            for (int i = 0; i < payeeDetailObj.size(); i++) {
                String guid = payeeDetailObj.get(i).getGUID();

                // Looks up the complete record for this GUID so it can be serialized on its own.
                payeeDetailObj1 = dataprovider.getDataFromtblPayeeDetailUpload(guid);

                try {
                    if (payeeDetailObj1.size() > 0) {
                        Gson gson = new Gson();
                        String header = gson.toJson(payeeDetailObj1);
                        // Gson turns the list into a JSON array text; its first element, the
                        // single record, is wrapped under the tblPartyDetails key.
                        jsonObject.put("tblPartyDetails", new JSONArray(header).get(0));

                    }


                    SoapObject request = new SoapObject("http://tempuri.org/", "Upload_tblPartyDetails");

                    // The record travels as one JSON string parameter named sData rather than as
                    // separate SOAP fields.
                    request.addProperty("sData", jsonObject.toString());

                    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
                    envelope.dotNet = true;

                    envelope.setOutputSoapObject(request);

                    // Timeout of 360000 milliseconds for each record's upload call.
                    HttpTransportSE androidHttpTransport = new HttpTransportSE(
                            "http://payee-service.example/webServiceModalPopup.asmx", 360000);

                    androidHttpTransport.call("http://tempuri.org/Upload_tblPartyDetails", envelope);
                    SoapPrimitive response = (SoapPrimitive) envelope
                            .getResponse();

                    Log.i("Response", "Result Celsius: " + response);

                    // Upper-casing the response makes the TABLE and RETVALUE lookups
                    // case-insensitive, as in Exportpass.
                    JSONObject jsonobj = new JSONObject(response.toString().toUpperCase());

                    try {

                        JSONArray tableDataarr = jsonobj.getJSONArray("TABLE");
                        for (int j = 0; j < tableDataarr.length(); j++) {

                            JSONObject jo = tableDataarr.getJSONObject(j);
                            String ret = jo.getString("RETVALUE");

                            // A missing value, the text null (upper-cased to NULL, hence
                            // equalsIgnoreCase) or an empty string all count as failure.
                            if (ret != null && !ret.equalsIgnoreCase("null") && ret.length() > 0) {

                                if (ret.equals("1")) {
                                    // The first record sets 1, and later records keep 1 only while
                                    // every earlier one succeeded; with records A ok, B failed and
                                    // C ok, C finds 0 and the result stays 0.
                                    iDataUpload = (i == 0 || iDataUpload == 1) ? 1 : 0;
                                    // Marking the row uploaded keeps it out of the next pending
                                    // list, unless UploadImage later resets the mark.
                                    String sql = "Update tblPartyDetails set isupload=1 where GUID='" + guid + "'";
                                    dataprovider.executeSql(sql);
                                    // Images go up only after the record is accepted, so the
                                    // server already knows the GUID they refer to.
                                    UploadImage(guid);

                                } else {
                                    iDataUpload = 0;
                                }
                            } else {
                                iDataUpload = 0;
                            }
                        }

                    } catch (Exception e) {
                        iDataUpload = 0;
                        System.out.println(e);
                    }

                } catch (Exception e) {
                    iDataUpload = 0;
                    e.printStackTrace();

                }

            }


        } else {
            // With nothing pending, a no-new-data toast is posted to the UI thread; iDataUpload is
            // left as it was.
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ResistrationList.this, R.string.noNewData, Toast.LENGTH_SHORT).show();
                }
            });

        }
    }


    public void UploadImage(String guid) {

        // Loads the image tracker rows for this GUID, each giving a stored file name and the field
        // it belongs to.
        image = dataprovider.getTbl_ImageTracker(guid);


        if (image != null && image.size() > 0) {
            for (int i = 0; i < image.size(); i++) {
                String imagefieldname = image.get(i).getImageFieldName();

                String imagename = image.get(i).getImageName();
                String Foldername = "/PayeeImages";
                // The folder name is appended twice, so files are read from external storage under
                // PayeeImages/PayeeImages.
                String fullimagefolder = Environment
                        .getExternalStorageDirectory().toString()
                        + Foldername
                        + Foldername;

                File folder = new File(fullimagefolder);

                String folderpath = folder.getPath() + File.separator;
                Bitmap bitmap = BitmapFactory
                        .decodeFile(folderpath + imagename);

                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    File file = new File(folderpath + imagename);
                    // Integer division gives whole kilobytes: a 204800-byte file is 200 and keeps
                    // quality 100, while 205824 bytes is 201 and is recompressed at quality 60.
                    long file_size = file.length() / 1024;
                    if (file_size > 200) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, baos);
                    } else bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                    byte[] byteArrayImage = baos.toByteArray();
                    // Base64.DEFAULT inserts line breaks in the encoded text; the bytes are sent
                    // as a plain string property.
                    String encodedImage = Base64.encodeToString(
                            byteArrayImage, Base64.DEFAULT);

                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                    // Connectivity is checked per image; when offline the image is skipped and the
                    // record stays marked uploaded.
                    if (networkInfo != null && networkInfo.isConnected()
                            && networkInfo.isAvailable()) {

                        SoapObject request = new SoapObject(
                                "http://tempuri.org/", "Partydeatilsimage");
                        // The four PropertyInfo fields are rebuilt for every image, so they only
                        // hold the values of the last image sent.
                        IMAGE_BYTE_Xml = new PropertyInfo();
                        IMAGE_BYTE_Xml.setName("filebytes");
                        IMAGE_BYTE_Xml.setValue(encodedImage.toString());
                        IMAGE_BYTE_Xml.setType(String.class);
                        request.addProperty(IMAGE_BYTE_Xml);
                        IMAGE_NAME_Xml = new PropertyInfo();
                        IMAGE_NAME_Xml.setName("fileName");

                        IMAGE_NAME_Xml.setValue(imagename);
                        IMAGE_NAME_Xml.setType(String.class);
                        request.addProperty(IMAGE_NAME_Xml);
                        IMAGE_GUID_Xml = new PropertyInfo();
                        IMAGE_GUID_Xml.setName("sUID");
                        IMAGE_GUID_Xml.setValue(guid);
                        IMAGE_GUID_Xml.setType(String.class);
                        request.addProperty(IMAGE_GUID_Xml);
                        IMAGE_imageFieldName_Xml = new PropertyInfo();
                        IMAGE_imageFieldName_Xml.setName("sImageFieldName");
                        IMAGE_imageFieldName_Xml.setValue(String.valueOf(imagefieldname));
                        IMAGE_imageFieldName_Xml.setType(String.class);
                        request.addProperty(IMAGE_imageFieldName_Xml);

                        // This call uses a SOAP 1.1 envelope, unlike the 1.2 envelopes of the
                        // other requests.
                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                                SoapEnvelope.VER11);
                        envelope.dotNet = true;
                        envelope.setOutputSoapObject(request);

                        HttpTransportSE androidHttpTransport = new HttpTransportSE(
                                "http://payee-service.example/webServiceModalPopup.asmx", 520000);
                        try {
                            androidHttpTransport.call(
                                    "http://tempuri.org/Partydeatilsimage",
                                    envelope);
                            SoapPrimitive response = (SoapPrimitive) envelope
                                    .getResponse();

                        } catch (Exception e) {
                            iDataUpload = 0;
                            // On failure the record's upload mark is reset to 0 so it is pending
                            // again, and the overall result becomes failure.
                            dataprovider.executeSql("Update tblPartyDetails set isupload=0 where GUID=?", guid);
                            try {
                                // getMessage can return null; calling toString on it then throws,
                                // and that path sets the flag to 2 instead of 0.
                                Log.e("Error", e.getMessage().toString());
                            } catch (Exception e1) {
                                iDataUpload = 2;
                                Log.e("Error", e1.getMessage().toString());
                            }
                        }

                    }

                }
            }
        }


    }

    private boolean isNetworkconn() {

        ConnectivityManager connectivityManager = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        // All three checks must pass; a null active network short-circuits the rest, so no null
        // dereference occurs.
        return connectivityManager.getActiveNetworkInfo() != null &&
                connectivityManager.getActiveNetworkInfo().isAvailable() &&
                connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void getDataList() {
        // Reads all party rows from the local table; the list shown is whatever this query
        // returns.
        DetailObject = dataprovider.getDataFromtblPartyDetails();


        if (DetailObject != null && DetailObject.size() > 0) {
            // A new adapter is built only when rows exist; with no rows the previous adapter, or
            // null on first load, is set again.
            adapter = new Datalistadapter(ResistrationList.this, DetailObject, this);
        }

        recycler_view.setAdapter(adapter);
    }

    private boolean ValidateresatePassword(String sOldPassword, String spassword, String sConfirmPassword) {

        // Checks run in order and stop at the first failure, each with its own toast: old password
        // empty or different from the one in Global, new empty, confirm empty, then new and
        // confirm differing.
        if (sOldPassword.isEmpty()) {
            Toast.makeText(ResistrationList.this, "Wrong Old Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The old password is compared with the one held in Global, so no network call is made to
        // verify it.
        if (!global.getPasssword().equals(sOldPassword)) {

            Toast.makeText(ResistrationList.this, "Wrong Old Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spassword.isEmpty()) {
            Toast.makeText(ResistrationList.this, "Wrong New Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (sConfirmPassword.isEmpty()) {
            Toast.makeText(ResistrationList.this, "Wrong Re-Enter New Password", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!spassword.equals(sConfirmPassword)) {
            Toast.makeText(ResistrationList.this, "Wrong Re-Enter New Password", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the login screen is started explicitly and this
        // activity finished, so back always leads to login.
        super.onBackPressed();
        Intent intent = new Intent(ResistrationList.this, LoginActivity.class);
        startActivity(intent);
        finish();

    }


    /**
     * Adapter for the recycler; assigned only when getDataList finds at least one row.
     */
    Datalistadapter adapter;
    /**
     * Visibility state of the old password field; the two flags below do the same for the new and
     * confirm fields.
     */
    Boolean isPasswordshowing = false;
    ImageView imageView3, imageView4, imageView5, imageView6;
    RecyclerView recycler_view;
    /**
     * Shared by the sync and reset popups; it always refers to the one opened most recently.
     */
    Dialog dialog;
    //-----------------------------------------------------------Data Adapter----------------------------------------------------//
    Dataprovider dataprovider;
    Global global;
    Boolean isPasswordshowing1 = false;
    Boolean isPasswordshowing2 = false;
    /**
     * Number of records in the last download response, set on the worker thread.
     */
    int downloadCount = 0;
    /**
     * Rows read from the local party table and handed to the adapter.
     */
    ArrayList<DetalistObj> DetailObject = new ArrayList<DetalistObj>();
    JSONArray partyDataarr = null;
    /**
     * Shared spinner for the password, download and upload workers; each worker dismisses it when
     * done.
     */
    ProgressDialog progressDialog;
    /**
     * Outcome flag written by worker threads and read on the UI thread: 1 success, 0 failure, 2
     * when an image error message itself fails.
     */
    int iDataUpload;
    /**
     * Pending upload records from the local table; only their GUIDs are used.
     */
    ArrayList<PayeeDetailObj> payeeDetailObj = new ArrayList<PayeeDetailObj>();
    /**
     * Full record fetched for the GUID currently being uploaded.
     */
    ArrayList<PayeeDetailObj> payeeDetailObj1 = new ArrayList<PayeeDetailObj>();
    /**
     * Image tracker rows for the record whose images are being uploaded.
     */
    ArrayList<ImageTraker> image = new ArrayList<ImageTraker>();


    /**
     * Parameters of the image upload request, refilled for each image inside UploadImage.
     */
    private PropertyInfo IMAGE_BYTE_Xml, IMAGE_NAME_Xml, IMAGE_GUID_Xml, IMAGE_imageFieldName_Xml;


}
