package com.alvero.bike.Activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.Window;

/**
 * A tab that runs its screens as child activities and shows the last one started in place of the
 * one before.
 */
public class TabGroupActivity extends ActivityGroup {

    public void startChildActivity(String Id, Intent intent) {
        Window window = getLocalActivityManager().startActivity(Id, intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        if (window != null) {
            setContentView(window.getDecorView());
        }
    }
}
