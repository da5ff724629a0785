/*
 * Broadcast receiver that keeps announcing an alarm with a toast once it is set. setAlarm
 * registers a wake-up broadcast to this receiver that repeats every three seconds, and cancelAlarm
 * removes it by rebuilding an equal PendingIntent. Each delivery also schedules one more broadcast
 * of the received intent one second later.
 */
package com.alvero.bike.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.Toast;

public class Alarm extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the receiver works, and its 10-minute
        // timeout releases it if the release call below is not reached.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "");
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);


        // Schedule the same broadcast again one second from now
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 234, intent, 0);
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        long oneTimer = System.currentTimeMillis()+1*1000;

        alarmManager.set(AlarmManager.RTC_WAKEUP, oneTimer,pendingIntent);

        Toast.makeText(context, "Alarm !!!!!!!!!!", Toast.LENGTH_LONG).show();
        wakeLock.release();
    }

    public void setAlarm(Context context) {
        AlarmManager am =(AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent i = new Intent(context, Alarm.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
        // Starts at once and repeats every 3000 ms; RTC_WAKEUP wakes the device when the alarm
        // fires.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3000, pi);
    }

    public void cancelAlarm(Context context) {
        Intent intent = new Intent(context, Alarm.class);
        // Matches the alarm from setAlarm through the same target class and request code 0.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }
}
