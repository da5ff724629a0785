/*
 * Signs a user in with phone and password against a remote endpoint, or goes straight to the
 * dashboard when a session already exists. onCreate wires the buttons, asks for missing runtime
 * permissions on newer platforms and builds a tappable terms link. The login button runs
 * login_validation, which checks the input and connectivity before do_login posts the credentials
 * and device details with OkHttp. The reply is parsed on the UI thread. A success code of "1"
 * hands the JSON to values, which saves the profile and bike fields to shared preferences, starts
 * the background service and opens the dashboard. Any other code shows the server's message.
 */
package com.alvero.bike.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener; onClick routes by view id to the login, forgot-password and
 * registration paths.
 */
public class Loginactivity extends Activity implements View.OnClickListener {

    /**
     * Read again on each login attempt in login_validation, so the value taken in onCreate does
     * not decide whether a request is sent.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;

    Button login, reg;
    TextView forget;
    EditText phone, password;

    // Progress Dialog
    private ProgressDialog pDialog;

    /**
     * Request code sent with the batched permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    /**
     * Trimmed copies of the two fields, set in login_validation and read later by do_login, so the
     * request carries the values that passed validation.
     */
    String str_phone, str_pass;

    private static final String LOGIN_URL = "https://www.dealer.example/api/login.php";


    // JSON Node names

    private static final String TAG_DETAILS = "user_detail";
    /**
     * Keys read from the nested user object of a success reply; each is required, since getString
     * throws on an absent key.
     */
    private static final String TAG_NAME = "name";
    private static final String TAG_PHONE = "phone";
    private static final String TAG_EMAIL = "email";
    private static final String TAG_ADDRESS = "address";
    private static final String TAG_CITY = "city";
    private static final String TAG_ID = "id";
    private static final String TAG_PHOTo = "photo";
    private static final String TAG_Referencecode = "referralcode";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";


    /**
     * Keys of the nested bike object; values reads all three and fails as a whole if any is
     * missing.
     */
    private static final String TAG_BIKE = "bikes";
    private static final String TAG_BIKEMODEL = "bike_series";
    private static final String TAG_BIKENAME = "bike_name";

    private static final String TAG_BIKENO = "bikeno";

    ArrayList<HashMap<String, String>> user_detail;
    int success;

    //json object
    JSONObject json;
    SessionManager session;
    TextView termsandconditions;


    private static final int PERMISSION_REQUEST_CODE = 1;

    private int ACCESSIBILITY_ENABLED = 1;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        // Stops the background service whenever this screen is created; it is started again only
        // on a successful login or when a saved session is found below.
        stopService(new Intent(Loginactivity.this, Background_data.class));

        phone = (EditText) findViewById(R.id.edit_phone_no);
        password = (EditText) findViewById(R.id.edit_password);
        reg = (Button) findViewById(R.id.txt_registraion_activt);
        forget = (TextView) findViewById(R.id.txt_forget);
        termsandconditions=(TextView)findViewById(R.id.termsandconditions);
        login = (Button) findViewById(R.id.button_login);
        login.setOnClickListener(this);
        reg.setOnClickListener(this);
        forget.setOnClickListener(this);


        // Runtime permissions exist only from API 23, the first level above LOLLIPOP_MR1; older
        // platforms grant them at install, so the check is skipped there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkAndRequestPermissions();
        }


        session=new SessionManager(getApplicationContext());

        // finish() only marks the activity to close, so onCreate carries on and still sets up the
        // terms link below.
        if (session.isLoggedIn()) {
            startService(new Intent(Loginactivity.this, Background_data.class));
            startActivity(new Intent(this, Dasboard.class));
            this.finish();
        }


        // Html.fromHtml drops the tags, leaving plain text. In that text, index 28 up to, but not
        // including, index 49 is the space before "Terms and Conditions" and the phrase.
        SpannableString termsText = new SpannableString(Html.fromHtml("By Signing up you agree with <u><font color='#EE0000'>Terms and Conditions</font></u>"));

        // Tapping the spanned phrase sends a view intent for the terms page, which whatever app
        // handles web links then opens.
        termsText.setSpan(new ClickableSpan() {
                              @Override
                              public void onClick(View textView) {

                                  Intent i=new Intent(Intent.ACTION_VIEW);
                                  i.setData(Uri.parse("http://www.dealer.example/terms-conditions/"));
                                  startActivity(i);

                              }

                              // Called each time the span is drawn, after the default link
                              // styling, so the underline and colour set here take the place of
                              // the theme's link colour.
                              @Override
                              public void updateDrawState(TextPaint ds) {
                                  super.updateDrawState(ds);
                                  ds.setUnderlineText(true);// this shows underline
                                  //this changes the text color
                                  ds.setColor(Color.parseColor("#EE0000"));
                              }
                          }
                , 28, 49, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        termsandconditions.setText(termsText);
        // Without this movement method, taps on the text never reach ClickableSpan.onClick.
        termsandconditions.setMovementMethod(LinkMovementMethod.getInstance());


    }

    /**
     * Collects only the permissions not yet granted and asks for them in one request; returns true
     * when all five are already held. For example, if only storage and SMS are missing, the dialog
     * asks for just those two.
     */
    private boolean checkAndRequestPermissions() {
        int call_phone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        int phone_read = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);
        int external_Storage = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int nw_mode = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE);
        int read_sms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);


        List<String> listPermissionsNeeded = new ArrayList<>();
        if (call_phone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (external_Storage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (nw_mode != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        if (read_sms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (phone_read != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {

            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            return false;
        }
        return true;
    }

    /**
     * Starts every permission as granted and overwrites each with its actual result, so a
     * permission absent from this response counts as granted. If any of the five is still denied
     * and the platform would show a rationale for at least one, checkAndRequestPermissions asks
     * again for whatever is missing. Once no rationale is due for any of them, nothing further
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        Map< String , Integer > perms = new HashMap< >();

        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS: {
                // Initialize the map with all permissions
                perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.CALL_PHONE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_NETWORK_STATE,PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_SMS,PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    // Check for all permissions
                    if (perms.get(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)

                    {
                        if (
                                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
                                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)
                                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE)
                                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_SMS))


                        {
                            checkAndRequestPermissions();
                        }

                    }
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // For the home button, goes back and also finishes this screen; the event is still passed
        // to the superclass.
        if (id == android.R.id.home) {
            onBackPressed();
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        // Ids not listed here fall through with no action.
        switch (v.getId()) {
            case R.id.button_login:
                login_validation();
                break;
            case R.id.txt_forget:
                Intent forgetIntent = new Intent(Loginactivity.this, Forget_Password_Activity.class);
                startActivity(forgetIntent);
                break;
            case R.id.txt_registraion_activt:
                Intent iReg = new Intent(Loginactivity.this, RegistrationActivity.class);
                startActivity(iReg);
                break;
        }

    }

    /**
     * Checks that the phone has at least 10 characters and that the password is non-empty. Either
     * failure shows a toast and stops. A connectivity check follows before the request is sent.
     */
    private void login_validation() {

        str_phone = phone.getText().toString().trim();
        str_pass = password.getText().toString().trim();

        // matches("") is true only for an empty string, so this needs at least 10 characters of
        // any kind: "98765" shows the toast and stops, while a 12-character entry passes.
        if (!str_phone.matches("") && str_phone.length() >= 10) {

        } else {
            Toast.makeText(getApplicationContext(), "Mobile No Must Have 10 Digit", Toast.LENGTH_LONG).show();
            return;
        }

        // Only emptiness is checked; a password of spaces is trimmed to empty and rejected.
        if (!str_pass.matches("")) {

        } else {
            Toast.makeText(getApplicationContext(), "Password Is Required For Login.", Toast.LENGTH_LONG).show();
            return;
        }

        // Connectivity is read again here rather than using the value from onCreate, since the
        // network may have changed since then.
        isInternetPresent = cd.isConnectingToInternet();
        // check for Internet status
        if (isInternetPresent) {
            // Internet Connection is Present
            //check for login
            do_login();
        } else {
            // Internet connection is not present plese check for Internet Connection
            Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();

        }

    }

    /**
     * Shows a non-cancelable dialog so the user cannot act on the screen while waiting, then posts
     * the form to the login endpoint. enqueue returns at once and the callbacks run on an OkHttp
     * worker thread, which is why all UI work is passed through runOnUiThread.
     */
    private void do_login() {
        pDialog = new ProgressDialog(Loginactivity.this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        // Fields sent with the request: the typed phone and password plus device name, OS version,
        // device identifier and app version from Utils.
        HashMap<String, String> login_pass_masg = new HashMap<String, String>();

        login_pass_masg.put("phone", str_phone);
        login_pass_masg.put("password", str_pass);
        login_pass_masg.put("device_info", Utils.getDeviceName());
        login_pass_masg.put("device_version", Utils.device_version());
        login_pass_masg.put("device_imi", Utils.devices_emi(getApplicationContext()));
        login_pass_masg.put("app_version", Utils.app_version(getApplicationContext()));

        Request request = Utils.post(login_pass_masg, LOGIN_URL);
        OkHttpClient client = new OkHttpClient();
        client.connectTimeoutMillis();
        client.retryOnConnectionFailure();
        client.newCall(request).enqueue(new Callback() {

            // On a network failure only the dialog is closed; no message is shown, and the user
            // can press login again.
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                pDialog.dismiss();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                // The body is read here, on the OkHttp thread, as network reads are not allowed on
                // the UI thread. It can be read only once.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {

                    public void run() {
                        // Dismissed first, so the dialog closes on every path, including parse
                        // failures.
                        pDialog.dismiss();
                        try {

                            // Throws JSONException when the body is not a JSON object, for example
                            // an HTML error page; the outer catch then shows the slow-server
                            // toast.
                            JSONObject jsonObject = new JSONObject(body);

                            if (response.body() != null && jsonObject != null) {
                                String statusCode = "";
                                try {
                                    // toString makes a numeric 1 and a string "1" compare equal. A
                                    // reply such as {"success":0,"message":"Wrong password"} shows
                                    // that message. If "success" or "message" is absent, get
                                    // throws and the inner catch only logs it, with no toast.
                                    statusCode = jsonObject.get("success").toString();
                                    if (!statusCode.equals("1")) {
                                        Toast.makeText(getApplicationContext(), jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();
                                    } else {
                                        values(jsonObject);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves the user and bike fields of a success reply and moves to the dashboard. Every key is
     * required: an absent key throws before the editor is written, the catch only logs it, and the
     * login screen stays open with no message.
     */
    private void values(JSONObject jsonObject) {
        startService(new Intent(Loginactivity.this, Background_data.class));
        String name, phone, email, address, city, userid, photo, referencecode, bikename, bikemodel, bikeno;
        try {
            JSONObject user_detail = jsonObject.getJSONObject(TAG_DETAILS);

            name = user_detail.getString(TAG_NAME);
            phone = user_detail.getString(TAG_PHONE);
            email = user_detail.getString(TAG_EMAIL);
            address = user_detail.getString(TAG_ADDRESS);
            city = user_detail.getString(TAG_CITY);
            userid = user_detail.getString(TAG_ID);
            photo = user_detail.getString(TAG_PHOTo);
            referencecode = user_detail.getString(TAG_Referencecode);

            JSONObject bike = jsonObject.getJSONObject(TAG_BIKE);

            bikename = bike.getString(TAG_BIKENAME);
            bikemodel = bike.getString(TAG_BIKEMODEL);
            bikeno = bike.getString(TAG_BIKENO);

            Intent i = new Intent(getApplicationContext(), Dasboard.class);
            // is_daily is set to an empty string both as this extra and in the preferences below.
            i.putExtra("is_daily", "");

            // The isLoggedIn flag and the profile fields go through one editor and one apply, so
            // they are stored together; apply writes to disk in the background.
            SharedPreferences.Editor editor = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE).edit();
            editor.putBoolean("isLoggedIn", true);
            editor.putString("name", name);
            editor.putString("phone", phone);
            editor.putString("email", email);
            editor.putString("address", address);
            editor.putString("city", city);
            editor.putString("userid", userid);
            editor.putString("photo", photo);
            editor.putString("bikename", bikename);
            editor.putString("bikemodel", bikemodel);
            editor.putString("bikeno", bikeno);
            editor.putString("is_daily", "");
            editor.putString("refencecode", referencecode);
            editor.apply();
            startActivity(i);
            Toast.makeText(getApplicationContext(), "Welcome " + name, Toast.LENGTH_LONG).show();

            // Finishing takes the login screen off the back stack, so going back from the
            // dashboard does not return here.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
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
