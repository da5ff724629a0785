/*
 * Shows the signed-in user's coin earnings: an optional referral-bonus row and a list of coin
 * entries. onCreate sets up the RecyclerView and the header views, then loadJSON builds a Retrofit
 * client with Gson, shows a progress dialog and queues a request keyed by the stored user id. The
 * callback runs on the main thread. It fills the header from the body's download_coin, dat and
 * refnamea fields and binds the body's earncoins array through DataAdapter. The dialog is
 * dismissed on the null-body, success and failure paths.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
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

import com.alvero.bike.Other.CoinsModel;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class GetCoin extends Activity {

    RecyclerView recyclerView;

    private DataAdapter adapter;

    private ArrayList<CoinsModel> data;

    private SharedPreferences preferences;

    ProgressDialog mdialog;

    TextView refencename,refencedate,earncoins,bonus;
    View divider;
    String downloadcoin,dat,refnameastr;

    TextView downloadcointext;
    RelativeLayout hundredcoins;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coinsrecyclerlayout);

        // Same preferences file History reads, where the logged-in user's id is stored.
        preferences = getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);

        recyclerView = (RecyclerView)findViewById(R.id.card_recycler_view);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(this));
        // Tells the RecyclerView that adapter changes never resize it, so it can skip re-measuring
        // itself.
        recyclerView.setHasFixedSize(true);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(mLayoutManager);


        refencename=(TextView)findViewById(R.id.refencename);
        refencedate=(TextView)findViewById(R.id.refencedate);
        earncoins=(TextView)findViewById(R.id.earncoins);
        bonus=(TextView)findViewById(R.id.bonus);
        hundredcoins=(RelativeLayout)findViewById(R.id.hundredcoins);
        divider=(View) findViewById(R.id.divider);

        loadJSON();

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

    private void loadJSON() {



        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Utils.serverUrl("https://bikeshop.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);
        // Cancelable, so the user can close it with back while the request is still pending.
        mdialog=new ProgressDialog(this,R.style.MyTheme);
        mdialog.setCancelable(true);
        mdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mdialog.show();
        // With no stored userid the request is sent with a single space as the id.
        Call<JSONResponse> call = request.getJSON(preferences.getString("userid"," "));
        // Retrofit runs the call on its own thread and on Android delivers both callbacks on the
        // main thread, so views can be touched directly.
        call.enqueue(new Callback<JSONResponse>() {
            @Override
            public void onResponse(Call<JSONResponse> call, Response<JSONResponse> response) {

                // body() is null for a non-success status or an empty reply; that path closes the
                // dialog and stops.
                JSONResponse jsonResponse = response.body();
                if (jsonResponse == null) {
                    mdialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
                    return;
                }

                // The same body is read as a CoinsModel, which compiles only because JSONResponse
                // is assignable to it.
                CoinsModel coinsModel=response.body();

                downloadcoin=  coinsModel.download_coin;
                dat=coinsModel.dat;
                refnameastr=coinsModel.refnamea;
                // A missing or "0" bonus hides the header row; "100" would show as "+100" with its
                // date and "Refered by" name.
                if(downloadcoin == null || downloadcoin.equals("0")){
                    hundredcoins.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);}


                else {
                    earncoins.setText("+" +  downloadcoin);
                    refencedate.setText(dat);
                    refencename.setText("Refered by "+ refnameastr);
                    hundredcoins.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }


                mdialog.dismiss();
                try {
                    // Arrays.asList on a null earncoins array throws NullPointerException, caught
                    // below, so no adapter is set and the list stays empty.
                    data = new ArrayList<>(Arrays.asList(jsonResponse.getEarncoins()));
                    if (data.size() != 0) {
                        // The divider is shown whenever entries exist, even if the bonus header
                        // was hidden above.
                        divider.setVisibility(View.VISIBLE);

                        adapter = new DataAdapter(GetCoin.this, data);
                        recyclerView.setAdapter(adapter);
                    }

                } catch(NullPointerException e) {
                    System.out.print(e);
                }

            }

            @Override
            public void onFailure(Call<JSONResponse> call, Throwable t) {
                mdialog.dismiss();
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }


    /**
     * Binds each CoinsModel in the list to one earncoinslayout row.
     */
    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        Context context;
        private ArrayList<CoinsModel> earncoins;
        View view;

        DataAdapter(Context context, ArrayList<CoinsModel> earncoins){
            this.context = context;
            this.earncoins = earncoins;

        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The field only remembers the most recently inflated row; each holder keeps its own
            // view.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.earncoinslayout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int i) {

            // Each row shows from as the bonus text, refname after "Courtesy ", the date, and
            // share_coin after "+".
            holder.bonus.setText(earncoins.get(i).getFrom());
            holder.refencename.setText("Courtesy "+earncoins.get(i).getRefname());
            holder.refencedate.setText(earncoins.get(i).getDate());
            holder.earncoins.setText("+"+earncoins.get(i).getShare_coin());

        }

        @Override
        public int getItemCount() {
            return earncoins.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView bonus,refencename,refencedate,earncoins,referencecode;

            public ViewHolder(View view) {
                super(view);

                bonus = (TextView) view.findViewById(R.id.bonus);
                refencename = (TextView) view.findViewById(R.id.refencename);
                refencedate = (TextView) view.findViewById(R.id.refencedate);
                earncoins = (TextView) view.findViewById(R.id.earncoins);

            }
        }
    }
}
