/*
 * Shows a gallery of bike images fetched from a remote endpoint, as a swipeable pager with a dot
 * indicator above rows of tappable thumbnails. onCreateView checks connectivity once and starts
 * the Bike_image task. Its background step posts an empty request and parses the reply. Its UI
 * step reads the "gallery" array into product_images_Array and allergy_array, builds the pager
 * adapter and then calls setData, which lays the thumbnails out ten to a row; tapping one moves
 * the pager to the matching page. The permission callback opens the gallery screen or the phone
 * dialer once the matching permission is granted.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.CirclePageIndicator;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.Other.PageIndicator;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A support fragment that needs a FragmentActivity host, since the pager adapter takes that host's
 * support fragment manager.
 */
public class MainActivity extends Fragment {


    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    JSONObject json;
    private ProgressBar progressBar;
    ViewPager img_mPager;
    CirclePageIndicator indicator;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    //ArrayList for Add image URL Array
    ArrayList<String> product_images_Array = new ArrayList<String>();
    TestFragmentAdapter testfragment_mAdapter;
    PageIndicator mIndicator;
    allergyItems allgitms;
    ArrayList<allergyItems> allergy_array = new ArrayList<allergyItems>();
    public FragmentActivity myContext;

    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 102;
    /**
     * Static, so one loader is shared by all instances of this fragment and replaced each time
     * setData runs.
     */
    public static ImageLoader imageloader;
    public LinearLayout ll_allrgy_img;
    final int MY_PERMISSIONS_REQUEST_CALL_PHONE_STORAGE = 103;
    TextView button;


    private static String image_multiple_url = "https://www.dealer.example/api/all_salebikesimg.php";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_main, container, false);


        cd = new ConnectionDetector(getActivity());
        isInternetPresent = cd.isConnectingToInternet();

        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        img_mPager = (ViewPager) rootView.findViewById(R.id.img_pager);
        indicator = (CirclePageIndicator) rootView.findViewById(R.id.circle_indicator);

        loginPreferences = getActivity().getSharedPreferences("Shubham_motors_Login", Context.MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();


        // check for Internet status
        if (isInternetPresent) {
            // Internet Connection is Present
            // make HTTP requests
            // calling async task to get json
            new Bike_image().execute();
        } else {
            // Internet connection is not present plese check for Internet Connection
            Toast.makeText(getActivity(), "No Internet & Wifi Connection Found On this Device!", Toast.LENGTH_LONG).show();

        }


        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach; the cast throws ClassCastException if the host is not a
        // FragmentActivity. The pager adapter later takes its fragment manager from this
        // reference.
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }


    @Override
    public void onResume() {

        super.onResume();
    }


    /**
     * Async task class to get json by making HTTP call
     */
    private class Bike_image extends AsyncTask<String, Void, JSONObject> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Showing progress indicator

            progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected JSONObject doInBackground(String... argas) {
            // Creating service handler class instance
            HttpHandlerPost sh = new HttpHandlerPost();
            HashMap<String, String> nameValuePairs = new HashMap<String, String>();


            // Making a request to url and getting response

            String jsonStr = sh.makeWebServiceCall(image_multiple_url, 1, nameValuePairs);

            try {
                // json is a field. When parsing fails, it is set to null.
                json = new JSONObject(jsonStr);

            } catch (JSONException e) {
                e.printStackTrace();
                json = null;
            }
            Log.d("Dev....", String.valueOf(json));

            return json;

        }


        /**
         * Runs on the UI thread. A null result, one without a "gallery" array, or a fragment that
         * has left its activity only hides the progress bar.
         */
        protected void onPostExecute(final JSONObject json) {
            Log.i("get product....", "onPostExecute");
            progressBar.setVisibility(View.GONE);

            if (json != null && isAdded()) {
                try {

                    // A missing "gallery" key makes get throw before the lists are cleared, so the
                    // catch below leaves the earlier pager content in place.
                    JSONArray select_model = (JSONArray) json.get("gallery");
                    allergy_array.clear();
                    product_images_Array.clear();
                    for (int i = 0; i < select_model.length(); i++) {
                        // A non-object entry makes the cast throw a ClassCastException rather than
                        // a JSONException.
                        JSONObject c = (JSONObject) select_model.opt(i);
                        allgitms = new allergyItems();
                        allgitms.setPosition(i);
                        // allergy_array and product_images_Array grow in step, one entry per
                        // image, so they share indexes. Both are emptied before each load.
                        allergy_array.add(allgitms);
                        // getString throws JSONException if an entry has no "bikeimgs"; the lists
                        // then keep the entries added so far, but the adapter and thumbnails are
                        // not rebuilt.
                        product_images_Array.add(c.getString("bikeimgs"));
                    }

                    // A new adapter is built on each load from the filled list, with one page per
                    // URL.
                    testfragment_mAdapter = new TestFragmentAdapter(myContext.getSupportFragmentManager(), product_images_Array, getActivity());

                    img_mPager.setAdapter(testfragment_mAdapter);

                    mIndicator = indicator;
                    indicator.setViewPager(img_mPager);

                    // Indicator sizes are given in dp and scaled to pixels: at density 2.0 the dot
                    // radius is 6 px and the stroke 2 px.
                    final float density = getResources().getDisplayMetrics().density;

                    //Set circle Explore indicator

                    indicator.setRadius(3 * density);
                    indicator.setPageColor(0xFFB6B6B6);
                    indicator.setFillColor(0xFFFFFFFF);
                    indicator.setStrokeColor(0xFFB6B6B6);
                    indicator.setStrokeWidth(1 * density);

                    // Thumbnails are built only after the pager has its adapter, since their click
                    // handlers move that pager.
                    setData(product_images_Array);

                } catch (JSONException err) {

                    err.printStackTrace();

                }

            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Update loading progress
            Log.i("", "onProgressUpdate");


        }
    }

    /**
     * Builds horizontal rows weighted by llp under ll_alergy_imgs, one inflated thumbnail per URL.
     * The counter i is the place in the current row: at 0 a new row starts, and at 10 or on the
     * last image the row is attached. For 23 images the rows hold 10, 10 and 3. allergy_array is
     * read at the same index j, so it must be at least as long as img.
     */
    public void setData(List<String> img) {
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, 5.0f);
        imageloader = new ImageLoader(getActivity());
        // Looked up through the host activity's view tree, which holds this fragment's view once
        // it is attached.
        ll_allrgy_img = (LinearLayout) getActivity().findViewById(R.id.ll_alergy_imgs);
        LinearLayout ll = null;
        int i = 0;

        for (int j = 0; j < img.size(); j++) {
            if (i == 0) {
                ll = new LinearLayout(getActivity());
                ll.setLayoutParams(llp);
            }
            // Captured for this thumbnail's click listener; its position equals j, so the
            // thumbnail at index j opens pager page j.
            final allergyItems newsItem = allergy_array.get(j);

            LinearLayout lni = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.allergy_button, null);

            ImageView img_allergy = (ImageView) lni.findViewById(R.id.allergy_img);
            imageloader.DisplayImage(img.get(j), img_allergy);

            ll.addView(lni);
            i = i + 1;

            // Rows hold up to 10 thumbnails; the last row is added even if not full
            if (i == 10 || j == img.size() - 1) {
                ll_allrgy_img.addView(ll);
                i = 0;
            }

            img_allergy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    img_mPager.setCurrentItem(newsItem.getPosition());
                }
            });

        }
    }


    /**
     * Each branch checks only the first result, as each request code stands for a single
     * permission. A grant opens the matching screen, the gallery for storage or the dialer with a
     * fixed number for calls; a denial shows a short toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
                }else{
                    Intent gallery=new Intent(getActivity(),Gallery.class);
                    startActivity(gallery);
                }
                return;
            case MY_PERMISSIONS_REQUEST_CALL_PHONE_STORAGE:
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(getActivity(), "Cannot use this feature without requested permission", Toast.LENGTH_SHORT).show();
                }else{
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" +"5550000000"));
                    startActivity(intent);
                }
                return;
        }
    }


    /**
     * Holds only the pager index of one thumbnail; being an inner, non-static class, each instance
     * keeps a reference to this fragment.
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



    boolean doubleBackToExitPressedOnce = false;

}
