/*
 * Shows the splash layout for three seconds on a separate thread, then opens Loginactivity and
 * finishes itself so Back does not return here.
 */
package com.alvero.bike.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alvero.bike.R;

public class Splash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splesh);
        Thread ti = new Thread() {
            @Override
            public void run() {
                try {
                    // Only this helper thread sleeps, so the main thread keeps drawing; an
                    // interrupt skips the switch to the login screen.
                    sleep(3000);
                    Intent i = new Intent(getBaseContext(), Loginactivity.class);
                    startActivity(i);
                    finish();
                } catch (InterruptedException e) {

                    e.printStackTrace();
                }
            }
        };

        ti.start();
    }

}
