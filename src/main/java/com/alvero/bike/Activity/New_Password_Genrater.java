/*
 * Lets the user submit a new password. A Submit click trims the typed password, rejects an empty
 * one, checks the connection and starts NEWPASSWORD. The task posts the password together with the
 * phone and otp extras from the launching intent. A success status opens Success_Password_Change
 * and closes this screen; any other status shows the server's message, and an unparsable reply
 * shows a toast.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class New_Password_Genrater extends Activity implements View.OnClickListener {


    Button submit;
    EditText password;
    /**
     * Holds the trimmed text from the last Submit click; the background task reads it.
     */
    String Password;
    JSONObject json;
    ArrayList<HashMap<String, String>> user_detail;

    Boolean isInternetPresent = false;

    ConnectionDetector cd;
    // Creating JSON Parser object
    JSONParser jsonParser = new JSONParser();
    private static final String RESET_PASSWORD_URL = "https://www.motorapp.example/api/resetpassword.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new__password__genrater);

        cd = new ConnectionDetector(getApplicationContext());

        submit = (Button) findViewById(R.id.Submit);
        password = (EditText) findViewById(R.id.edit_otp);

        submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The connection is checked on every click, not once at creation.
        isInternetPresent = cd.isConnectingToInternet();

        Password = password.getText().toString().trim();

        switch (v.getId()) {
            case R.id.Submit:
                // matches("") is true only for empty text, so after the trim an input of only
                // spaces, such as "   ", is rejected too.
                if (Password.matches("")) {
                    Toast.makeText(getApplicationContext(), "Password Can't Given!",
                            Toast.LENGTH_LONG).show();
                } else {
                    if (isInternetPresent) {
                        // The task's dialog cannot be cancelled and appears before execute
                        // returns, which keeps further clicks off the button while a request runs.
                        new NEWPASSWORD().execute();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "No Internet & Wifi Connection Found On this Device!",
                                Toast.LENGTH_LONG).show();
                    }
                }

                break;

            default:
                break;
        }
    }

    private class NEWPASSWORD extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(New_Password_Genrater.this);
            pDialog.setMessage("Password Changing In Process...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            // phone and otp come from the intent that opened this screen; getStringExtra returns
            // null for an absent extra.
            Intent i = getIntent();
            String phone = i.getStringExtra("phone");
            String otp = i.getStringExtra("otp");

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("password", Password);
            postDataParams.put("phone", phone);
            postDataParams.put("otp", otp);
            // The reply text is parsed below; if parsing fails, onPostExecute receives null.
            String str = sh.makeWebServiceCall(RESET_PASSWORD_URL, 2, postDataParams);
            try {
                json = new JSONObject(str);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            Log.d("Login attempt", String.valueOf(json));
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.i("login page....", "onPostExecute");
            try {
                // The dialog is dismissed first, so it closes whatever the outcome.
                pDialog.dismiss();
                if (result != null) {
                    // Compared as text, so both {"success":1} and {"success":"1"} count as
                    // success.
                    String master_status = result.get("success").toString();
                    if (master_status.equals("1")) {
                        Intent i = new Intent(getApplicationContext(), Success_Password_Change.class);
                        startActivity(i);
                        // finish removes this screen, so going back from the success screen does
                        // not return here.
                        finish();

                    } else {
                        // A missing message key throws JSONException, which is caught below, and
                        // then no toast appears.
                        Toast.makeText(
                                getApplicationContext(),
                                result.get("message").toString(),
                                Toast.LENGTH_LONG).show();

                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }
    }

}
