/*
 * Shows current offers in a list and saves the last one to shared preferences. onCreate runs the
 * offer task when a connection is found, and the task posts an empty form to the offers endpoint.
 * On a success status it copies the id, date, heading, description and image of each offer into
 * five parallel lists for Offeradpater. While looping it also fills one Offer_bean, which Gson
 * turns into JSON stored under last_offer. A progress bar covers the request; a non-success status
 * shows the no-offer text, and an unparsable reply shows a toast.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvero.bike.Adapter.Offeradpater;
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

public class Offer extends Activity {

    public String url = "https://motorapp.example/api/show_offers.php";
    public JSONParser jsonParser = new JSONParser();

    ProgressBar progressBar;
    TextView txtnobooking, txtnointernet;
    JSONObject json;
    String phone, userid;
    /**
     * preferences and edUi are set only after a successful load.
     */
    private SharedPreferences preferences;
    public ListView lv;
    ConnectionDetector cd;
    RelativeLayout backlay;
    SharedPreferences.Editor edUi;
    public List<NameValuePair> param;
    /**
     * Parallel lists: position i in each list belongs to the same offer, in server order.
     */
    ArrayList<String> eventid = new ArrayList<String>();
    ArrayList<String> eventdate = new ArrayList<String>();
    ArrayList<String> eventtitle = new ArrayList<String>();
    ArrayList<String> eventdesc = new ArrayList<String>();
    ArrayList<String> eventimg = new ArrayList<String>();
    Boolean isInternetPresent = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer);

        cd = new ConnectionDetector(this);

        isInternetPresent = cd.isConnectingToInternet();

        txtnobooking = (TextView) findViewById(R.id.txtnobooking);
        txtnointernet = (TextView) findViewById(R.id.txtnointernet);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);


        backlay = (RelativeLayout) findViewById(R.id.back);

        backlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });


        // phone and userid are read here, but the offer request sends no fields.
        SharedPreferences prefs = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
        phone = (prefs.getString("phone", " "));
        userid = (prefs.getString("userid", " "));

        if (isInternetPresent) {
            new offer().execute();
        } else {
            txtnointernet.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item closes the activity; the item is still passed on to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    public class offer extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... params) {
            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> postDataParams = new HashMap<>();
            // The map is empty, so the request carries no form fields.
            String str = sh.makeWebServiceCall(url, 2, postDataParams);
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
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                try {
                    // Compared as text, so {"success":1} and {"success":"1"} both count as
                    // success; a missing key throws JSONException, which is caught below.
                    String master_status = result.get("success").toString();
                    if (master_status.equals("1")) {
                        Gson gson = new Gson();

                        // One bean is reused for all entries and each pass overwrites its fields,
                        // so with three offers it ends up holding the third; with an empty array
                        // no setter runs.
                        Offer_bean offer_bean = new Offer_bean();
                        JSONArray respArray = (JSONArray) result.get("offers");
                        for (int i = 0; i < respArray.length(); i++) {
                            JSONObject respObj = (JSONObject) respArray.opt(i);
                            // Each element must be an object with all five keys; a missing key
                            // throws JSONException, which is caught below, and nothing is saved or
                            // shown.
                            eventid.add(i, respObj.getString("id"));
                            eventdate.add(i, respObj.getString("dat"));
                            eventtitle.add(i, respObj.getString("heading"));
                            eventdesc.add(i, respObj.getString("description"));
                            eventimg.add(i, respObj.getString("bikeimgs"));

                            offer_bean.setId(respObj.getString("id"));
                            offer_bean.setDat(respObj.getString("dat"));
                            offer_bean.setDescription(respObj.getString("description"));
                            offer_bean.setBikeimgs(respObj.getString("bikeimgs"));
                            offer_bean.setHeading(respObj.getString("heading"));


                        }
                        // Saved with apply, which writes in the background and reports no failure.
                        preferences = getSharedPreferences(
                                "Shubham_motors_Login", MODE_PRIVATE);
                        edUi = preferences.edit();
                        String json_offer_bean = gson.toJson(offer_bean);
                        edUi.putString("last_offer", json_offer_bean);
                        edUi.apply();

                        // The ListView is looked up only when a success reply arrives, so lv stays
                        // null until then.
                        lv = (ListView) findViewById(R.id.mainlist_history);
                        lv.setAdapter(new Offeradpater(eventid, eventdate, eventtitle, eventdesc,
                                eventimg, Offer.this));
                    } else {
                        // Any status other than "1" shows the no-offer text instead of the list.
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
