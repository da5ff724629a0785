package com.alvero.bike;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.alvero.bike.Activity.Dasboard;
import com.alvero.bike.Activity.Otp_Genrater;
import com.alvero.bike.Activity.RegistrationActivity;
import com.alvero.bike.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import standin.DealerServer;

/** What the tests share: the stand-in server, waiting for the app's requests, and a signed-up user. */
public final class TestSupport {
    private static DealerServer server;
    private static int nextPhone = (int) (System.nanoTime() % 1000000);

    private TestSupport() {
    }

    /** The stand-in server, started in-process on a free port once; the app is pointed at it. */
    public static synchronized DealerServer server() {
        if (server == null) {
            server = DealerServer.start(0);
            System.setProperty("bike.server", "http://127.0.0.1:" + server.port());
        }
        return server;
    }

    /** Points the app at a port where nothing answers, or back at the stand-in server. */
    public static void serverDown(boolean down) {
        System.setProperty("bike.server", "http://127.0.0.1:" + (down ? 1 : server().port()));
    }

    /** A ten-digit number no test has used yet. */
    public static synchronized String newPhone() {
        return "98" + String.format("%08d", nextPhone++ % 100000000);
    }

    /** Runs the main looper until done holds, while the app's requests run on their own threads. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Takes the network away, or gives it back, as ConnectionDetector sees it. */
    public static void offline(boolean off) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    public static SharedPreferences login() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Shubham_motors_Login", 0);
    }

    /** Signs a user up through RegistrationActivity and Otp_Genrater, the way a person does. */
    public static String signUp(String name, String referral) {
        server();
        String phone = newPhone();
        RegistrationActivity reg = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        type(reg, R.id.edit_name, name);
        type(reg, R.id.edit_phone_no, phone);
        type(reg, R.id.edit_email, "rider@mail.com");
        type(reg, R.id.edit_password, "secret1");
        type(reg, R.id.referal_code, referral);
        reg.findViewById(R.id.button_reg).performClick();
        waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null);
        Intent next = shadowOf(reg).getNextStartedActivity();
        Otp_Genrater otp = Robolectric.buildActivity(Otp_Genrater.class, next).setup().get();
        type(otp, R.id.edit_otp, server.lastSms(phone));
        otp.findViewById(R.id.Submit).performClick();
        waitFor(() -> login().getString("userid", null) != null && phone.equals(login().getString("phone", "")));
        assertNotNull(ShadowDialog.getLatestDialog());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the sign-up screens started (a permission request) is left behind
        }
        return phone;
    }

    /** Starts a tab's activity as Dasboard's TabHost does, with the Dasboard as its parent. */
    public static <T extends Activity> T inDashboard(Class<T> tab) {
        Dasboard dasboard = Robolectric.buildActivity(Dasboard.class).setup().get();
        Intent intent = new Intent(dasboard, tab).putExtra("header", Dasboard.class.getName());
        org.robolectric.android.controller.ActivityController<T> child = Robolectric.buildActivity(tab, intent);
        shadowOf(child.get()).setParent(dasboard);
        return child.setup().get();
    }
}
