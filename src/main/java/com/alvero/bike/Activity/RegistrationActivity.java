/*
 * Shows a sign-up form, checks the entries locally, then posts them with device details to the
 * registration endpoint on a background task. onClick copies every input into the String fields
 * before it dispatches. The validation and the AsyncTask read those shared fields, not the views.
 * A reply with success "1" opens the OTP screen, and other success values show the reply's
 * message. A reply that fails to parse shows a slow-server toast. The progress dialog is created
 * in onPreExecute and dismissed in onPostExecute, or in onDestroy if the screen closes first.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationActivity extends Activity implements View.OnClickListener{

    EditText phone_no,password,email,name,referralcode;
    /**
     * Copies of the inputs taken on each click; the background task reads these, so they must be
     * filled before it is executed.
     */
    String Mobile,Password,Email,Name,deviceid;
    String referral_str;
    Button Registation,login;
    TextView termsandconditions;
    SmsVerifyCatcher smsVerifyCatcher;
    ArrayList<HashMap<String, String>> userlist;

    ConnectionDetector cd;
    /**
     * Refreshed at the start of every validation, so it reflects connectivity at the moment of the
     * tap.
     */
    Boolean isInternetPresent = false;

    JSONParser jsonParser = new JSONParser();
    private ProgressDialog pDialog;


    //Registration endpoint
    private static final String REGISTATION_URL = "https://www.bikeshop.example/api/register.php";

    //JSON NODE NAMES
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    /**
     * Written on the worker thread by doInBackground and handed to onPostExecute as its argument.
     */
    JSONObject json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.registration);
        // creating connection detector class instance
        cd = new ConnectionDetector(getApplicationContext());

        name = (EditText) findViewById(R.id.edit_name);
        email = (EditText) findViewById(R.id.edit_email);
        phone_no = (EditText) findViewById(R.id.edit_phone_no);
        password = (EditText) findViewById(R.id.edit_password);

        Registation = (Button) findViewById(R.id.button_reg);
        referralcode = (EditText) findViewById(R.id.referal_code);
        termsandconditions = (TextView)findViewById(R.id.termsandconditions);
        login = (Button) findViewById(R.id.txt_login);
        Registation.setOnClickListener(this);
        login.setOnClickListener(this);


        // The span covers characters 28 to 49 of the text after Html.fromHtml strips the tags,
        // which is the space before "Terms and Conditions" and the phrase; rewording the sentence
        // means recomputing both offsets.
        final SpannableString termsText = new SpannableString(Html.fromHtml("By Signing up you agree with <u><font color='#EE0000'>Terms and Conditions</font></u>"));
        termsText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View tv) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("http://www.bikeshop.example/terms-conditions/"));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Overriding the draw state keeps the tappable phrase red and underlined;
                // otherwise the span would take the theme's link colour.
                ds.setUnderlineText(true); // set to false to remove underline
                ds.setColor(Color.parseColor("#EE0000"));
            }
        }, 28, 49, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsandconditions.setText(termsText);
        // ClickableSpan only receives taps when the TextView uses LinkMovementMethod.
        termsandconditions.setMovementMethod(LinkMovementMethod.getInstance());



    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // The toolbar's up arrow behaves like the back button.
        if (menuItem.getItemId() == android.R.id.home) {
            // User chose the "Home" item, show the app main UI

            onBackPressed();
            finish();
        }

        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onClick(View view) {
        // Every field is read on any click, including the login button; all but the referral code
        // are trimmed, so the referral code is sent exactly as typed.
        Name = name.getText().toString().trim();
        Mobile = phone_no.getText().toString().trim();
        Email = email.getText().toString().trim();
        Password = password.getText().toString().trim();
        referral_str = referralcode.getText().toString();
        // The per-device ANDROID_ID value is sent to the server as deviceid.
        deviceid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        switch (view.getId()) {
            case R.id.button_reg:
                regation_validation();
                break;
            case R.id.txt_login:
                startActivity(new Intent(this, Loginactivity.class));
                break;
        }
    }


    private void regation_validation() {
        // get Internet status
        isInternetPresent = cd.isConnectingToInternet();

        // matches("") is true only for an empty string, so after trimming, a field of just spaces
        // also fails. Email is not tested here: an empty email fails the pattern below instead.
        if (Name.matches("") || Mobile.matches("") || Password.matches("")) {
            Toast.makeText(getApplicationContext(), "Please enter required fields.", Toast.LENGTH_LONG).show();
            return;

        }else if(Mobile.length() < 10){
            // This is only a minimum length: a 9-character number is rejected, and an 11-character
            // one goes on.
            Toast.makeText(getApplicationContext(), "Mobile no must be 10 digits.", Toast.LENGTH_LONG).show();
            return;

        }else if (Email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
            // valid email, continue with the remaining checks
        } else {
            Toast.makeText(getApplicationContext(), "Please enter a Valid Email Address", Toast.LENGTH_LONG).show();
            return;
        }

        // Empty values cannot reach this point after the checks above.
        if (Password.length() == 0 || Email.length() ==0) {
            Toast.makeText(getApplicationContext(), "Password & Email Required", Toast.LENGTH_LONG).show();
        }
        else if (isInternetPresent)
        {
            // internet connection is present
            // Get Registation Details
            new Registation_parsing().execute();
        }
        else {
            // internet connection is not present
            // Ask user to connect to Internet
            Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection found in this device!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Async task class to get json by making HTTP call
     * */
    private class Registation_parsing extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Kept in a field so onPostExecute and onDestroy can both dismiss it; it is not
            // cancelable, so the user cannot close it while the request runs.
            pDialog = new ProgressDialog(RegistrationActivity.this);
            pDialog.setMessage("Loading...");
            pDialog.setCancelable(false);

            pDialog.show();

        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            HttpHandlerPost httpsPost = new HttpHandlerPost();

            // The keys are the form field names the endpoint receives; the values come from the
            // fields captured in onClick.
            HashMap<String, String> param = new HashMap<>();
            param.put("phone", Mobile);
            param.put("password", Password);
            param.put("name", Name);
            param.put("email", Email);
            param.put("deviceid", deviceid);
            param.put("refferal_code", referral_str);
            param.put("device_info", Utils.getDeviceName());
            param.put("device_version", Utils.device_version());
            param.put("device_imi", Utils.devices_emi(getApplicationContext()));
            param.put("app_version", Utils.app_version(getApplicationContext()));

            // This call runs on the AsyncTask worker thread, so the UI thread is not blocked while
            // waiting for the reply.
            String jsonStr = httpsPost.makeWebServiceCall(REGISTATION_URL, 2, param);

            try {
                // Assigned to the field; a parse failure sets it to null.
                json = new JSONObject(jsonStr);


            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject registration) {
            Log.i("login page....","onPostExecute");
            // The dialog is dismissed before the reply is checked, so it closes on success and on
            // failure alike.
            pDialog.dismiss();
            if (registration != null) {

                try {
                    // toString makes a numeric 1 and a string "1" both compare equal to "1"; a
                    // missing key throws JSONException, which is only logged.
                    String success = registration.get("success").toString();

                    if (success.equals("1")){
                        // The registration screen is not finished, so back from the OTP screen
                        // returns here.
                        Intent landingpage = new Intent(getApplicationContext(), Otp_Genrater.class);
                        startActivity(landingpage);
                    }

                    else {
                        Toast.makeText(getApplicationContext(), registration.get("message").toString(), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // A null here means the reply text could not be parsed as a JSON object.
                Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * The progress dialog closes with the screen, so a reply that comes later finds it dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog exists only after a registration has started, so the screen may close with it
        // still null.
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
