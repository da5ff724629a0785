/*
 * Starts the Background_data service on every broadcast it receives, with a foreground start from
 * API 26 on and a plain start below it. The outgoing-call branch and the other branch run the same
 * steps, so the action check never changes the result.
 */
package com.alvero.bike.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PhoneStatReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        if(Intent.ACTION_NEW_OUTGOING_CALL.equals(intent.getAction())){

            Intent service = new Intent(context, Background_data.class );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26, the service is started as a foreground service.
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }

        }
        else{

            // Any other action takes the same path as an outgoing call.
            Intent service = new Intent(context, Background_data.class );

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }

}
