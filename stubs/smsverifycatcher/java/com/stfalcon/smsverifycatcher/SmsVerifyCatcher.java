/*
 * Small stand-in for the SMS-verification library's catcher (the library itself is not served).
 * Written from what the app's callers use (Otp_Genrater, Forget_Password_OTP): constructed in
 * onCreate, onStart()/onStop() from the activity's own onStart/onStop, and the activity forwards
 * onRequestPermissionsResult to it. While started and allowed to, it listens for incoming SMS and
 * hands each message's text to the listener; the caller picks the code out of the text itself.
 */
package com.stfalcon.smsverifycatcher;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.SmsMessage;

public class SmsVerifyCatcher {
    private static final String SMS_RECEIVED = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
    private static final int PERMISSION_REQUEST_CODE = 12;
    private static final String[] PERMISSIONS = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS};

    private final Activity activity;
    private final OnSmsCatchListener<String> listener;
    private BroadcastReceiver receiver;
    private boolean started;

    public SmsVerifyCatcher(Activity activity, OnSmsCatchListener<String> listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Starts listening, asking for the SMS permissions first when they are not granted. */
    public void onStart() {
        started = true;
        if (hasPermissions()) {
            register();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    /** Stops listening. */
    public void onStop() {
        started = false;
        unregister();
    }

    /** Starts listening once the permissions asked for in onStart are granted. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != PERMISSION_REQUEST_CODE || grantResults == null || grantResults.length == 0) return;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return;
        }
        if (started) register();
    }

    private boolean hasPermissions() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    private void register() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!SMS_RECEIVED.equals(intent.getAction())) return;
                for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    if (message != null && message.getMessageBody() != null) {
                        listener.onSmsCatch(message.getMessageBody());
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(SMS_RECEIVED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // the broadcast comes from the phone's telephony process, so the receiver is exported
            activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            activity.registerReceiver(receiver, filter);
        }
    }

    private void unregister() {
        if (receiver == null) return;
        activity.unregisterReceiver(receiver);
        receiver = null;
    }
}
