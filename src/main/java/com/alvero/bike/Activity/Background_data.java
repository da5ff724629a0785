/*
 * Runs in the background to claim a daily coin reward for the logged-in user. Each start replaces
 * a Timer that fires every 10 seconds, and each tick posts a check to the main thread that runs 10
 * seconds later. That check sends the stored user id to the server when a connection exists, the
 * session is logged in and the is_daily preference does not hold today's date. A successful reply
 * stores today in is_daily, which stops further requests that day, and shows a notification that
 * opens Coins. On destruction the service stops the timer and pending checks and broadcasts to
 * MyBroadcastreceiver.
 */
package com.alvero.bike.Activity;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alvero.bike.Firbase.NotificationUtils;
import com.alvero.bike.JsonHandler.HttpHandlerPost;
import com.alvero.bike.Other.ConnectionDetector;
import com.alvero.bike.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Background_data extends Service {
    /**
     * Bound to the main looper, so the checks and the AsyncTask they start run on the UI thread
     * rather than on the Timer's thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    SharedPreferences pref;
    SharedPreferences pref2;
    String id = "";
    Boolean isInternetPresent = false;
    SessionManager session;
    ConnectionDetector cd;
    Context ct;
    JSONObject json;
    Alarm alarm = new Alarm();
    Timer timer;


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTaskRemoved(intent);
        // The receivers start this service with startForegroundService from Android O on, which
        // requires it to become a foreground service at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("bike_service", getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            // The notification id and channel are fixed, so repeated starts update the same
            // notification instead of adding new ones.
            startForeground(1, new NotificationCompat.Builder(this, "bike_service")
                    .setSmallIcon(R.drawable.tab_notifi).setContentTitle(getString(R.string.app_name)).build());
        }
        // One Timer per service: a new start replaces the previous one.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The post delay adds to the timer schedule: the first check runs about 10 seconds
                // after start, and later checks follow about every 10 seconds.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        ct = getApplicationContext();
                        // pref is assigned here before coin_update starts, and coin_update uses it
                        // when saving the date.
                        pref = getApplicationContext().getSharedPreferences("Shubham_motors_Login", MODE_PRIVATE);
                        id = pref.getString("userid","");
                        Calendar calendar = Calendar.getInstance();
                        // Uses the same dd-MM-yyyy form that the reply handler stores, so the
                        // comparison below matches once a claim has succeeded.
                        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
                        // Check if Internet present
                        cd = new ConnectionDetector(getApplicationContext());
                        isInternetPresent = cd.isConnectingToInternet();
                        session = new SessionManager(getApplicationContext());
                        // Claim the daily reward at most once per date
                        if(isInternetPresent && session.isLoggedIn() && !pref.getString("is_daily","").equalsIgnoreCase(today)) {
                            new coin_update().execute();

                        }

                    }
                },10000);
            }
        };
        // With a delay of 0, the first tick fires immediately, and each tick posts one delayed
        // check.
        timer.scheduleAtFixedRate(task, 0, 10000);

        // START_STICKY asks the system to recreate the service after it kills it.
        return START_STICKY;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
        }
        // Drops checks that are posted but not yet run, so no check starts after the service is
        // gone.
        handler.removeCallbacksAndMessages(null);

        Intent broadcastIntent = new Intent(getApplicationContext(), MyBroadcastreceiver.class);
        // setPackage keeps the broadcast inside this app.
        broadcastIntent.setPackage(getPackageName());
        sendBroadcast(broadcastIntent);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
    @SuppressLint("StaticFieldLeak")
    private class coin_update extends AsyncTask<String, Void, JSONObject> {
        @Override
        protected JSONObject doInBackground(String... params) {
            // Creating service handler class instance
            HttpHandlerPost sh = new HttpHandlerPost();

            // Building Parameters
            HashMap<String, String> dataToSend = new HashMap<String, String>();
            dataToSend.put("userid", id);


            String jsonStr = sh.makeWebServiceCall("https://www.bikeservice.example/api/coinupdate.php", 2, dataToSend);


            try {
                json = new JSONObject(jsonStr);
            } catch (final JSONException e) {
                e.printStackTrace();
                json = null;
            }

            return  json;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(JSONObject json) {


            Log.i("login page....", "onPostExecute");
            //showing result

            if (json != null) {
                try {
                    // Any success value other than "1" only logs the server's message, so the date
                    // stays unset and the next check asks again.
                    if (json.get("success").toString().equals("1")) {
                        Calendar calendar = Calendar.getInstance();
                        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(calendar.getTime());
                        SharedPreferences.Editor editor = pref.edit();
                        // apply writes to disk asynchronously, but the in-memory value is visible
                        // to the next check at once.
                        editor.putString("is_daily", today);
                        editor.apply();


                        NotificationUtils n = new NotificationUtils(getApplicationContext());
                        // The notification title carries Total_coin from the reply; if that key is
                        // missing, the call throws before anything is shown, after the date has
                        // already been saved.
                        n.showNotificationMessage("Daily Rewards "+json.get("Total_coin").toString(),"Your account credit with daily rewards coin's..",new Intent(getApplicationContext(),Coins.class));

                    } else {
                        Log.d("is_allready",json.get("message").toString());

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        }


    }
}
