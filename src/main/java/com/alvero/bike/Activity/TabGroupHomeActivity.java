/*
 * Starts the tab group with Home as its child activity. The Back key closes the group only when
 * pressed twice within two seconds, and a single press just shows a hint.
 */
package com.alvero.bike.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Toast;

public class TabGroupHomeActivity extends TabGroupActivity {
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Starts at 0, so a first press, whose down time counts from boot, normally lands well past
     * PERIOD and shows the hint.
     */
    private long lastPressedTime;
    private static final int PERIOD = 2000;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startChildActivity("Home", new Intent(this,
                Home.class));


    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN: {
                    // A second back press within PERIOD closes the activity
                    if (event.getDownTime() - lastPressedTime < PERIOD) {
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "Press again to exit.",
                                Toast.LENGTH_SHORT).show();
                        lastPressedTime = event.getEventTime();
                    }
                    // Back key-down events are consumed here; all other events return false.
                    return true;
                }
            }
        }
        return false;
    }

}
