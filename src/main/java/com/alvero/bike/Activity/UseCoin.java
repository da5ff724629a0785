/*
 * Lists the coins the logged-in user has spent. onCreate reads the stored login preferences, sets
 * up a vertical RecyclerView with dividers, then calls loadJSON. loadJSON builds a Retrofit
 * client, shows a progress dialog and requests the spending records for the stored user id. Its
 * asynchronous callback dismisses the dialog and either hands the records to the inner DataAdapter
 * or reveals a message when there are none. The recycler view and message view must already be
 * bound before loadJSON runs, since the callback writes to both.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.Other.UseCoinModel;
import com.alvero.bike.Other.Utils;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UseCoin extends Activity {

    RecyclerView recyclerView;
    ProgressDialog mdialog;
    TextView noitems;
    private DataAdapter adapter;
    private ArrayList<UseCoinModel> data;
    /**
     * Holds the login preferences file; loadJSON reads the user id from it.
     */
    private SharedPreferences preferences;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coinsrecyclerlayout);
        preferences = getSharedPreferences("Shubham_motors_Login",
                Context.MODE_PRIVATE);

        RecyclerView.LayoutManager layoutManager;


        recyclerView =  findViewById(R.id.card_recycler_view);
        recyclerView.addItemDecoration(
                new SimpleDividerItemDecoration(UseCoin.this)
        );
        // Tells RecyclerView that changes to the adapter's content never alter its own size, so it
        // can skip re-measuring itself.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);
        noitems=findViewById(R.id.noitems);

        // Runs last so that recyclerView and noitems are bound before the response callback can
        // use them.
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
                .baseUrl(Utils.serverUrl("https://garage-app.example/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        RequestInterface request = retrofit.create(RequestInterface.class);
        mdialog = new ProgressDialog(this, R.style.MyTheme);
        // A cancellable dialog can be dismissed by the user while the request continues; both
        // callbacks dismiss it again either way.
        mdialog.setCancelable(true);
        mdialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        mdialog.show();
        // Sends the stored user id, or a single space when none has been saved.
        Call<JSONResponse> call = request.getusecoin(preferences.getString("userid", " "));
        // Retrofit runs the request off the main thread and delivers these callbacks back on it,
        // so they may touch views directly.
        call.enqueue(new Callback<JSONResponse>() {
            @Override
            public void onResponse(Call<JSONResponse> call, Response<JSONResponse> response) {

                JSONResponse jsonResponse = response.body();
                mdialog.dismiss();
                // A null body or a null coin array makes the list construction throw; the catch
                // prints the exception and says the server did not answer.
                try {
                    data = new ArrayList<>(Arrays.asList(jsonResponse.getUsecoins()));
                    // An empty array shows the message instead of installing an adapter.
                    if (data.size() == 0) {
                        noitems.setVisibility(View.VISIBLE);
                        noitems.setText("You used 0 coins till now.");
                    } else {
                        adapter = new DataAdapter(UseCoin.this, data);
                        recyclerView.setAdapter(adapter);
                    }
                } catch (NullPointerException e) {
                    System.out.print(e);
                    Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void onFailure(Call<JSONResponse> call, Throwable t) {
                mdialog.dismiss();
                Log.d("Error", String.valueOf(t.getMessage()));
            }
        });
    }

    class DataAdapter extends RecyclerView.Adapter<DataAdapter.ViewHolder> {

        Context context;
        private ArrayList<UseCoinModel> usecoins;
        View view;

        DataAdapter(Context context, ArrayList<UseCoinModel> usecoins) {
            this.context = context;
            this.usecoins = usecoins;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.usecoinlayout, parent, false);

            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.description.setText(usecoins.get(position).getDescription());
            holder.servicedate.setText(usecoins.get(position).getUsedate());
            // Shows the spent amount with a leading minus, e.g. a coin value of 50 reads as -50.
            holder.usedcoins.setText("-"+usecoins.get(position).getCoin());
        }

        @Override
        public int getItemCount() {
            return usecoins.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView servicedate, usedcoins, description;

            public ViewHolder(View itemView) {
                super(itemView);

                servicedate =  itemView.findViewById(R.id.servicedate);
                usedcoins =  itemView.findViewById(R.id.usedcoins);
                description =  itemView.findViewById(R.id.description);
            }
        }
    }
}
