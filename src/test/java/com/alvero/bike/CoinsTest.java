/*
 * Exercises the Coins screen's tabs, the daily reward claimed by the Background_data service, and
 * the receivers that restart that service. Tabs are not shown through a real TabHost. Instead,
 * tab() builds each tab's activity from its TabSpec intent with Coins as parent, so a tab can be
 * opened again after the stored userid changes. The reward is claimed from a java.util.Timer
 * thread running in real time. For that reason, afterTimer combines polling with advancing the
 * main looper in ten-second steps.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.inDashboard;
import static com.alvero.bike.TestSupport.login;
import static com.alvero.bike.TestSupport.serverDown;
import static com.alvero.bike.TestSupport.signUp;
import static com.alvero.bike.TestSupport.text;
import static com.alvero.bike.TestSupport.type;
import static com.alvero.bike.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvero.bike.Activity.Alarm;
import com.alvero.bike.Activity.Background_data;
import com.alvero.bike.Activity.Book_Bike_Service;
import com.alvero.bike.Activity.Coins;
import com.alvero.bike.Activity.DailyCoin;
import com.alvero.bike.Activity.History;
import com.alvero.bike.Activity.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowTabHost;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The coin screens, the daily reward and the receivers that keep its service running. */
@RunWith(RobolectricTestRunner.class)
public class CoinsTest {
    /** A test that takes the server away gives it back, even when it fails. */
    @After
    public void serverBack() {
        serverDown(false);
    }


    @Test
    public void coinsTabsShowDailyEarnedAndUsedCoins() throws Exception {
        signUp("Asha", "");
        String code = login().getString("refencecode", null), asha = login().getString("userid", null);
        // Bela joins with Asha's referral code, which gives Bela 90 joining coins and Asha 50, as
        // the Earn tabs assert below.
        signUp("Bela", code);

        // Bela books a service through the booking screen, spending her 90 joining coins
        book();

        Coins coins = openCoins();
        Activity daily = tab(coins, "Daily Coins");
        // Bela has never claimed a daily reward, so this tab shows its empty message.
        waitFor(() -> text(daily, R.id.noitems).startsWith("No daily coins yet"));

        Activity earned = tab(coins, "Earn Coins");
        // Bela's joining coins and the referrer's name appear only after the tab's reply arrives.
        waitFor(() -> text(earned, R.id.earncoins).equals("+90"));
        assertEquals("Refered by Asha", text(earned, R.id.refencename));
        // hundredcoins is visible for Bela, who joined with a code, and gone for Asha below, who
        // joined without one.
        assertEquals(View.VISIBLE, earned.findViewById(R.id.hundredcoins).getVisibility());

        Activity used = tab(coins, "Use Coins");
        // The used row is the booking made by book(), which spent all 90 coins.
        assertTrue(row(used, R.id.description).startsWith("Service booking #"));
        assertEquals("-90", row(used, R.id.usedcoins));

        // on Asha's phone: no joining coins, and 50 earned when Bela joined with her code
        login().edit().putString("userid", asha).commit();
        // Calling tab again on the same Coins builds a fresh tab activity, which reads the userid
        // just switched to Asha.
        Activity ashas = tab(coins, "Earn Coins");
        assertEquals("+50", row(ashas, R.id.earncoins));
        assertEquals("Courtesy Bela", row(ashas, R.id.refencename));
        assertEquals(View.GONE, ashas.findViewById(R.id.hundredcoins).getVisibility());
        // waitText polls for any text at all before returning the full message.
        assertEquals("You used 0 coins till now.", waitText(tab(coins, "Use Coins"), R.id.noitems));
    }

    @Test
    public void dailyRewardIsClaimedOnceADayAndNotified() throws Exception {
        signUp("Chitra", "");
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notes = shadowOf(manager);
        // The service is started once with id 1; later startCommand calls reuse this same instance
        // with new ids.
        ServiceController<Background_data> service = Robolectric.buildService(Background_data.class).create().startCommand(0, 1);
        // A claim is marked by is_daily holding today's date in dd-MM-yyyy form.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date());
        afterTimer(() -> today.equals(login().getString("is_daily", "")));
        // Exactly one reward notification must be posted, titled with the 10 coins, and tapping it
        // opens Coins.
        assertEquals(1, rewards(notes).size());
        Notification note = rewards(notes).get(0);
        assertEquals("Daily Rewards 10", note.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(Coins.class.getName(), shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

        Activity daily = tab(openCoins(), "Daily Coins");
        assertEquals("+10", row(daily, R.id.earncoins));
        assertEquals("Daily Reward", row(daily, R.id.bonus));

        // the stored day lost (data cleared) and no server: the failed claim is no claim
        manager.cancelAll();
        login().edit().remove("is_daily").commit();
        serverDown(true);
        // Entries under this log tag are counted before the retry, so a new entry marks that the
        // attempt has got its outcome.
        int replies = ShadowLog.getLogsForTag("login page....").size();
        service.startCommand(0, 2);
        afterTimer(() -> ShadowLog.getLogsForTag("login page....").size() > replies);
        assertEquals(0, rewards(notes).size());
        // An empty is_daily means the failed attempt was not recorded as a claim.
        assertEquals("", login().getString("is_daily", ""));

        // and with the server back: the app claims again, the server refuses, nothing is posted
        serverDown(false);
        service.startCommand(0, 3);
        // An entry under is_allready marks the server's refusal of a second claim on the same day.
        afterTimer(() -> !ShadowLog.getLogsForTag("is_allready").isEmpty());
        assertEquals(0, rewards(notes).size());
        assertEquals("", login().getString("is_daily", ""));
    }

    @Test
    public void receiversRestartTheServiceAndArmTheAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // After create and destroy, the idled looper must show an alarm aimed at Alarm and exactly
        // one start of Background_data.
        Robolectric.buildService(Background_data.class).create().destroy();
        ShadowLooper.idleMainLooper();
        // The alarm's operation is a PendingIntent; its saved intent names the receiver class it
        // targets.
        PendingIntent alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().operation;
        assertEquals(Alarm.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
        assertEquals(Background_data.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService()); // started once

        shadowOf(app).clearStartedServices();
        // A PHONE_STATE broadcast alone must start the service exactly once more.
        app.sendBroadcast(new Intent("android.intent.action.PHONE_STATE"));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(Background_data.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void theServiceKeepsOneTimerAndEndsItWhenDestroyed() {
        // Timer threads already alive are recorded first, so threads from other tests don't count.
        Set<Thread> before = timers();
        ServiceController<Background_data> service = Robolectric.buildService(Background_data.class).create()
                .startCommand(0, 1).startCommand(0, 2);
        service.destroy();
        // Passes only once no Timer- thread is left that was not alive before, covering any timer
        // either start command created.
        waitFor(() -> before.containsAll(timers()));
    }

    @Test
    public void coinTabsCloseTheirDialogWhenTheReplyFailsOrTheScreenCloses() throws Exception {
        signUp("Dina", "");
        Coins coins = openCoins();
        // With no matching account, the tab must still close its dialog and keep hundredcoins
        // hidden.
        login().edit().putString("userid", "0").commit(); // a user the server doesn't know
        Activity unknown = tab(coins, "Earn Coins");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, unknown.findViewById(R.id.hundredcoins).getVisibility());

        serverDown(true);
        tab(coins, "Earn Coins");
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        serverDown(false);

        // The executor override drops every AsyncTask, so the loading dialog from setup stays up
        // until the activity is torn down.
        ShadowPausedAsyncTask.overrideExecutor(task -> { }); // its reply never comes
        ActivityController<DailyCoin> daily = Robolectric.buildActivity(DailyCoin.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        // Taking the activity through pause, stop and destroy must be enough to dismiss the
        // dialog.
        daily.pause().stop().destroy();
        assertFalse(loading.isShowing());
    }

    /** The reward notifications posted (the service's own foreground one aside). */
    private static List<Notification> rewards(ShadowNotificationManager notes) {
        return notes.getAllNotifications().stream()
                .filter(n -> n.extras.getString(Notification.EXTRA_TITLE, "").startsWith("Daily Rewards")).collect(Collectors.toList());
    }

    private static Set<Thread> timers() {
        // java.util.Timer's default constructor names its thread "Timer-" followed by a number.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.isAlive() && t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    /** Books a service on the booking screen: first make and model, a bike number, km and a time. */
    private static void book() {
        Book_Bike_Service book = inDashboard(Book_Bike_Service.class);
        Spinner make = book.findViewById(R.id.main_list), model = book.findViewById(R.id.sub_list);
        // All 90 of Bela's coins go to the discount and the remaining count reads 0, so waiting on
        // it ensures the coin reply has arrived before booking.
        waitFor(() -> make.getCount() > 1 && text(book, R.id.coin_value).contains("Coin 0"));
        make.setSelection(1);
        waitFor(() -> model.getCount() > 1);
        model.setSelection(1);
        // Here the number is entered in one go with type, not key by key.
        type(book, R.id.txt_pin_entry, "MH12AB1234");
        type(book, R.id.bikekmedit, "1200");
        ((Spinner) book.findViewById(R.id.time)).setSelection(1);
        book.findViewById(R.id.btn_book_services).performClick();
        // A successful booking from this screen opens History.
        waitFor(() -> shadowOf(book).peekNextStartedActivity() != null);
        assertEquals(History.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
    }

    /** Profile's Coins button, then the Coins screen it opens. */
    private static Coins openCoins() {
        Profile profile = inDashboard(Profile.class);
        profile.findViewById(R.id.profile_coins).performClick();
        // The intent Profile started is the one Coins is built from.
        return Robolectric.buildActivity(Coins.class, shadowOf(profile).getNextStartedActivity()).setup().get();
    }

    /** Launches a Coins tab's activity from its intent with Coins as parent, as the TabHost would. */
    private static Activity tab(Coins coins, String label) throws ClassNotFoundException {
        // coins.tabHost is read directly; each spec's tag is "tab" followed by the visible label,
        // for example "tabEarn Coins".
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(coins.tabHost).getSpecByTag("tab" + label));
        Intent intent = spec.getContentAsIntent();
        ActivityController<? extends Activity> child = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        // The parent is set before setup, so it is already in place while the tab activity is
        // created.
        shadowOf(child.get()).setParent(coins);
        return child.setup().get();
    }

    /** Moves the main looper 10 s at a time, past the claim the Timer's (real-time) tick posts, until done. */
    private static void afterTimer(BooleanSupplier done) {
        waitFor(() -> {
            // Each poll moves the main looper forward by 10 seconds, running whatever the Timer
            // thread has posted since the last poll.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            return done.getAsBoolean();
        });
    }

    private static String waitText(Activity activity, int id) {
        waitFor(() -> text(activity, id).length() > 0);
        return text(activity, id);
    }

    /** The first row of the screen's list, once the list has one. */
    private static String row(Activity activity, int id) {
        RecyclerView list = activity.findViewById(R.id.card_recycler_view);
        // Rows appear only after the list's reply arrives and the RecyclerView lays out its first
        // child.
        waitFor(() -> list.getChildCount() > 0);
        return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
    }
}
