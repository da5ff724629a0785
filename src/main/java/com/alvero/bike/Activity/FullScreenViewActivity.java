/*
 * Shows gallery images full screen in a swipeable pager, opening on the index the caller passes
 * in. onCreate reads the "position" extra and checks connectivity. When online it starts
 * ImageGallery, which shows a blocking progress dialog and posts to the gallery endpoint off the
 * main thread. Back on the main thread, it parses the reply, fills vendor_gallery with image URLs
 * and hands them to TestFragmentAdapter before jumping to the start index. img_mPager is looked up
 * after the task starts, which still works because onPostExecute runs on the main thread only
 * after onCreate has returned.
 */
package com.alvero.bike.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.JsonHandler.JSONParser;
import com.alvero.bike.Other.CirclePageIndicator;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.Other.ImageLoader;
import com.alvero.bike.Other.PageIndicator;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FullScreenViewActivity extends AppCompatActivity {

	ConnectionDetector cd;

	public JSONParser jsonParser = new JSONParser();

	JSONObject json;

	ProgressDialog mdialog;

	public static ImageLoader imageloader;

	String image_url ="https://www.bikeshop.example/api/gallery.php";

	ViewPager img_mPager;

	CirclePageIndicator indicator;

	PageIndicator mIndicator;

	/**
	 * Kept as the raw string extra and only parsed once the pager has its adapter.
	 */
	String pos;

	/**
	 * One image URL per gallery entry in server order, so a list index equals a pager page index.
	 */
	ArrayList<String> vendor_gallery= new ArrayList<String>();

	/**
	 * Gets one item per gallery entry, holding that entry's index, filled in step with
	 * vendor_gallery.
	 */
	ArrayList<allergyItems> allergy_array=new ArrayList<allergyItems>();

	public List<NameValuePair> param;

	public String url;

	allergyItems allgitms;

	TestFragmentAdapter testfragment_mAdapter;

	Boolean isInternetPresent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fullscreen_view);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		Intent intent=getIntent();
		// Gallery puts the tapped grid cell's index here as a decimal string.
		pos=intent.getStringExtra("position");

		// Check for Internet Connection
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			new ImageGallery().execute();
		} else {
			Toast.makeText(getApplicationContext(),"No Internet & Wifi Connection Found On this Device!",Toast.LENGTH_LONG).show();
		}

		img_mPager = (ViewPager) findViewById(R.id.img_pager);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {

			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}



	public class allergyItems{
		int position;

		public int getPosition() {
			return position;
		}

		public void setPosition(int position) {
			this.position = position;
		}

	}




	public class ImageGallery extends AsyncTask<String,Void,JSONObject> {
		@Override
		protected void onPreExecute() {
			Log.i("AllProducts","onPreExecute");
			mdialog=new ProgressDialog(FullScreenViewActivity.this);
			mdialog.setIndeterminate(false);
			mdialog.setCancelable(false);
			mdialog.show();
		}
		@Override
		protected JSONObject doInBackground(String... args) {

			HttpHandlerPost sh = new HttpHandlerPost();
			HashMap<String, String> param = new HashMap<String, String>();

			// Making a request to url and getting response
			String jsonStr = sh.makeWebServiceCall(image_url, 1, param);
			try
			{

				// Writes the activity's json field, so the last parsed reply stays on the
				// activity; any JSON parse failure turns into null and is reported as a slow
				// server.
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
				json = null;
			}

			Log.d("response....",String.valueOf(json));
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("all products....", "onPostExecute");
			// Dismissed before any branch, so the dialog closes whether the reply parses, fails or
			// reports no success.
			mdialog.dismiss();

			if (result != null)
			{
				try {
					Object check = result.get("success");
					// Compared as text, so both a numeric 1 and the string "1" count as success.
					if (check.toString().equals("1")) {

						JSONArray arrayOfProd = (JSONArray) result.get("gallery");
						for(int i=0;i<arrayOfProd.length();i++)
						{
							JSONObject jobj = (JSONObject) arrayOfProd.opt(i);

							allgitms=new allergyItems();
							allgitms.setPosition(i);
							allergy_array.add(allgitms);

							// Spaces are escaped so the URL can load, e.g. "bike 1.jpg" becomes
							// "bike%201.jpg".
							vendor_gallery.add(jobj.getString("bikeimgs").replaceAll(" ","%20"));

						}

						testfragment_mAdapter=new TestFragmentAdapter(getSupportFragmentManager(),vendor_gallery,FullScreenViewActivity.this);
						img_mPager.setAdapter(testfragment_mAdapter);
						// Deferred with post so the jump runs on a later main-thread pass after
						// the adapter is attached; pos "3" opens the fourth image.
						img_mPager.post(new Runnable() {
							@Override
							public void run() {
								img_mPager.setCurrentItem(Integer.parseInt(pos));
							}
						});



					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} else {
				Toast.makeText(getApplicationContext(), "Server Slow!", Toast.LENGTH_LONG).show();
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
		// The dialog exists only if the task ran, so the offline path leaves it null.
		if (mdialog != null) {
			mdialog.dismiss();
		}
	}
}
