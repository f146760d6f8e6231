/*
 * Logs a user in and opens the payee list. A click first rejects empty fields, then accepts a pair
 * already saved in tbllogin without any network. Only otherwise, and only when a network is
 * connected, does it ask the SOAP Login service on a worker thread; a "1" answer saves the pair
 * locally for later offline logins. Every successful path ends in login, which puts the pair in
 * Global, starts ResistrationList and finishes this screen.
 */
package zenvarex.payeeregistration;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import zenvarex.payeeregistration.Dataprovider.Dataprovider;

public class LoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        editText = findViewById(R.id.editText);
        editText2 = findViewById(R.id.editText2);
        button = findViewById(R.id.button);
        dataprovider = new Dataprovider(this);
        global = (Global) getApplicationContext();
        //------------------------------------------Login-------------------------------------------------------//
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String sUserName = editText.getText().toString();
                final String sPwd = editText2.getText().toString();
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                if (sUserName.isEmpty() || sPwd.isEmpty()) {
                    Toast.makeText(LoginActivity.this, "Enter User Name and Password", Toast.LENGTH_SHORT).show();
                } else if (dataprovider.getLogin(sUserName, sPwd)) {
                    login(sUserName, sPwd);
                } else if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected()) {
                    checkLogin(sUserName, sPwd);
                } else {
                    Toast.makeText(LoginActivity.this, "No Network access.", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void checkLogin(final String sUserName, final String sPwd) {
        progressDialog = ProgressDialog.show(LoginActivity.this, "", "Login...");
        // The SOAP call can block for up to its 120 s timeout, so it runs off the main thread,
        // where Android forbids network access.
        new Thread() {
            public void run() {
                final String ret = callLogin(sUserName, sPwd);
                LoginActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        // Any answer other than "1" or "0", including null from a failed call, is
                        // reported as a network problem.
                        if ("1".equals(ret)) {
                            ContentValues values = new ContentValues();
                            values.put("UserName", sUserName);
                            values.put("Pwd", sPwd);
                            dataprovider.insert("tbllogin", values);
                            login(sUserName, sPwd);
                        } else if ("0".equals(ret)) {
                            Toast.makeText(LoginActivity.this, "Wrong User Name or Password", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(LoginActivity.this, "Network Problem", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }.start();
    }

    // Asks the service; RETVALUE 1 accepts the pair, 0 refuses it, null when it can't be asked.
    public String callLogin(String sUserName, String sPwd) {
        SoapObject request = new SoapObject("http://tempuri.org/", "Login");
        request.addProperty("sUserName", sUserName);
        request.addProperty("sPwd", sPwd);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER12);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE("http://payee-service.example/webServiceModalPopup.asmx", 120000);
        try {
            // The SOAPAction must be the namespace plus the method name given to the SoapObject.
            androidHttpTransport.call("http://tempuri.org/Login", envelope);
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            // Upper-casing the whole text makes the key lookups case-blind:
            // {"Table":[{"RetValue":1}]} becomes {"TABLE":[{"RETVALUE":1}]}. Values are
            // upper-cased too, which leaves digits unchanged.
            JSONObject jsonobj = new JSONObject(response.toString().toUpperCase());
            // Only the first row counts. getString turns a numeric 1 into "1" for the comparisons
            // in checkLogin.
            return jsonobj.getJSONArray("TABLE").getJSONObject(0).getString("RETVALUE");
        } catch (Exception e) {
            return null;
        }
    }

    public void login(String sUserName, String sPwd) {
        global.setUserName(sUserName);
        global.setPasssword(sPwd);
        Intent i = new Intent(LoginActivity.this, ResistrationList.class);
        startActivity(i);
        finish();
    }

    EditText editText, editText2;
    Button button;
    Dataprovider dataprovider;
    Global global;
    ProgressDialog progressDialog;
}
