/*
 * Lists tips fetched from a server. After a one-time connectivity check in onCreate, a background
 * task requests the list, then on the main thread fills two parallel lists of titles and links and
 * hands them to a RecyclerView adapter. A reply whose success value is not 1 shows the server's
 * message in a dialog. A reply that could not be parsed shows a dialog whose button sends the user
 * to the home screen. The user can cancel the progress dialog, and onDestroy dismisses it.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvero.bike.Adapter.RecyclerAdaper2;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tips extends Activity {
    RecyclerView recyclerView;
    /**
     * Holds the last parsed reply; a parse failure leaves it unchanged, which on the first run is
     * null and sends onPostExecute to the connection dialog.
     */
    JSONObject json;
    RelativeLayout back;
    ProgressDialog mdialog;
    /**
     * Checked once in onCreate; when offline there is no retry beyond the toast.
     */
    Boolean isInternetPresent = false;
    ConnectionDetector cd;
    /**
     * Titles and links are parallel: title i goes with link i.
     */
    ArrayList<String> tipsTitleArray = new ArrayList<>();
    ArrayList<String> tipsLinkArray = new ArrayList<>();
    String URL = "https://bikeshop.example/api/get_tips.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tips);
        cd = new ConnectionDetector(getApplicationContext());
        recyclerView = (RecyclerView) findViewById(R.id.commmentlistvieww);
        // The layout's back area behaves like the system Back key.
        back = (RelativeLayout) findViewById(R.id.back  );
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            new Tipss().execute();
        } else {
            Toast.makeText(getApplicationContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The home item closes this screen; the superclass result is still returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class Tipss extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            Log.i("AllProducts", "onPreExecute");
            mdialog = new ProgressDialog(Tips.this);
            mdialog.setMessage("Loading...");
            mdialog.setIndeterminate(false);
            // Back or a touch outside can close the dialog, but the request keeps running and
            // onPostExecute still dismisses it.
            mdialog.setCancelable(true);
            mdialog.setCanceledOnTouchOutside(true);
            mdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            //Creating an object of HttpHandlerPost class to make request
            HttpHandlerPost sh = new HttpHandlerPost();
            // Fetch the list of tips
            HashMap<String,String> params = new HashMap<>();
            String jsonStr = sh.makeWebServiceCall(URL, 1, params);
            try {
                json=new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.d("Login attempt", String.valueOf(json));
            return json;
        }



        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("all products....", "onPostExecute");
            // Closed first so it goes away on every outcome, including a reply without the
            // expected keys.
            mdialog.dismiss();

            try {
                if (json != null) {
                    // Compared as text, so a number 1 or the string 1 both count as success; a
                    // missing key throws and is caught below, showing nothing.
                    String str = json.get("success").toString();
                    if (!str.equals("1")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Tips.this);
                        builder.setTitle("Alarm");
                        // The OK button has no action of its own beyond closing the dialog.
                        builder.setMessage(json.get("message").toString()).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
                    } else {
                        // A missing gettips key throws JSONException and leaves the list empty.
                        JSONArray tipsArray = (JSONArray) json.get("gettips");
                        for (int i = 0; i < tipsArray.length(); i++) {
                            // An entry that is not an object makes the cast throw a
                            // ClassCastException, which the JSONException catch does not handle.
                            JSONObject jsonObj = (JSONObject) tipsArray.opt(i);
                            // With both lists empty, as on a fresh activity, add at index i
                            // appends, so each title and its link share an index.
                            tipsTitleArray.add(i,jsonObj.getString("tips_title"));
                            tipsLinkArray.add(i,jsonObj.getString("tips_link"));
                        }
                        Log.e("Array Length", String.valueOf(tipsArray.length()));
                        // Nested scrolling is enabled only on API 21 and later.
                        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            recyclerView.setNestedScrollingEnabled(true);
                        }
                        recyclerView.setAdapter(new RecyclerAdaper2(tipsTitleArray, tipsLinkArray, Tips.this));
                        // Declares that item changes do not change the RecyclerView's own size,
                        // letting it skip relayout of itself.
                        recyclerView.setHasFixedSize(true);
                        // A default LinearLayoutManager lays the tips out in one vertical list.
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(Tips.this);
                        recyclerView.setLayoutManager(linearLayoutManager);

                    }

                } else {
                    // Reached when the reply could not be parsed as JSON; OK sends the user to the
                    // home screen without finishing this activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Tips.this);
                    builder.setTitle("Alarm");
                    builder.setMessage("Please check your Internet connection")
                            .setPositiveButton("Ok",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                                            // The home intent is started as a new task, opening
                                            // the launcher rather than a screen in this app's
                                            // stack.
                                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(homeIntent);
                                        }
                                    }).create().show();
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
