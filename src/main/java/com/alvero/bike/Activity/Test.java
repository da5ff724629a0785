/*
 * Declares an activity with no members of its own, so it behaves as a plain Activity.
 */
package com.alvero.bike.Activity;

import android.app.Activity;

public class Test extends Activity {
}
