/*
 * Lists the user's service bookings. onCreate reads the saved phone number and user id and, when a
 * connection is found, runs the history task. The task posts both values to the booking history
 * endpoint in the background. Back on the main thread it copies ten fields of each returned
 * booking into ten parallel lists that feed HistoryAdbater. A progress bar covers the request; a
 * non-success status shows the no-booking text, and an unparsable reply shows a toast.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Adapter.HistoryAdbater;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_bikes extends Activity {

    private static final int PERIOD = 2000;
    public String url = "https://www.motorapp.example/api/booking_history.php";
    public JSONParser jsonParser = new JSONParser();
    ProgressBar progressBar;
    TextView txtnobooking,txtnointernet;
    JSONObject json;
    String phone, userid;
    public ListView lv;
    ConnectionDetector cd;
    RelativeLayout backlay;
    public List<NameValuePair> param;
    /**
     * Parallel lists filled by index in onPostExecute: position i in each list belongs to the same
     * booking, in server order.
     */
    ArrayList<String> eventbike = new ArrayList<String>();
    ArrayList<String> eventbikemodel = new ArrayList<String>();
    ArrayList<String> eventbikeno = new ArrayList<String>();
    ArrayList<String> bikekm = new ArrayList<String>();
    ArrayList<String> eventtime = new ArrayList<String>();
    ArrayList<String> eventdetail = new ArrayList<String>();
    ArrayList<String> eventservices = new ArrayList<String>();
    ArrayList<String> eventbookingid = new ArrayList<String>();
    ArrayList<String> eventstatus = new ArrayList<String>();
    ArrayList<String> eventstatusdate = new ArrayList<String>();
    /**
     * Set once in onCreate; the check is not repeated later.
     */
    Boolean isInternetPresent = false;
    private long lastPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);

        cd = new ConnectionDetector(this);

        isInternetPresent = cd.isConnectingToInternet();

        txtnobooking = (TextView) findViewById(R.id.txtnobooking);
        txtnointernet = (TextView) findViewById(R.id.txtnointernet);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);


        backlay = (RelativeLayout) findViewById(R.id.back);

        // The back row calls onBackPressed directly, so it gets Activity's default back handling
        // and does not pass through onKeyDown.
        backlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        SharedPreferences prefs = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        phone = (prefs.getString("phone", " "));
        userid = (prefs.getString("userid", " "));

         // Without a connection the no-internet text and a toast are shown, and no request is
         // made.
         if (isInternetPresent) {
            new history().execute();
        } else {
            txtnointernet.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),
                    "No Internet & Wifi Connection Found On this Device!",
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item switches the dashboard to tab 0 and closes this activity; the item is
        // still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            Dasboard.tabHost.setCurrentTab(0);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the down event of the back key is handled: the screen finishes, tab 0 is selected,
        // and true stops further handling. Every other key returns false without reaching
        // super.onKeyDown.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
                Dasboard.tabHost.setCurrentTab(0);
                return true;
            }
        }
        return false;
    }

    public class history extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute hides it.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("phone", phone);
            postDataParams.put("userid", String.valueOf(userid));
            // Phone and user id are sent as form fields, and the reply text is parsed below.
            String str = sh.makeWebServiceCall(url, 2, postDataParams);
            try {
                // If parsing fails, json is set to null.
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
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // Compared as text, so {"success":1} and {"success":"1"} both count as
                    // success; a missing key throws JSONException, which is caught below.
                    String master_status = result.get("success").toString();
                    if (master_status.equals("1")) {
                        // Each element must be an object with all ten keys; a missing key throws
                        // JSONException, which is caught below, and the list is not shown.
                        JSONArray respArray = (JSONArray) result.get("booking_detail");

                        for (int i = 0; i < respArray.length(); i++) {
                            JSONObject respObj = (JSONObject) respArray.opt(i);

                            // The lists start empty and each grows by one on every pass, so add(i,
                            // ...) appends and index i keeps respArray order.
                            eventbike.add(i, respObj.getString("bikeCategory"));
                            eventbikemodel.add(i, respObj.getString("bikeSub"));
                            eventbikeno.add(i, respObj.getString("bikeNo"));
                            bikekm.add(i, respObj.getString("km"));
                            eventtime.add(i, respObj.getString("pickDate"));
                            eventdetail.add(i, respObj.getString("workDetail"));
                            eventservices.add(i, respObj.getString("serviceType"));
                            eventbookingid.add(i, respObj.getString("booking_id"));
                            eventstatus.add(i, respObj.getString("status"));
                            eventstatusdate.add(i, respObj.getString("currentDate"));
                        }
                        // The ListView is looked up only when a success reply arrives, so lv stays
                        // null until then.
                        lv = (ListView) findViewById(R.id.mainlist_history);
                        lv.setAdapter(new HistoryAdbater(eventbike, eventbikemodel, eventbikeno, bikekm, eventtime,
                                eventdetail, eventservices, eventbookingid, eventstatus, eventstatusdate, My_bikes.this));
                    } else {
                        // Any status other than "1" shows the no-booking text instead of the list.
                        txtnobooking.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // A null result reaches here when the reply text was not valid JSON.
                Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }

    }



}
