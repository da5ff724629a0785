/*
 * Verifies a six-digit one-time code, typed in or filled from an incoming SMS, by posting it with
 * device details to a verification endpoint. On success it stores the user's and bike's details in
 * shared preferences and opens the dashboard. The SMS catcher follows the activity's visible
 * lifetime and receives forwarded permission results, and its listener fills the input through
 * parseCode. Submit checks connectivity and then runs otpparsing, whose background step makes the
 * POST and parses the reply, while its UI-thread steps show and dismiss a shared progress dialog.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;
import com.stfalcon.smsverifycatcher.OnSmsCatchListener;
import com.stfalcon.smsverifycatcher.SmsVerifyCatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Otp_Genrater extends Activity implements View.OnClickListener {
    EditText otp_passord;
    /**
     * Set from the input field in onClick before the task starts, then read by doInBackground.
     */
    String otp;
    Button Submit;

    ArrayList<HashMap<String, String>> user_detail;

    private SessionManager session;
    SharedPreferences pref;
    SharedPreferences.Editor edUi;

    ConnectionDetector cd;
    /**
     * Refreshed on every click, so it reflects connectivity at the moment Submit is pressed.
     */
    Boolean isInternetPresent = false;
    /**
     * Written by doInBackground and read again in onPostExecute, where the success branch takes
     * the nested objects from this field rather than from the result parameter.
     */
    JSONObject json;

    /**
     * A new dialog is made for each request; keeping it in a field lets onDestroy close it.
     */
    private ProgressDialog pDialog;
    JSONParser jsonParser = new JSONParser();

    /**
     * Target of the POST made in doInBackground.
     */
    private static final String OTP_URL = "https://www.bike-service.example/api/verify.php";

    /**
     * Keys of the reply: success must read as "1" to log in, and message is shown otherwise.
     */
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";
    private static final String TAG_ID = "id";
    private static final String TAG_NAME = "name";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_PHOTO = "photo";
    private static final String TAG_Referencecode = "referralcode";

    /**
     * user_detail and bikes name the two nested reply objects; the other keys are read inside
     * them.
     */
    private static final String TAG_BIKENAME = "bike_name";
    private static final String TAG_BIKENO = "bikeno";
    private static final String TAG_BIKEMODEL = "bike_series";
    private static final String TAG_BIKE = "bikes";
    private static final String TAG_DETAILS = "user_detail";

    /**
     * Created in onCreate, then started, stopped and given permission results by the lifecycle
     * methods below.
     */
    SmsVerifyCatcher smsVerifyCatcher;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp__genrater);

        cd = new ConnectionDetector(getApplicationContext());

        otp_passord = (EditText) findViewById(R.id.edit_otp);
        Submit = (Button) findViewById(R.id.Submit);
        Submit.setOnClickListener(this);

        session = new SessionManager(getApplicationContext());

        // get SmsVerifyCatcher
        smsVerifyCatcher = new SmsVerifyCatcher(this, new OnSmsCatchListener<String>() {
            // Runs for each caught SMS; if no six-digit group is found, parseCode returns an empty
            // string and the field is cleared.
            @Override
            public void onSmsCatch(String message) {
                // define how to get code value from message and set value to your edittext
                String code = parseCode(message);//Parse verification code
                otp_passord.setText(code);//set code in edit text
            }
        });
    }

    /**
     * Passes permission results to the SMS catcher so it can react to the grant or denial of the
     * SMS access it asked for.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        smsVerifyCatcher.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    //Parse verification code
    private String parseCode(String message) {
        // Matches exactly six digits standing alone: "code 123456" matches, but "1234567" does
        // not, since no word boundary falls inside a run of digits.
        Pattern p = Pattern.compile("\\b\\d{6}\\b");
        Matcher m = p.matcher(message);
        String code = "";
        // Each match overwrites the last, so "code 123456 ref 987654" yields 987654.
        while (m.find()) {
            code = m.group(0);
        }
        return code;
    }

    /**
     * The catcher listens only between onStart and onStop, so an SMS that arrives while the screen
     * is hidden is not caught.
     */
    protected void onStart() {
        super.onStart();
        smsVerifyCatcher.onStart();
    }
    protected void onStop() {
        super.onStop();
        smsVerifyCatcher.onStop();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {

        // Read before the button check, so the trimmed code is taken on every click.
        otp = otp_passord.getText().toString().trim();
        isInternetPresent = cd.isConnectingToInternet();
        switch (v.getId()) {
            case R.id.Submit:

                // When offline, only a toast is shown and no request is made.
                if (isInternetPresent) {
                    new otpparsing().execute();

                } else {
                    Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
                }
                break;


        }
    }

    private class otpparsing extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Otp_Genrater.this);
            pDialog.setMessage("Loading...");
            // Not cancelable, so the user cannot close it while the request runs.
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            HttpHandlerPost sh = new HttpHandlerPost();
            // Making a request to url and getting response
            HashMap<String, String> params = new HashMap<String, String>();
            // The trimmed code is sent as typed, together with device and app values from Utils.
            params.put("otp", otp);
            params.put("device_info", Utils.getDeviceName());
            params.put("device_version", Utils.device_version());
            params.put("device_imi", Utils.devices_emi(getApplicationContext()));
            params.put("app_version", Utils.app_version(getApplicationContext()));


            // Post :2
            String jsonStr = sh.makeWebServiceCall(OTP_URL, 2, params);


            try {
                // If the body is not valid JSON, json is set to null. A null result skips all
                // handling in onPostExecute, so the dialog closes without any message.
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            // Logs "null" when parsing failed.
            Log.d("Login attempt", String.valueOf(json));
            return json;

        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            Log.i("login page....", "onPostExecute");

            // Dismissed before any branch, so the dialog closes whatever the reply holds.
            pDialog.dismiss();

            if (result != null) {
                try {

                    // Read as a string, so a numeric 1 and a string "1" both count as success; a
                    // missing key throws and lands in the catch below.
                    String statusCode = result.get(TAG_SUCCESS).toString();
                    if (statusCode.equals("1")) {
                        Log.d("user_detail", json.toString());
                        // This local object shadows the field of the same name.
                        JSONObject user_detail = json.getJSONObject(TAG_DETAILS);
                        final String id = user_detail.getString(TAG_ID);
                        final String name = user_detail.getString(TAG_NAME);
                        final String phone = user_detail.getString(TAG_PHONE);
                        final String email = user_detail.getString(TAG_EMAIL);
                        final String photo = user_detail.getString(TAG_PHOTO);
                        // Every getString here throws if its key is missing. The catch below then
                        // swallows the error before the session is turned on.
                        final String Referencecode = user_detail.getString(TAG_Referencecode);


                        //bike detail

                        JSONObject bike_detail = json.getJSONObject(TAG_BIKE);
                        // bikes must be a JSON object; an array or a missing key makes
                        // getJSONObject throw before any login state is set.
                        final String bikename = bike_detail.getString(TAG_BIKENAME);
                        final String bikeseries = bike_detail.getString(TAG_BIKEMODEL);
                        final String bikeno = bike_detail.getString(TAG_BIKENO);
                        // The session login flag is set only after every user and bike value has
                        // been read.
                        session.setLogin(true);

                        // Other screens must read these values under the same file name and the
                        // same keys, including the "refencecode" spelling.
                        pref = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
                        edUi = pref.edit();

                        edUi.putBoolean("isLoggedIn", true);
                        edUi.putString("userid", id);
                        edUi.putString("name", name);
                        edUi.putString("phone", phone);
                        edUi.putString("email", email);
                        edUi.putString("photo", photo);

                        edUi.putString("bikename", bikename);
                        edUi.putString("bikemodel", bikeseries);
                        edUi.putString("bikeno", bikeno);
                        edUi.putString("refencecode", Referencecode);

                        // commit writes synchronously, so the values are stored before the
                        // dashboard can read them.
                        edUi.commit();
                        // The OK and cancel buttons do the same thing: open the dashboard with an
                        // empty is_daily extra and finish this screen so it leaves the back stack.
                        new AlertDialog.Builder(Otp_Genrater.this)
                                .setMessage("Welcome to Rider Garage")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent i = new Intent(getApplicationContext(), Dasboard.class);
                                        i.putExtra("is_daily", "");
                                        startActivity(i);
                                        finish();
                                    }
                                })


                                .setNegativeButton("CANCLE", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent i = new Intent(getApplicationContext(), Dasboard.class);
                                        i.putExtra("is_daily", "");
                                        startActivity(i);
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert).show();
                    } else {

                        // A reply without a message key throws here and is caught, so no toast
                        // appears.
                        Toast.makeText(getApplicationContext(), result.get(TAG_MESSAGE).toString(), Toast.LENGTH_LONG).show();
                    }


                } catch (JSONException e1) {
                    // Parse errors are only logged; the dialog is already closed and the user sees
                    // no message.
                    e1.printStackTrace();
                }
            }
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
