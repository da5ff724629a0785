/*
 * Shows the signed-in user's message history in a list with pull-to-refresh. onCreate reads the
 * saved phone number and user id and, if a connection is found, starts Message_task. The task
 * posts both values to the message history endpoint off the main thread. Back on the main thread
 * it fills two parallel lists of message text and time and hands them to MessageAdapter. A swipe
 * clears the lists and runs the task again after a delay, and the progress dialog field mdialog is
 * shared between the task and onDestroy.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Adapter.MessageAdapter;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    JSONObject json;
    public JSONParser jsonParser = new JSONParser();
    ListView lv;
    ProgressDialog mdialog;
    /**
     * Parallel lists: index i in eventMessageArray and eventTimeArray comes from the same server
     * entry, so both must be cleared and filled together.
     */
    private ArrayList<String> eventMessageArray = new ArrayList<>();
    private ArrayList<String> eventTimeArray = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    String url = "https://motorapp.example/api/message_history.php";

    ConnectionDetector cd;

    /**
     * Set once in onCreate; onRefresh does not check the connection again.
     */
    Boolean isInternetPresent = false;
    String phoneno, userid;
    RelativeLayout baklay;
    TextView nomessage;
    /**
     * Hold the last parsed reply array and entry; they are overwritten on each successful load.
     */
    JSONArray respArray = new JSONArray();
    JSONObject respObj = new JSONObject();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        cd = new ConnectionDetector(this);

        isInternetPresent = cd.isConnectingToInternet();
        nomessage = (TextView) findViewById(R.id.txtnomessage);
        // A missing key yields a single space rather than null, so the request still carries both
        // fields.
        SharedPreferences prefs = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        phoneno = (prefs.getString("phone", " "));
        userid = (prefs.getString("userid", " "));

        lv = (ListView) findViewById(R.id.message_list);
        baklay = (RelativeLayout) findViewById(R.id.back);
        // The back row and the back key both switch the dashboard's tab host to tab 0 instead of
        // closing this screen.
        baklay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Dasboard.getCurrentTabHost().setCurrentTab(0);
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.BLUE, Color.BLACK);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Without a connection only a toast is shown, and the list stays empty until a later
        // swipe.
        if (isInternetPresent) {
            new Message_task().execute();
        } else {
            Toast.makeText(getApplicationContext(),
                    "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onRefresh() {
        // Clearing first keeps the lists from growing on each reload, since the task adds entries
        // at indexes starting from 0.
        eventMessageArray.removeAll(eventMessageArray);
        eventTimeArray.removeAll(eventTimeArray);
        // The reload starts 5000 ms (five seconds) after the swipe, and the spinner is stopped at
        // that moment, not when the reply arrives.
        swipeRefreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                new Message_task().execute();
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 5000);
    }

    /**
     * super is not called, so the back key never finishes this activity; it only selects tab 0.
     */
    @Override
    public void onBackPressed() {
        Dasboard.getCurrentTabHost().setCurrentTab(0);
    }

    private class Message_task extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute or
            // onDestroy dismisses it.
            mdialog = new ProgressDialog(Message.this);
            mdialog.setMessage("Loading...");
            mdialog.setIndeterminate(false);
            mdialog.setCancelable(false);
            mdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("userid", String.valueOf(userid));
            postDataParams.put("phone", phoneno);
            // The reply text is parsed below; if parsing fails, onPostExecute receives null and
            // shows nothing.
            String str = sh.makeWebServiceCall(url, 2, postDataParams);

            try {
                // On a parse failure json is set to null, so no earlier response is returned again.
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
            mdialog.dismiss();
            if (result != null) {
                try {
                    // The status is compared as text, so both {"success":1} and {"success":"1"}
                    // give "1" and count as success; a missing key throws JSONException, which is
                    // caught below.
                    String master_status = result.get("success").toString();
                    if (master_status.equals("1")) {
                        // A missing msg_details key, or an entry without msg or dat, throws
                        // JSONException, which is caught below, and no adapter is set.
                        respArray = (JSONArray) result.get("msg_details");
                        for (int i = 0; i < respArray.length(); i++) {
                            respObj = (JSONObject) respArray.opt(i);
                            eventMessageArray.add(i, respObj.getString("msg"));
                            eventTimeArray.add(i, respObj.getString("dat"));
                        }

                        // ListView supports nested scrolling only from API 21, hence the version
                        // check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                            lv.setNestedScrollingEnabled(true);
                        }
                        // A new adapter is built on each load, over the same two lists.
                        lv.setAdapter(new MessageAdapter(eventMessageArray, eventTimeArray, Message.this));

                    } else {
                        // Any status other than "1" shows the no-message text instead of the list.
                        nomessage.setVisibility(View.VISIBLE);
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
