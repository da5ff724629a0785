/*
 * Runs the home screen as a child of a tab group. onCreate binds the views, registers one click
 * listener for its buttons and panels, shows the stored name and photo, and starts the offer task
 * only when a connection is detected. The offer AsyncTask posts to the offers endpoint off the UI
 * thread. On the UI thread it then fills all_offer, attaches a Viewpager adapter and starts a
 * Timer that cycles the pager. The same response carries app_version, which opens an update dialog
 * when it is above the built-in version. Child screens open through the parent activity, so Home
 * relies on being hosted by a TabGroupActivity.
 */
package com.alvero.bike.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.alvero.bike.Adapter.Viewpager;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that a single switch in onClick handles every view registered in
 * onCreate.
 */
public class Home extends Activity implements View.OnClickListener {
    boolean doubleBackToExitPressedOnce = false;
    TextView name, title, desc;
    ImageView photo,offerimage;
    Button book,feedback;
    ProgressBar barphto, prog;
    FloatingActionButton fab, fab1, fab2, fab3, fab4;
    Animation fab_open, fab_close, rotate_forward, rotate_backward;
    /**
     * Tracks whether the three secondary buttons are shown. animateFAB flips it and reads it to
     * choose the next set of animations.
     */
    Boolean isFabOpen = false;
    RelativeLayout bookinghistory, phoneicon, offer,off;
    /**
     * Login store that supplies name, photo and refencecode. It is opened in onCreate, which the
     * lifecycle runs before onResume and before any click.
     */
    SharedPreferences preferences;
    String namevalue,referncestr;
    ViewPager pager;

    /**
     * Holds the most recent parsed response. doInBackground writes it. If parsing throws
     * JSONException, it keeps its previous value, which is null on the first run.
     */
    @SuppressLint("NewApi")
    JSONObject json;
    /**
     * Both are created by satrt_auto_acrolling after offers load and stay null until then;
     * onDestroy checks timerTask for that reason.
     */
    Timer timer;
    TimerTask timerTask;
    public String url = "https://dealer.example/api/show_offers.php";
    /**
     * Offers from the last successful response. It is cleared before each refill, and the pager
     * tick reads its size to wrap around.
     */
    ArrayList<Offer_bean> all_offer = new ArrayList<Offer_bean>();
    ConnectionDetector cd;
    Boolean isInternetPresent = false;

    /**
     * app_version comes from the server, and current_version is set to 3.3 during parsing. Both
     * start at 0.0, so the version check is false when nothing was parsed.
     */
    double app_version = 0.0;
    double current_version = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        name = (TextView) findViewById(R.id.textname);
        off= (RelativeLayout) findViewById(R.id.off);
        photo = (ImageView) findViewById(R.id.profileimg2);

        barphto = (ProgressBar) findViewById(R.id.profilebar);
        prog = (ProgressBar) findViewById(R.id.prog);
        pager = (ViewPager) findViewById(R.id.pager);
        feedback = (Button) findViewById(R.id.feedback);


        cd=new ConnectionDetector(Home.this);
        // Checked once, at creation. onResume does not fetch offers, so a connection that appears
        // later brings none.
        isInternetPresent=cd.isConnectingToInternet();

        preferences = getSharedPreferences("Shubham_motors_Login", Context.MODE_PRIVATE);
        getApplicationContext().getSharedPreferences("ah_firebase", MODE_PRIVATE);
        // With no stored name, getString returns null, and TextView shows an empty text.
        name.setText(preferences.getString("name", null));
        // Both callbacks hide the photo spinner. Returning false lets Glide set the loaded image
        // or the error drawable on the target itself.
        Glide.with(getApplicationContext()).load(preferences.getString("photo", null)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                barphto.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                barphto.setVisibility(View.GONE);

                return false;
            }
        }).into(photo);
        book = (Button) findViewById(R.id.bookin);


        phoneicon = (RelativeLayout) findViewById(R.id.phone);

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab1 = (FloatingActionButton) findViewById(R.id.fab1);
        fab2 = (FloatingActionButton) findViewById(R.id.fab2);
        fab3 = (FloatingActionButton) findViewById(R.id.fab3);

        // Loaded once here and reused on every toggle by animateFAB.
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);
        phoneicon.setOnClickListener(this);
        book.setOnClickListener(this);
        bookinghistory=(RelativeLayout)findViewById(R.id.bookhistory);
        bookinghistory.setOnClickListener(this);
        fab.setOnClickListener(this);
        fab1.setOnClickListener(this);
        fab2.setOnClickListener(this);
        feedback.setOnClickListener(this);
        fab3.setOnClickListener(this);
        off.setOnClickListener(this);

        // Without a connection the pager gets no adapter and no timer starts.
        if(isInternetPresent)
        new offer().execute();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so the name and photo currently stored replace what
        // onCreate showed.
        name.setText(preferences.getString("name", null));
        Glide.with(getApplicationContext()).load(preferences.getString("photo", null)).listener(new RequestListener<String, GlideDrawable>() {
            @Override
            public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                barphto.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(GlideDrawable glideDrawable, String s, Target<GlideDrawable> target, boolean b, boolean b2) {
                barphto.setVisibility(View.GONE);

                return false;
            }
        }).into(photo);
    }

    /**
     * Toggles the secondary buttons. Closing rotates the main button back, plays fab_close on each
     * one and makes it unclickable. Opening rotates it forward, plays fab_open and makes each one
     * clickable again.
     */
    public void animateFAB() {

        if (isFabOpen) {
            fab.startAnimation(rotate_backward);
            fab1.startAnimation(fab_close);
            fab2.startAnimation(fab_close);
            fab3.startAnimation(fab_close);
            fab1.setClickable(false);
            fab2.setClickable(false);
            fab3.setClickable(false);
            isFabOpen = false;
        } else {
            fab.startAnimation(rotate_forward);
            fab1.startAnimation(fab_open);
            fab2.startAnimation(fab_open);
            fab3.startAnimation(fab_open);
            fab1.setClickable(true);
            fab2.setClickable(true);
            fab3.setClickable(true);
            isFabOpen = true;
        }

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.off:

                // Starts Offer through the parent under the tag ProductInfo, so it opens inside
                // the tab group. The cast requires the parent to be a TabGroupActivity.
                intent = new Intent(getParent(), Offer.class);
                ((TabGroupActivity) getParent()).startChildActivity("ProductInfo", intent);

                break;
            case R.id.phone:

                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:5550100123"));

                // When CALL_PHONE is not granted, the method returns here and no call is started.
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                startActivity(callIntent);


                break;
            case R.id.bookin:
                // Switches the dashboard's tab host to its third tab (index 2) instead of starting
                // a new activity.
                TabHost tabHost = Dasboard.getCurrentTabHost();
                tabHost.setCurrentTab(2);

                break;


            case R.id.bookhistory:

                intent = new Intent(getParent(), History.class);
                ((TabGroupActivity) getParent()).startChildActivity("ProductInfo", intent);

                break;

            case R.id.fab:

                animateFAB();
                break;
            case R.id.fab1:

                // fab1 and the feedback button both open the Feadback screen.
                intent=new Intent(Home.this,Feadback.class);
                startActivity(intent);
                break;

            case R.id.fab3:
                // Read at click time, so the code stored at that moment goes into the shared
                // message.
                referncestr=preferences.getString("refencecode",null);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, "Check out Ridewell Garage App for your SmartPhone. Download Today it from https://play.google.com/store/apps/details?id=com.alvero.bike&hl=en\nUse my referral code "+referncestr+" and get 90 coins.");
                sendIntent.setType("text/plain");
                // The chooser lets the user pick the sharing app for the plain-text message.
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                break;
            case R.id.fab2:

                intent=new Intent(Home.this, Tips.class);
                startActivity(intent);

                break;

            case R.id.feedback:

                intent=new Intent(Home.this,Feadback.class);
                startActivity(intent);

                break;

        }

    }

    /**
     * Builds a dialog on the parent activity that can't be cancelled, so it closes only through
     * OK. OK opens the store app for this package and falls back to the web store page when no
     * activity handles market links. Any exception while building the dialog is swallowed, and
     * then no dialog appears.
     */
    private void update_pop() {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(Home.this.getParent());
            alert.setTitle(Home.this.getParent().getString(R.string.app_name));
            alert.setMessage("App new version found need to update app kindly allow to update app.");
            alert.setCancelable(false);
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }

                        }
                    });
            alert.create();
            alert.show();


        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // The Timer is cancelled with its task, so its thread ends.
        if (timerTask != null) {
            timerTask.cancel();
            timer.cancel();
        }
    }

    /**
     * One fetch cycle. onPreExecute shows the spinner, doInBackground makes the network call off
     * the UI thread, and onPostExecute parses the result and updates the views on the UI thread.
     */
    public class offer extends AsyncTask<String, Void, JSONObject> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            prog.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(String... arg0) {

            HttpHandlerPost sh = new HttpHandlerPost();

            // An empty parameter map, so the request carries no fields.
            HashMap<String, String> temp = new HashMap<String, String>();

            String jsonStr = sh.makeWebServiceCall(url,
                    2, temp);
            try {
                // Writes the shared field, so the value returned is whatever json holds after this
                // attempt.
                json = new JSONObject(jsonStr);// getting top level JSONObject
            } catch (JSONException e) {
                e.printStackTrace();
            }


            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            Log.i("login page....", "onPostExecute");
            prog.setVisibility(View.GONE);
            try {
                if (json != null) {


                    // Read before the success check, so an update prompt can still appear when
                    // success is not 1. A missing key throws JSONException, which skips everything
                    // that follows.
                    app_version = Double.parseDouble(json.get("app_version").toString());
                    current_version = Double.parseDouble("3.3");


                    // Compared as text, so a numeric 1 and the string "1" both match.
                    if (json.get("success").toString().equals("1")) {


                        // Emptied first so that a repeated run does not append duplicates.
                        all_offer.clear();

                        // A missing offers key throws JSONException, which is caught below and
                        // leaves the pager and the version check untouched.
                        JSONArray jsonarray = (JSONArray) json.get("offers");
                        for (int i = 0; i < jsonarray.length(); i++) {


                            // A non-object entry makes the cast throw a ClassCastException, which
                            // the JSONException handler does not catch.
                            JSONObject jsonObj = (JSONObject) jsonarray.opt(i);

                            Offer_bean bean = new Offer_bean();

                            // Each of the five fields is required. One missing key throws
                            // JSONException, which ends the loop and skips the adapter, the timer
                            // and the update check.
                            bean.setId(jsonObj.getString("id"));
                            bean.setDat(jsonObj.getString("dat"));
                            bean.setDescription(jsonObj.getString("description"));
                            bean.setBikeimgs(jsonObj.getString("bikeimgs"));
                            bean.setHeading(jsonObj.getString("heading"));
                            all_offer.add(bean);


                        }


                        // The adapter is built over the list that was just filled, then set on the
                        // pager before auto-scrolling starts.
                        Viewpager fragmentAdapter = new Viewpager(Home.this, all_offer, Home.this);
                        pager.setAdapter(fragmentAdapter);
                        // timer and timerTask now refer to this schedule, which onDestroy cancels.
                        satrt_auto_acrolling();
                    }
                }
                // Example: with app_version 3.4, 3.3 < 3.4 is true and the update dialog opens.
                // With 3.3 or lower, nothing is shown.
                if (current_version < app_version) {



                    // onPostExecute already runs on the UI thread, so the dialog is built at
                    // once.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {

                            update_pop();

                        }
                    });


                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }


        @Override
        protected void onProgressUpdate(Void... values) {
            Log.i("", "onProgressUpdate");
        }

        // Advances the offer pager every five seconds, wrapping around at the end
        private void satrt_auto_acrolling() {
            // The Timer runs the task on its own background thread, so the page change is posted
            // to the pager and runs on the UI thread.
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    pager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (all_offer.size() > 0) {
                                // With 3 offers on page 2, (2 + 1) % 3 = 0 returns to the first
                                // page. The size check avoids a modulo by zero when the list is
                                // empty.
                                pager.setCurrentItem((pager.getCurrentItem() + 1) % all_offer.size());
                            }
                        }
                    });
                }

            };

            timer = new Timer();
            // The first tick comes after 5000 ms, and later ticks follow every 5000 ms.
            timer.schedule(timerTask, 5000, 5000);

        }


    }


    /**
     * Opens Offer inside the tab group, exactly as a tap on the off panel does.
     */
    public void click_pager() {

        Intent intent = new Intent(getParent(), Offer.class);
        ((TabGroupActivity) getParent()).startChildActivity("ProductInfo", intent);

    }
}
