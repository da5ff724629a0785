/*
 * Launches Splash as the app's entry point and lets real time pass for its delayed start of the
 * login screen. It then builds that screen from the captured intent and prints its visible view
 * tree to standard output.
 */
package com.alvero.bike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.bike.Activity.Loginactivity;
import com.alvero.bike.Activity.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in its host, as the launcher would: Splash, its three seconds, then the screen it
 * opens, whose activity and texts are printed. `mvn test -Dtest=AppStartTest` is the README's start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashOpensLoginAfterThreeSeconds() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        // This is a real sleep, not a looper advance. The 3.5 seconds leave half a second of
        // margin over the three-second delay before the intent is read.
        Thread.sleep(3500);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Loginactivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(Loginactivity.class, next).setup().get();
        System.out.println("Screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so hidden fields
        // and labels are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is a TextView, so it must be tested first; fields print their hint, not their
        // text.
        if (view instanceof EditText) {
            System.out.println("  field: " + ((EditText) view).getHint());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
