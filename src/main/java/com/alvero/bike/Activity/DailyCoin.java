/*
 * Lists the coin entries credited to the logged-in user. onCreate reads the stored user id and
 * checks connectivity, then runs Login_parsing. Login_parsing posts the id to the daily-coins
 * endpoint, maps each element of "earncoins" to a CoinsModel through Gson, and binds the results
 * to the RecyclerView with DataAdapter. When nothing is found, or the server reports failure, the
 * server's message is shown in noitems. loadJSON follows the same route through Retrofit and
 * RequestInterface. Both paths share the data, adapter and mdialog fields, and each replaces the
 * adapter it sets.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.CoinsModel;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DailyCoin extends Activity {
    RecyclerView recyclerView;

    private DataAdapter adapter;
    RelativeLayout hundredcoins;
    View divider;
    TextView bonus, refencename, refencedate, earncoins, noitems;
    ProgressDialog mdialog;
    String dat;
    ConnectionDetector cd;
    private ArrayList<CoinsModel> data;
    JSONObject json;
    /**
     * Handle to the "Shubham_motors_Login" preferences; "userid" is read with a single-space
     * default, so a missing id is sent as " ".
     */
    private SharedPreferences preferences;
    Boolean isInternetPresent = false;
    String refnameastr;
    String downloadcoin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dailycoins);

        cd = new ConnectionDetector(getApplicationContext());
        isInternetPresent = cd.isConnectingToInternet();
        preferences = getSharedPreferences("Shubham_motors_Login",
                Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) findViewById(R.id.card_recycler_view);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));

        // Declares that adapter content changes never resize the RecyclerView, letting it skip
        // relayout on updates.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(llm);
        noitems = (TextView) findViewById(R.id.noitems);

        isInternetPresent = cd.isConnectingToInternet();
        if (isInternetPresent) {
            // Internet Connection is Present

            new Login_parsing().execute();

        } else {
            // Internet connection is not present
            // Ask user to connect to Internet
            Toast.makeText(getApplicationContext(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();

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

    /**
     * Retrofit path: builds a client with a Gson converter, asks getdailycoin for the stored user
     * id, and fills the list from JSONResponse.getEarncoins in the callback.
     */
    private void loadJSON() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.serverUrl("https://bikeshop.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);
        mdialog = new ProgressDialog(this, R.style.MyTheme);
        mdialog.setCancelable(true);
        mdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mdialog.show();
        // enqueue runs the call off the main thread, and Retrofit on Android delivers the callback
        // on the main thread, so the views can be touched directly inside it.
        Call<JSONResponse> call = request.getdailycoin(preferences.getString("userid", " "));
        call.enqueue(new Callback<JSONResponse>() {
            @Override
            public void onResponse(Call<JSONResponse> call, Response<JSONResponse> response) {

                // body() is null for an unsuccessful HTTP response; the resulting
                // NullPointerException is caught below, leaving the list empty with no message.
                JSONResponse jsonResponse = response.body();
                mdialog.dismiss();
                try {
                    data = new ArrayList<>(Arrays.asList(jsonResponse.getEarncoins()));
                    // An empty array only reveals noitems with whatever text the layout gives it;
                    // no server message is available on this path.
                    if (data.size()==0) {
                        noitems.setVisibility(View.VISIBLE);
                    }else {
                        adapter = new DataAdapter(DailyCoin.this, data);

                        recyclerView.setAdapter(adapter);
                    }
                } catch (NullPointerException e) {
                    System.out.print(e);
                }
            }

            @Override
            public void onFailure(Call<JSONResponse> call, Throwable t) {
                // Failure is only logged; the dialog stays until the user cancels it, which
                // setCancelable(true) permits.
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });

    }

    /**
     * Binds each CoinsModel to earncoinslayout, keeping a reference to the list it is given rather
     * than copying it.
     */
    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {
        View view;

        Context context;
        private ArrayList<CoinsModel> earncoins;


        DataAdapter(Context context, ArrayList<CoinsModel> coins) {
            this.context = context;
            this.earncoins = coins;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earncoinslayout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {


            holder.bonus.setText(earncoins.get(position).getFrom());
            // The name line is always the fixed text "Regular Customer", whatever the entry holds.
            holder.refencename.setText("Regular Customer");
            holder.refencedate.setText(earncoins.get(position).getDate());
            // The amount is prefixed with a plus sign, so a share_coin of 10 shows as "+10".
            holder.earncoins.setText("+" + earncoins.get(position).getShare_coin());


        }

        @Override
        public int getItemCount() {
            return earncoins.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView bonus, refencename, refencedate, earncoins, referencecode;

            public ViewHolder(View v) {
                super(v);
                bonus = (TextView) v.findViewById(R.id.bonus);
                refencename = (TextView) v.findViewById(R.id.refencename);
                refencedate = (TextView) v.findViewById(R.id.refencedate);
                earncoins = (TextView) v.findViewById(R.id.earncoins);
            }
        }


    }

    /**
     * Async task class to get json by making HTTP call
     */
    private class Login_parsing extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelable, but cancelling only hides the dialog; the task keeps running and
            // onPostExecute still fills the list.
            mdialog = new ProgressDialog(DailyCoin.this, R.style.MyTheme);
            mdialog.setCancelable(true);
            mdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
            mdialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("uid", preferences.getString("userid", " "));

            // The reply string is parsed into the shared json field; on a JSONException it is set
            // to null.
            String jsonStr = sh.makeWebServiceCall("https://bikeshop.example/api/daily_coins.php", 2, param);

            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }


            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            mdialog.dismiss();
            try {
                Gson gson = new Gson();
                // data is recreated on each run, so repeated runs replace entries rather than
                // adding to them.
                data = new ArrayList<>();
                // A null json throws NullPointerException here, which is caught and printed, and
                // the user is told the server did not answer.
                if (json.get("success").toString().equals("1")) {
                    JSONArray eventModel = (JSONArray) json.get("earncoins");
                    for (int i = 0; i < eventModel.length(); i++) {
                        JSONObject jOBJ = (JSONObject) eventModel.opt(i);
                        // Each element is turned back into text so Gson can map its keys onto
                        // CoinsModel fields by name.
                        CoinsModel model = gson.fromJson(jOBJ.toString(), CoinsModel.class);
                        data.add(model);
                    }


                    // Success with an empty array still shows the server's message; for example
                    // {"success":1,"earncoins":[],"message":"..."} shows that message in noitems.
                    if (data.size() == 0) {
                        noitems.setVisibility(View.VISIBLE);
                        noitems.setText(json.getString("message"));
                    } else {
                        // Hidden explicitly so a message shown by an earlier state does not stay
                        // over the list.
                        noitems.setVisibility(View.GONE);

                        adapter = new DataAdapter(DailyCoin.this, data);

                        recyclerView.setAdapter(adapter);
                    }


                } else {
                    noitems.setVisibility(View.VISIBLE);
                    noitems.setText(json.getString("message"));
                }
            } catch (NullPointerException e) {
                System.out.print(e);
                Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }
    }

}
