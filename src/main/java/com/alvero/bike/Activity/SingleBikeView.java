/*
 * Shows one bike's details taken from the launching intent, loads its image gallery from a server
 * on a background task, and lets the user send a purchase request. The gallery reply fills two
 * parallel lists, image URLs and per-image page positions. Those lists feed both a swipeable pager
 * and rows of thumbnails that jump the pager to their page. Both background tasks share the
 * pDialog and json fields, and each shows a blocking progress dialog until its reply arrives. The
 * purchase request sends the bike id from the intent and the phone and user id read from login
 * preferences.
 */
package com.alvero.bike.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.CirclePageIndicator;
import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.Other.PageIndicator;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleBikeView extends AppCompatActivity implements View.OnClickListener {
    /**
     * Last parsed server reply, written by whichever background task ran most recently; null after
     * a reply that is not valid JSON.
     */
    JSONObject json;
    JSONParser jsonParser = new JSONParser();
    ArrayList<HashMap<String, String>> userlist;
    /**
     * Gallery image URLs in reply order; index j here pairs with index j of allergy_array, and
     * both lists only grow and are never cleared.
     */
    ArrayList<String> product_images_Array = new ArrayList<>();
    /**
     * Static, so it is shared by every instance and replaced on each setData call.
     */
    public static ImageLoader imageloader;
    public LinearLayout ll_allrgy_img;
    /**
     * Shared by both tasks: each onPreExecute replaces it, and each onPostExecute dismisses
     * whatever dialog the field holds at that moment.
     */
    private ProgressDialog pDialog;
    int success;
    allergyItems allgitms;
    private static String image_Single_url = "https://www.bikeshop.example/api/get_single_bike_view.php";
    private static final String PURCHES_URL = "https://www.bikeshop.example/api/add_purchage_bike.php";
    private static final String TAG_SUCCESS = "success";
    private static final String TAG_MESSAGE="message";
    private static final String TAG_LABLE="lable";
    PageIndicator mIndicator;
    TestFragmentAdapter testfragment_mAdapter;
    ViewPager img_mPager;
    CirclePageIndicator indicator;
    String id,bike,seres,model,bikeno,prize,marketprize,detail;
    TextView bikestr,bikeseres,bikemodelstr,bikenostr,prizestr,marketprizestr,detailstr;
    /**
     * One entry per gallery image, holding that image's page index; setData reads it by the same
     * index as the URL list, so it must have at least as many entries.
     */
    ArrayList<allergyItems> allergy_array = new ArrayList<>();
    /**
     * Read from login preferences in onCreate, each a single space when the key is absent.
     */
    String phone,userid;
    Button buy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_bike_view);
        buy = (Button) findViewById(R.id.purchesbtn);
        bikestr=(TextView)findViewById(R.id.Bikename);
        bikeseres=(TextView)findViewById(R.id.Bikeseres);
        bikenostr=(TextView)findViewById(R.id.Bikeno);
        bikemodelstr=(TextView)findViewById(R.id.bikemodel);
        prizestr=(TextView)findViewById(R.id.bikeprize);
        marketprizestr=(TextView)findViewById(R.id.marketprize);
        detailstr=(TextView)findViewById(R.id.otheretail);

        img_mPager=(ViewPager)findViewById(R.id.img_pager);
        indicator = (CirclePageIndicator) findViewById(R.id.circle_indicator);

        // Extras are read without checks; a missing one is null, and the labels below then read,
        // for example, Bike: null.
        Intent i = getIntent();
        id=i.getStringExtra("idvalue");
        bike=i.getStringExtra("bikevalue");
        seres=i.getStringExtra("seriesvalue");
        model=i.getStringExtra("modelvalue");
        bikeno=i.getStringExtra("bikenovalue");
        prize=i.getStringExtra("prizevalue");
        marketprize=i.getStringExtra("marketprizevalue");
        detail=i.getStringExtra("detailvalue");


        bikestr.setText("Bike: "+bike);
        bikeseres.setText("Bike series: "+seres);
        bikemodelstr.setText("Model: "+model);
        bikenostr.setText("No: "+bikeno);
        prizestr.setText("Prize: "+prize+" Rs");
        marketprizestr.setText("Market Prize: "+marketprize+" Rs");
        detailstr.setText("Other Detail: "+detail);
        getSupportActionBar().setTitle(bike);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SharedPreferences preferences = getSharedPreferences("Shubham_motors_Login", Context.MODE_PRIVATE);
        phone=preferences.getString("phone", " ");
        userid=preferences.getString("userid"," ");

        // Runs after id is set, because the background request sends it; the detail labels above
        // show before the gallery arrives.
        new Get_Single_Image().execute();

        // matches treats its argument as a regex over the whole text, so only a label of exactly
        // Requested leaves the button without a click listener.
        if (!buy.getText().toString().matches("Requested")){
            buy.setOnClickListener(this);
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar Up arrow goes back and finishes this screen; the result still comes from
        // the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
     // Every click starts a fresh purchase task; while its non-cancelable dialog is up, the screen
     // behind it takes no taps.
     new purches().execute();
    }

    /**
     * Fetches the gallery off the main thread, then builds the pager and thumbnails in
     * onPostExecute, which runs on the main thread.
     */
    private class Get_Single_Image extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SingleBikeView.this);
            pDialog.setMessage("Loading....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... strings) {
            //Creating an object of HttpHandlerPost class to make request
            HttpHandlerPost sh = new HttpHandlerPost();
            // Request the image gallery of this bike
            HashMap<String, String> params = new HashMap<>();
            params.put("sbid", id);
            String jsonStr = (sh.makeWebServiceCall(image_Single_url, 2, params));
            try {
                // Stores into the activity field as well as returning it; a failed parse leaves it
                // null.
                json=new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            Log.d("Dev....", String.valueOf(json));
            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("get product....", "onPostExecute");
            // Dismissed before parsing, so the dialog closes even if the reply lacks the expected
            // keys.
            pDialog.dismiss();
            try {
                // json is null when the request returned text that is not valid JSON.
                if (json !=null){
                    // A reply without a gallery key throws JSONException, caught below, and leaves
                    // the pager and thumbnails unbuilt.
                    JSONArray product = (JSONArray) json.get("gallery");
                    for (int j = 0; j < product.length(); j++) {
                        // A non-object entry makes the cast throw a ClassCastException, which this
                        // catch does not handle.
                        JSONObject jsonObj = (JSONObject) product.opt(j);
                        // Records index j so thumbnail j can later move the pager to page j.
                        allgitms = new allergyItems();
                        allgitms.setPosition(j);
                        allergy_array.add(allgitms);
                        product_images_Array.add(jsonObj.getString("bikeimgs"));
                    }

                    // The adapter gets the URL list itself, so the pager shows one page per URL.
                    testfragment_mAdapter = new TestFragmentAdapter(getSupportFragmentManager(),product_images_Array,SingleBikeView.this);
                    img_mPager .setAdapter(testfragment_mAdapter);
                    mIndicator = indicator;
                    indicator.setViewPager(img_mPager);
                    // Sizes are in dp scaled to pixels: on a screen with density 2.0 the dot
                    // radius is 6 px and the stroke 2 px.
                    final float density = getResources().getDisplayMetrics().density;
                    indicator.setRadius(3 * density);
                    // Opaque gray for unselected dots and their outline, opaque white for the
                    // current page's dot.
                    indicator.setPageColor(0xFFB6B6B6);
                    indicator.setFillColor(0xFFFFFFFF);
                    indicator.setStrokeColor(0xFFB6B6B6);
                    indicator.setStrokeWidth(1 * density);
                    // Thumbnails are built after the pager has its adapter, so their taps have
                    // pages to jump to.
                    setData(product_images_Array);

                }else{

                    // Reached when the reply could not be parsed as JSON.
                    Toast.makeText(getApplicationContext(), "Server Slow!",
                            Toast.LENGTH_LONG).show();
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
     * Lays the image URLs out as thumbnails in horizontal rows of at most ten inside
     * ll_alergy_imgs, and each tap moves the pager to that image's page. For 23 URLs this builds
     * rows of 10, 10 and 3.
     */
    public void setData(List<String> my_img_url) {

        // One params object serves every row: full width, height wrapping its content, weight 5.
        LinearLayout.LayoutParams pl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
        imageloader=new ImageLoader(this);
        ll_allrgy_img = (LinearLayout) findViewById(R.id.ll_alergy_imgs);
        int i = 0;// count of thumbnails in the current row
        LinearLayout line = null;// row that holds up to 10 thumbnails

        for (int j = 0; j < my_img_url.size(); j++) {
            // A new row starts whenever the count for the current row is back to zero.
            if (i == 0) {
                line = new LinearLayout(this);
                line.setLayoutParams(pl);
            }

            // Final so the click listener below can capture it.
            final allergyItems newsItem = allergy_array.get(j);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.allergy_button, null);
            ImageView img_allergy = (ImageView) layout.findViewById(R.id.allergy_img);
            imageloader.DisplayImage(my_img_url.get(j), img_allergy);

            line.addView(layout);
            // Closes the row on its tenth thumbnail or on the last URL: with 12 URLs, j=9 adds a
            // full row and j=11 adds a row of two.
            if (++i == 10 || j == my_img_url.size() - 1) {
                ll_allrgy_img.addView(line);
                i = 0;
            }

            img_allergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Jumps to the page index saved for this thumbnail, which equals its position
                    // in the URL list.
                    img_mPager.setCurrentItem(newsItem.getPosition());
                }
            });
        }
    }

    /**
     * Holds only the pager page a thumbnail stands for.
     */
    public class allergyItems {
        int position;
        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }

    /**
     * Posts the bike id, phone and user id; a success value of 1 opens PurchesSuccess, and any
     * other value shows the server's message.
     */
    private class purches extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(SingleBikeView.this);
            pDialog.setMessage("Reguesting For Buy...");
            pDialog.setCancelable(false);
            pDialog.show();
        }


        @Override
        protected JSONObject doInBackground(String... strings) {
            HttpHandlerPost sh = new HttpHandlerPost();
            // Send the purchase request for this bike
            HashMap<String, String> params = new HashMap<>();
            params.put("id", id);
            params.put("phone", phone);
            // userid is already a String here; if preferences lacked it, a single space is sent.
            params.put("userid", String.valueOf(userid));
            String jsonStr = (sh.makeWebServiceCall(PURCHES_URL, 2, params));
            try {
                json=new JSONObject(jsonStr);
            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            Log.d("Login attempt", String.valueOf(json));
            return json;
        }
        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            pDialog.dismiss();

            try {

                // When the reply could not be parsed nothing is shown, and the dialog has already
                // closed.
                if (json != null) {
                    // The value is compared as text, so both a number 1 and the string 1 count as
                    // success; a missing key throws and is caught below.
                    String str = json.get(TAG_SUCCESS).toString();
                    if (!str.equals("1")){
                        Toast.makeText(getApplicationContext(), json.get(TAG_MESSAGE).toString(), Toast.LENGTH_LONG).show();
                    }else{
                        // This screen stays on the back stack beneath PurchesSuccess.
                        Intent i = new Intent(getApplicationContext(), PurchesSuccess.class);
                        startActivity(i);
                    }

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
        if (pDialog != null) {
            pDialog.dismiss();
        }
    }
}
