/*
 * Shows a grid of gallery thumbnails inside the dashboard's tabs and opens FullScreenViewActivity
 * on the tapped index. onCreate wires the grid click and a back control that returns to tab 0, and
 * starts GalleryImage when online. The task posts to the gallery endpoint in the background. Then,
 * on the main thread, it fills two parallel lists of ids and image URLs and binds them to
 * GalleryAdapter. Pressing back switches the host to its first tab instead of finishing.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alvero.bike.Adapter.GalleryAdapter;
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

public class Gallery extends Activity {

	public String url;
    ConnectionDetector cd;
    RelativeLayout Backbutton;
	public JSONParser jsonParser = new JSONParser();
	JSONObject json;
	LayoutInflater layoutInflater;
	GridView lv;
	ProgressDialog mdialog;
	String GALLERY_URL = "https://www.bikeshop.example/api/gallery.php";
	/**
	 * Parallel to eventImageArray: index i in both lists describes the same gallery entry.
	 */
	ArrayList<String> eventIdArray= new ArrayList<String>();
	ArrayList<String> eventImageArray= new ArrayList<String>();
	public List<NameValuePair> param;
	Boolean isInternetPresent = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		lv=(GridView)findViewById(R.id.gallery);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the index travels; FullScreenViewActivity fetches the same endpoint again,
				// so the opened image matches only while the server keeps the same order.
				startActivity(new Intent(Gallery.this, FullScreenViewActivity.class).putExtra("position", String.valueOf(position)));
			}
		});
		Backbutton=(RelativeLayout)findViewById(R.id.back);

		Backbutton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			// Leaves this activity alive and just shows the host's first tab.
			Dasboard.getCurrentTabHost().setCurrentTab(0);

			}
		});

		// Check for Internet Connection
		cd = new ConnectionDetector(getApplicationContext());
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {
			new GalleryImage().execute();
		} else {
			Toast.makeText(getApplicationContext(),"No Internet & Wifi Connection Found On this Device!",Toast.LENGTH_LONG).show();
		}

	}
	@Override
	public void onBackPressed() {
		// No call to super, so the system back key never finishes this activity; it only switches
		// tabs.
		Dasboard.getCurrentTabHost().setCurrentTab(0);
	}


	private  class GalleryImage extends AsyncTask<String,Void,JSONObject> {
		@Override
		protected void onPreExecute()	{
			mdialog=new ProgressDialog(Gallery.this);
			mdialog.setMessage("Loading...");
			mdialog.setIndeterminate(false);
			mdialog.setCancelable(false);
			mdialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args)
		{

			HttpHandlerPost sh = new HttpHandlerPost();
			HashMap<String, String> param = new HashMap<String, String>();

			// Making a request to url and getting response
			String jsonStr = sh.makeWebServiceCall(GALLERY_URL, 1,param);
			try
			{

				// On a parse failure json keeps its previous value, null on the first run, so
				// onPostExecute shows the slow-connection toast.
				json = new JSONObject(jsonStr);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return json;
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			Log.i("all products....", "onPostExecute");
			mdialog.dismiss();

			try {
                if(result!=null) {
                    if (result.get("success").toString().equals("1")) {
                        JSONArray arrayOfProd = (JSONArray) result.get("gallery");
                        for (int i = 0; i < arrayOfProd.length(); i++) {
                            JSONObject jobj = (JSONObject) arrayOfProd.opt(i);

                            // The lists start empty and i counts up from zero, so add(i, …)
                            // appends just like add.
                            eventIdArray.add(i, jobj.getString("id"));
                            eventImageArray.add(i, jobj.getString("bikeimgs"));

                        }
                        // setNestedScrollingEnabled on a view exists only from Lollipop, hence the
                        // version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            lv.setNestedScrollingEnabled(true);

                        }

                        lv.setAdapter(new GalleryAdapter(eventIdArray, eventImageArray, getApplicationContext()));

                    }
                }
                else {
                    Toast.makeText(getApplicationContext(),"Slow Internet Connection Try Again!",Toast.LENGTH_LONG).show();

                }
            } catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		@Override
		protected void onProgressUpdate(Void... values)
		{
			Log.i("", "onProgressUpdate");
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
}
