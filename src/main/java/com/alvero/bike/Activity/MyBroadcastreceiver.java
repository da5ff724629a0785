/*
 * On each broadcast it receives, calls setAlarm on its Alarm and then starts the Background_data
 * service.
 */
package com.alvero.bike.Activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class MyBroadcastreceiver extends BroadcastReceiver {
    Alarm alarm = new Alarm();


    @SuppressLint({"NewApi", "UnsafeProtectedBroadcastReceiver"})
    @Override
    public void onReceive(Context context, Intent intent) {
        alarm.setAlarm(context);
        Intent background = new Intent(context, Background_data.class);
        // From Android O, the background start needs startForegroundService, and the started
        // service must then call startForeground soon after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(background);
        } else {
            context.startService(background);
        }


    }

}
