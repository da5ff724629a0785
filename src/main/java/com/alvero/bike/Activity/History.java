/*
 * Lists the user's past service bookings inside the dashboard tabs. onCreate reads phone and
 * userid from the login preferences, checks connectivity, and either starts the history task or
 * shows the no-internet label. The task posts both values to the booking-history endpoint off the
 * main thread. Back on the main thread, it copies ten fields of each booking into ten parallel
 * lists and passes them to HistoryAdbater. A success value other than "1" shows the no-booking
 * label instead. The back key and the back control both return the host to tab 0.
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

public class History extends Activity {
    public String url = "https://www.bikeshop.example/api/booking_history.php";
    private static final int PERIOD = 2000;
    public JSONParser jsonParser = new JSONParser();
    ConnectionDetector cd;
    JSONObject json;
    ProgressBar progressBar;
    public ListView lv;
    public List<NameValuePair> param;

    /**
     * These ten lists are parallel: index i across all of them is one booking, and a booking
     * missing any key throws JSONException, ending the loop before the adapter is set.
     */
    ArrayList<String> eventbike = new ArrayList<String>();
    ArrayList<String> eventbikemodel = new ArrayList<String>();
    ArrayList<String> eventbikeno = new ArrayList<String>();
    ArrayList<String> bikekm = new ArrayList<String>();
    ArrayList<String> eventtime= new ArrayList<String>();
    ArrayList<String> eventdetail= new ArrayList<String>();
    ArrayList<String> eventservices= new ArrayList<String>();
    ArrayList<String> eventbookingid = new ArrayList<String>();
    ArrayList<String> eventstatus = new ArrayList<String>();
    ArrayList<String> eventstatusdate  = new ArrayList<String>();
    RelativeLayout backlay;


    TextView txtnobooking,txtnointernet;

    Boolean isInternetPresent = false;

    String phone,userid;

    private long lastPressedTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history);
        cd = new ConnectionDetector(this);
        isInternetPresent = cd.isConnectingToInternet();
        txtnobooking=(TextView)findViewById(R.id.txtnobooking);
        txtnointernet=(TextView)findViewById(R.id.txtnointernet);
        progressBar = (ProgressBar)findViewById(R.id.progressbar);
        backlay=(RelativeLayout)findViewById(R.id.back) ;

        backlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selects the host's first tab, then the default onBackPressed finishes this
                // activity.
                Dasboard.tabHost.setCurrentTab(0);
                onBackPressed();
            }
        }) ;

        SharedPreferences sp=getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);

        // Missing values fall back to a single space, which is still posted.
        phone=sp.getString("phone", " ");
        userid=sp.getString("userid", " ");
        if (isInternetPresent) {
            new history().execute();//If the user has internet connection
        } else {
            txtnointernet.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(),"No Internet & Wifi Connection Found On this Device!",Toast.LENGTH_LONG).show();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Dasboard.tabHost.setCurrentTab(0);
           finish();
        }
        return super.onOptionsItemSelected(item);
    }




    public class history extends AsyncTask<String,Void,JSONObject> {
        @Override
        protected void onPreExecute()	{
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... args) {
            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("phone", phone);
            param.put("userid", String.valueOf(userid));
            // Making a request to url and getting response
            String jsonStr = sh.makeWebServiceCall(url, 2, param);
            try
            {
                // On a parse failure json keeps its previous value, null on the first run, and a
                // null result only hides the progress bar with no message.
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Log.d("Login attempt", String.valueOf(json));
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject result) {
            Log.i("login page....", "onPostExecute");
            progressBar.setVisibility(View.GONE);

            if (result != null)
            {
                try {

                    Object check = result.get("success");
                    // Compared as text, so a numeric 1 and "1" both count as success; anything
                    // else shows the no-booking label.
                    if (!check.toString().equals("1")) {

                        txtnobooking.setVisibility(View.VISIBLE);


                    }else {
                        JSONArray arrayOfProd = (JSONArray) result.get("booking_detail");
                        for(int i=0;i<arrayOfProd.length();i++)
                        {
                            JSONObject jobj = (JSONObject) arrayOfProd.opt(i);
                            eventbike.add(i, jobj.getString("bikeCategory"));
                            eventbikemodel.add(i, jobj.getString("bikeSub"));
                            eventbikeno.add(i, jobj.getString("bikeNo"));
                            bikekm.add(i, jobj.getString("km"));
                            eventtime.add(i, jobj.getString("pickDate"));
                            eventdetail.add(i, jobj.getString("workDetail"));
                            eventservices.add(i, jobj.getString("serviceType"));
                            eventbookingid.add(i, jobj.getString("booking_id"));
                            eventstatus.add(i, jobj.getString("status"));
                            eventstatusdate.add(i, jobj.getString("currentDate"));


                        }



                        // The list view is looked up only on the success path, just before it gets
                        // its adapter.
                        lv=(ListView)findViewById(R.id.mainlist_history);
                        lv.setAdapter(new HistoryAdbater(eventbike,eventbikemodel,eventbikeno,bikekm,eventtime,eventdetail,eventservices,eventbookingid,eventstatus,eventstatusdate,History.this));

                    }



                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        }
        @Override
        protected void onProgressUpdate(Void... values)
        {
            Log.i("", "onProgressUpdate");
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is acted on at key-down and the event is consumed; other keys return false without
        // calling super, so Activity's default key handling is skipped.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                finish();
               // finish() only schedules the close, so switching the tab afterwards still takes
               // effect.
               Dasboard.tabHost.setCurrentTab(0);
                return true;
            }
        }
        return false;
    }

}
