/*
 * Shows the bikes offered for sale in a list. When the view is created, the fragment checks
 * connectivity and, if online, runs EventAsync. EventAsync posts to the sale-bike endpoint and
 * parses the reply on a background thread. On the UI thread it spreads each bike's fields across
 * ten parallel string lists and hands them to BikeAdapter for the ListView. When offline, only a
 * toast appears and no request is made. When the reply's success flag is not "1", the no-sale text
 * is shown instead.
 */
package com.alvero.bike.Activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Adapter.BikeAdapter;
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

public class BuyUsedBike extends Fragment {
    ConnectionDetector cd;
    ProgressDialog mdialog;
    public List<NameValuePair> param;
    public JSONParser jsonParser = new JSONParser();
    JSONObject json;
    /**
     * The ten lists are filled in step by onPostExecute, so index n in every list describes the
     * same bike; each run of the task empties them before filling them again.
     */
    ArrayList<String> eventIdArray = new ArrayList<>();
    ArrayList<String> eventNameArray = new ArrayList<>();
    ArrayList<String> eventPriceArray = new ArrayList<>();
    ArrayList<String> eventImageArray = new ArrayList<>();
    ArrayList<String> eventMarketPriceArray = new ArrayList<>();
    ArrayList<String> eventModelArray = new ArrayList<>();
    ArrayList<String> eventDetailArray = new ArrayList<>();
    ArrayList<String> eventTagArray = new ArrayList<>();
    ArrayList<String> eventbikenoArray = new ArrayList<>();
    ArrayList<String> eventbikeSeresArray = new ArrayList<>();
    ListView lv;
    LayoutInflater layoutInflater;
    Boolean isInternetPresent = false;
    /**
     * Endpoint for EventAsync; it is called with an empty parameter map, so the reply does not
     * depend on any user data.
     */
    String url = "https://www.bikeshop.example/api/get_salebike.php";
    TextView nosale;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_buy__used__bike, container, false);
        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();
        lv = (ListView) v.findViewById(R.id.list);
        nosale = (TextView) v.findViewById(R.id.txtnosalebike);

        // The task is started only here, once per view creation, and only when the connectivity
        // check passes; otherwise the ListView keeps no adapter.
        if (isInternetPresent) {
            new EventAsync().execute();
        } else {
            Toast.makeText(getActivity(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();
        }

        return v;
    }

    public class EventAsync extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            // The dialog is not cancelable, so the user waits until onPostExecute dismisses it,
            // whatever the outcome.
            mdialog = new ProgressDialog(getActivity());
            mdialog.setMessage("loading Bikes...");
            mdialog.setIndeterminate(false);
            mdialog.setCancelable(false);
            mdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... params) {

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> param = new HashMap<String, String>();

            // The reply string is parsed into the shared json field, which is also what the task
            // returns to onPostExecute.
            String jsonStr = sh.makeWebServiceCall(url, 1, param);

            // When parsing throws, the task returns null, which onPostExecute skips without
            // showing anything.
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }

            if (json != null) {
                Log.d("Login attempt", json.toString());
            }
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            // Dismissed before any check so the dialog closes even when json is null or a
            // JSONException is thrown below; nothing else is done once the fragment has left its
            // activity.
            mdialog.dismiss();
            if (json != null && isAdded()) {
                try {

                    // The flag is compared as text, so both numeric 1 and string "1" match; a
                    // missing "success" key throws JSONException, which is caught and leaves the
                    // screen unchanged.
                    if (json.get("success").toString().equals("1")) {

                        JSONArray eventModel = (JSONArray) json.get("bikes");
                        eventIdArray.clear();
                        eventNameArray.clear();
                        eventPriceArray.clear();
                        eventMarketPriceArray.clear();
                        eventModelArray.clear();
                        eventDetailArray.clear();
                        eventbikenoArray.clear();
                        eventTagArray.clear();
                        eventImageArray.clear();
                        eventbikeSeresArray.clear();
                        // getString throws on a missing key, ending the loop; bikes already read
                        // stay in the lists, but setAdapter below is then never reached.
                        for (int i = 0; i < eventModel.length(); i++) {
                            JSONObject jOBJ = (JSONObject) eventModel.opt(i);

                            eventIdArray.add(i, jOBJ.getString("id"));
                            eventNameArray.add(i, jOBJ.getString("bikeName"));
                            eventPriceArray.add(i, jOBJ.getString("bikePrice"));
                            eventMarketPriceArray.add(i, jOBJ.getString("market_price"));
                            eventModelArray.add(i, jOBJ.getString("bikeModel"));
                            eventDetailArray.add(i, jOBJ.getString("bikeOther"));
                            eventbikenoArray.add(i, jOBJ.getString("bikeno"));
                            eventTagArray.add(i, jOBJ.getString("status"));
                            eventImageArray.add(i, jOBJ.getString("bikesingleimg"));
                            eventbikeSeresArray.add(i, jOBJ.getString("bikeseres"));

                        }

                        // setNestedScrollingEnabled exists on views only from API 21, hence the
                        // version guard.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Do something for lollipop and above versions
                            lv.setNestedScrollingEnabled(true);
                        }
                        // BikeAdapter receives the lists in a fixed order: id, name, price,
                        // market_price, model, other, bikeno, status, image, series. Note that
                        // status follows bikeno here, unlike the field order.
                        lv.setAdapter(new BikeAdapter(eventIdArray, eventNameArray, eventPriceArray, eventMarketPriceArray, eventModelArray, eventDetailArray, eventbikenoArray, eventTagArray, eventImageArray, eventbikeSeresArray, getActivity()));

                    } else {
                        nosale.setVisibility(View.VISIBLE);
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
    public void onDestroy() {
        super.onDestroy();
        if (mdialog != null) {
            mdialog.dismiss();
        }
    }
}
