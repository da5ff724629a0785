/*
 * Second step of the password reset: checks the verification code sent to the phone. The number
 * arrives under "phone1", and SmsVerifyCatcher can fill the code field from an incoming SMS; it
 * has to be started and stopped along with the activity and handed permission results. On submit
 * the code must be at least six characters, then the OTP task posts code and number. A success of
 * "1" opens New_Password_Genrater with both values and closes this screen, while a reply that
 * cannot be parsed shows "Server Slow!".
 */
package com.alvero.bike.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Forget_Password_OTP extends Activity implements View.OnClickListener {
    EditText otp_password;
    Button submit;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    JSONObject json;
    String otp_code;
    String Mobile_no;
    private ProgressDialog pDialog;

    // url to make request
    private static final String OTP_URL = "https://www.dealer.example/api/verfiy2.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_OTP = "otp";
    private static final String TAG_MESSAGE = "message";

    ArrayList<HashMap<String, String>> user_detail;
    JSONParser jsonParser = new JSONParser();

    SmsVerifyCatcher smsVerifyCatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget__password__otp);
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked once here and reused on every submit, so a change after the
        // screen opens is not noticed.
        isInternetPresent = cd.isConnectingToInternet();
        otp_password = (EditText) findViewById(R.id.edit_otp);
        // Must match the key Forget_Password_Activity puts the number under.
        Mobile_no = getIntent().getStringExtra("phone1");

        submit = (Button) findViewById(R.id.forget__password__submit);
        submit.setOnClickListener(this);

        // The caught code is only placed in the field; the user still has to press submit.
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            @Override
            public void onSmsCatch(String message) {
                String code = parseCode(message);//Parse verification code
                otp_password.setText(code);//set code in edit text
            }
        });
    }

    //Parse verification code
    private String parseCode(String message) {
        // Matches runs of exactly six digits standing alone, e.g. "1234567" does not match. The
        // loop keeps the last match, so "123456 or 654321" gives "654321", and no match leaves an
        // empty field.
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Lets the catcher start listening for SMS while the screen is visible; onStop ends it.
        smsVerifyCatcher.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }

    /**
     * Forwards runtime permission results to the SMS catcher
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passed on so the catcher learns whether its SMS permission request was granted.
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so spaces around the code do not count toward the length check.
        otp_code = otp_password.getText().toString().trim();
        if (v.getId() == R.id.forget__password__submit) {

            // Fewer than six characters are rejected; longer input is accepted and sent as typed.
            if (otp_code.matches("") || otp_code.length() < 6) {
                Toast.makeText(Forget_Password_OTP.this, "Verification Code Must Be 6 Digit", Toast.LENGTH_LONG).show();
            } else {

                if (isInternetPresent) {
                    new OTP().execute();
                } else {

                    Toast.makeText(Forget_Password_OTP.this, "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class OTP extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Forget_Password_OTP.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> data = new HashMap<>();
            data.put("otp", otp_code);
            data.put("phone", Mobile_no);
            // 2 selects a POST request
            String jsonstr = sh.makeWebServiceCall(OTP_URL, 2, data);
            try {
                json = new JSONObject(jsonstr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject jsonObject) {
            // Closed before the result is checked, so the spinner goes away whatever the outcome.
            pDialog.dismiss();

            if (jsonObject != null) {
                try {
                    // Compared as text; any other status shows the server's message and leaves the
                    // user on this screen to try again.
                    if (!jsonObject.get("success").toString().equals("1")) {

                        Toast.makeText(Forget_Password_OTP.this, jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
                    } else {

                        // The next screen receives the number and the code under the keys "phone"
                        // and "otp".
                        Intent intent = new Intent(Forget_Password_OTP.this, New_Password_Genrater.class);
                        intent.putExtra("phone", Mobile_no);
                        intent.putExtra("otp", String.valueOf(otp_code));
                        startActivity(intent);
                        // Finishing means that going back from the new password screen does not
                        // return to code entry.
                        finish();


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result stands for any reply that could not be parsed, shown here as a
                // slow server.
                Toast.makeText(Forget_Password_OTP.this, "Server Slow!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }
    }

    /**
     * The progress dialog closes with the screen, so a reply that comes later finds it dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
