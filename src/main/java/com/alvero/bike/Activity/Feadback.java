/*
 * Shows the list of posted feedback and lets the user add a star rating with a comment. On create
 * it reads the user's name and id from shared preferences and, if connected, runs VendorINfo1,
 * which fetches the feedback list, fills four parallel lists and binds them to the RecyclerView
 * through RecyclerAdaper. Pressing submit checks the comment and runs RateVendor, which posts
 * rating, description, name and user id. When the server answers with success "1", RateVendor
 * clears the inputs and runs VendorINfo1 again so the new entry shows up. Both tasks write the
 * same progress dialog and JSON fields, which onDestroy relies on.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvero.bike.Adapter.RecyclerAdaper;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity itself handles the submit button's clicks; the back layout gets its own listener
 * that behaves like the system back key.
 */
public class Feadback extends Activity implements View.OnClickListener {
    Button submit;
    RelativeLayout back;
    /**
     * Sampled again before each request, so a connection that comes back after start-up is noticed
     * on the next submit.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * RateVendor posts to this address, while VendorINfo1 reads the list from GET_URl.
     */
    String URL = "https://dealer.example/api/add_feedback.php";

    RatingBar bar;
    EditText desc;
    /**
     * The rating and comment are captured on the UI thread in onClick, then read by RateVendor on
     * its background thread.
     */
    String ratingstr;
    String commentstr;
    String namevalue;
    /**
     * Shared by both tasks: each onPreExecute replaces it, so onDestroy can only reach the dialog
     * created most recently.
     */
    ProgressDialog mdialog;

    /**
     * Written from whichever task's background thread runs last; each task returns its own parse
     * result.
     */
    JSONObject json;

    RecyclerView recyclerView;

    /**
     * Four parallel lists in which index i of each list describes the same feedback entry, so they
     * must always be filled and cleared together.
     */
    ArrayList<String> commentComArray = new ArrayList<>();
    ArrayList<String> commentNAMEArray = new ArrayList<>();
    ArrayList<String> commentRatingArray = new ArrayList<>();
    ArrayList<String> commentDateArray = new ArrayList<>();
    String GET_URl = "https://www.dealer.example/api/get_feedback.php";
    String userid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feadback);

        cd = new ConnectionDetector(getApplicationContext());
        recyclerView = findViewById(R.id.commmentlistvieww);
        back=findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        submit = findViewById(R.id.submit);
        bar = findViewById(R.id.ratingBar);
        desc = findViewById(R.id.et_comment);
        submit.setOnClickListener(this);

        // If a key is missing, the default is a single space, so name and userid are never null
        // when they are sent.
        SharedPreferences sharedPreferences = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        namevalue = sharedPreferences.getString("name", " ");
        userid = sharedPreferences.getString("userid", " ");


        // Connectivity is checked only once here; when offline the list is not loaded and nothing
        // retries later.
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new VendorINfo1().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Read before the task starts so the background thread posts the values that were on
        // screen at the moment of the click.
        commentstr = desc.getText().toString();
        // The float rating becomes text, e.g. three and a half stars gives "3.5" and an untouched
        // bar gives "0.0".
        ratingstr = String.valueOf(bar.getRating());
        // matches("") is true only for an empty string, so a comment made only of spaces passes
        // this check.
        if (commentstr.matches("")) {
            Toast.makeText(getApplicationContext(), "Please Fill Your Experience", Toast.LENGTH_LONG).show();
        } else {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                new RateVendor().execute();
            } else {
                Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
            }
        }
    }



    public class RateVendor extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            Log.i("AllProducts", "onPreExecute");
            // Not cancelable, so the user cannot leave the spinner while the post is in flight.
            mdialog = new ProgressDialog(Feadback.this);
            mdialog.setMessage("Loading...");
            mdialog.setIndeterminate(false);
            mdialog.setCancelable(false);
            mdialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> data = new HashMap<>();
            data.put("rating", ratingstr);
            data.put("description", commentstr);
            data.put("name", namevalue);
            data.put("userid", userid);
            // 2 selects a POST request
            String jsonStr = sh.makeWebServiceCall(URL, 2, data);
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            return json;
        }

        protected void onPostExecute(JSONObject result) {
            Log.i("login page....", "onPostExecute");
            mdialog.dismiss();
            // A null result, meaning an unparseable reply, closes the dialog and shows nothing.
            if (result != null) {
                try {
                    // Comparing as text accepts both a numeric 1 and the string "1"; a missing key
                    // throws JSONException, which is caught below.
                    if (!result.get("success").toString().equals("1")) {
                        Toast.makeText(getApplicationContext(), result.get("message").toString(), Toast.LENGTH_LONG).show();
                    } else {
                        // The inputs are reset and the list reloaded, so the new feedback appears
                        // without reopening the screen.
                        bar.setRating(0);
                        desc.setText("");
                        new VendorINfo1().execute();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }

    }








    public class VendorINfo1 extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            Log.i("AllProducts", "onPreExecute");
            mdialog = new ProgressDialog(Feadback.this);
            mdialog.setMessage("Loading...");
            mdialog.setIndeterminate(false);
            // Unlike the post dialog this one can be dismissed by a tap, but that only hides it
            // and the task keeps running.
            mdialog.setCancelable(true);
            mdialog.setCanceledOnTouchOutside(true);
            mdialog.show();
        }

        protected JSONObject doInBackground(String... args) {

            HttpHandlerPost sh = new HttpHandlerPost();
            // No parameters are sent, so the whole list is requested.
            HashMap<String, String> data = new HashMap<>();
            // 1 selects a GET request
            String jsonStr = sh.makeWebServiceCall(GET_URl, 1, data);
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            Log.d("Login attempt", String.valueOf(json));
            return json;
        }

        protected void onPostExecute(JSONObject result) {
            Log.i("all products....", "onPostExecute");
            mdialog.dismiss();
            try {
                if (result != null) {
                    // A non-"1" status shows the server's message in an alert whose OK button only
                    // closes it.
                    if (!result.get("success").toString().equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Feadback.this);
                        builder.setTitle("Alarm");
                        builder.setMessage(result.get("message").toString())
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        // Cleared before refilling so that a reload after posting replaces the
                        // entries instead of appending to them.
                        commentNAMEArray.clear();
                        commentRatingArray.clear();
                        commentComArray.clear();
                        commentComArray.clear();
                        commentDateArray.clear();

                        JSONArray jsonArray = (JSONArray) result.get("getfeedback");
                        // For a "getfeedback" array of 3 objects each list ends with 3 items; a
                        // missing field makes getString throw, skipping the adapter update.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            JSONObject jsonObject = (JSONObject) jsonArray.opt(i);
                            // The lists start empty, so add at index i appends in order.
                            commentNAMEArray.add(i, jsonObject.getString("name"));
                            commentRatingArray.add(i, jsonObject.getString("rating"));
                            commentComArray.add(i, jsonObject.getString("description"));
                            commentDateArray.add(i, jsonObject.getString("dat"));
                        }
                        Log.e("Array Length", String.valueOf(jsonArray.length()));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            recyclerView.setNestedScrollingEnabled(true);
                        }
                        // A new adapter is built on every load and takes the four lists in this
                        // order.
                        recyclerView.setAdapter(new RecyclerAdaper(commentNAMEArray, commentRatingArray, commentComArray, commentDateArray, Feadback.this));
                        recyclerView.setHasFixedSize(true);
                        recyclerView.setLayoutManager(new LinearLayoutManager(Feadback.this));

                    }
                } else {
                    // A null result is treated as a connection problem; OK sends the user to the
                    // home screen while this activity stays in the back stack.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Feadback.this);
                    builder.setTitle("Alarm");
                    builder.setMessage("Please check your Internet connection")
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent i = new Intent(Intent.ACTION_MAIN);
                                    i.addCategory(Intent.CATEGORY_HOME);
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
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

    /**
     * The progress dialog closes with the screen, so a reply that comes later finds it dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }
}
