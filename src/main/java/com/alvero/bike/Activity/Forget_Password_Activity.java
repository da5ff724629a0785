/*
 * Starts a password reset from a phone number. onClick checks that at least ten characters were
 * typed and that the device is online, then do_forgot posts the number with OkHttp. The reply is
 * read on OkHttp's thread and handled on the UI thread; a success of "1" opens Forget_Password_OTP
 * with the number under "phone1" and closes this screen, otherwise the server's message is
 * toasted. loadforgotpassword performs the same exchange through Retrofit and uses its own dialog,
 * which is why onDestroy closes two dialogs.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.JsonHandler.RequestHandler;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Forget_Password_Activity extends Activity implements View.OnClickListener {
    EditText phone_no;
    Button submit;
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    JSONObject jsonObj;
    JSONObject json;
    /**
     * Set in onClick and read later from the network callbacks, so it must be set before either
     * request is sent.
     */
    String Mobile;
    /**
     * do_forgot uses pDialog and the Retrofit path uses mdialog; they are kept apart so onDestroy
     * can close each of them.
     */
    private ProgressDialog pDialog;

    // url to make request
    private static final String FORGET_URL = "https://dealer.example/api/checkno.php";
    // JSON Node names
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE = "message";

    ArrayList<HashMap<String, String>> user_detail;
    JSONParser jsonParser = new JSONParser();
    int success;
    ProgressDialog mdialog;
    Call<JsonObject> call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forget_password_activity);
        cd = new ConnectionDetector(getApplicationContext());
        phone_no = (EditText) findViewById(R.id.edit_phone_no);
        submit = (Button) findViewById(R.id.process);
        submit.setOnClickListener(this);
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
        Mobile = phone_no.getText().toString();
        // Connectivity is sampled on every click, so turning the network on and pressing again is
        // enough to retry.
        isInternetPresent = cd.isConnectingToInternet();
        if (v.getId() == R.id.process) {
            // Only the length is checked: 9 characters are rejected, while 10 or 11 are accepted.
            if (Mobile.matches("") || Mobile.length() < 10) {

                Toast.makeText(getApplicationContext(), "Mobile No Must Be 10 Digit", Toast.LENGTH_LONG).show();
            } else {

                if(isInternetPresent) {
                    do_forgot();
                }else {
                    Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();

                }
            }
        }

    }

    /**
     * Shows a non-cancelable dialog and sends an asynchronous POST with the number as "phone"; the
     * dialog closes in either callback.
     */
    private void do_forgot() {
        pDialog = new ProgressDialog(Forget_Password_Activity.this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        pDialog.show();

        final HashMap<String, String> data = new HashMap<>();

        data.put("phone", Mobile);

        // The form body and URL are packed into an OkHttp request by Utils.post.
        Request request1 = Utils.post(data, FORGET_URL);

        OkHttpClient client = new OkHttpClient();

        client.connectTimeoutMillis();
        client.retryOnConnectionFailure();

        okhttp3.Call call = client.newCall(request1);
        // enqueue returns at once and the callbacks run on OkHttp's worker thread, not the UI
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call1 , IOException e) {
                e.printStackTrace();
                pDialog.dismiss();
            }

            @Override
            public void onResponse(okhttp3.Call call1 , Response response) throws IOException {

                // Read here, on the OkHttp thread: network reads are not allowed on the UI thread.
                final String body = response.body().string();

                // Views, toasts and activity starts must happen on the UI thread, so the parsed
                // reply is handled inside this Runnable.
                Forget_Password_Activity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        JSONObject jsonObject;
                        try {
                            // Text that is not a JSON object goes to the outer catch and is only
                            // printed.
                            jsonObject = new JSONObject(body);
                            if (response.body() == null) {
                                return;
                            }
                            try {

                                // Compared as text, so a numeric 1 and the string "1" are both
                                // treated as success.
                                if (!jsonObject.get("success").toString().equals("1")) {
                                    Toast.makeText(Forget_Password_Activity.this, jsonObject.get("message").toString(), Toast.LENGTH_LONG).show();

                                }
                                else if (jsonObject.get("success").toString().equals("1")) {
                                    // The extra key "phone1" is the key Forget_Password_OTP reads
                                    // the number from.
                                    Intent intent = new Intent(Forget_Password_Activity.this, Forget_Password_OTP.class);
                                    intent.putExtra("phone1", Mobile);
                                    startActivity(intent);
                                    // Finishing means that going back from the code screen skips
                                    // this form.
                                    finish();

                                }


                            } catch (JSONException e) {
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                });
            }
        });



    }

    /**
     * The same request sent through Retrofit, where a lenient Gson parses the body into a Gson
     * JsonObject, which is then turned into text and parsed again as org.json.
     */
    private void loadforgotpassword() {
        Gson gson = new GsonBuilder()
                .setLenient()
                .create();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.serverUrl("https://dealer.example/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        RequestHandler request = retrofit.create(RequestHandler.class);
        mdialog = new ProgressDialog(this, R.style.MyTheme);
        mdialog.setCancelable(true);
        mdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mdialog.show();
        // The call is kept in a field; RequestHandler.forgot_url builds it from the number.
        call = request.forgot_url(Mobile);

        call.enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, retrofit2.Response<JsonObject> response) {

                // The dialog is closed before parsing, so it goes away even if the reply cannot be
                // read.
                mdialog.dismiss();
                final String responseText = response.body().toString();
                try {
                    jsonObj = new JSONObject(responseText);
                    if (!jsonObj.get("success").toString().equals("1")) {
                        Toast.makeText(Forget_Password_Activity.this, jsonObj.get("message").toString(), Toast.LENGTH_LONG).show();

                    }
                    else if (jsonObj.get("success").toString().equals("1")) {
                        Intent intent = new Intent(Forget_Password_Activity.this, Forget_Password_OTP.class);
                        intent.putExtra("phone1", Mobile);
                        startActivity(intent);
                        finish();

                    }


                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {

                // On failure only the error message is logged and the user sees nothing.
                mdialog.dismiss();
                Log.d("Error", String.valueOf(t.getMessage()));

            }
        });

    }

    /**
     * The progress dialogs close with the screen, so a reply that comes later finds them dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null) {
            pDialog.dismiss();
        }
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }
}
