/*
 * Robolectric tests for the Profile screen inside the dashboard: the details it shows from the
 * stored login, the buttons that start activities, and the buttons that place a fragment in
 * profile_container. show() clicks such a button and waits until the container holds a fragment
 * with a view; row() populates a ListView so its children are real rows with their own listeners.
 * One test detaches and reattaches fragments, and also removes them while their requests are held
 * back, to check that a fresh view lists each item once and that a late reply to a removed
 * fragment is handled. The share tests register activities on the shadow package manager so share
 * intents either resolve or fail.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvero.bike.Activity.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /** Clicks a Profile button that shows a fragment and returns the fragment in the container. */
    private static Fragment show(Profile p, int button) {
        p.findViewById(button).performClick();
        // Both the fragment and its view are awaited, since a fragment can sit in the manager
        // before its view exists, and callers read its view straight away.
        waitFor(() -> p.getSupportFragmentManager().findFragmentById(R.id.profile_container) != null
                && p.getSupportFragmentManager().findFragmentById(R.id.profile_container).getView() != null);
        return p.getSupportFragmentManager().findFragmentById(R.id.profile_container);
    }

    @Test
    public void profileShowsStoredDetailsAndEachButtonOpensItsPart() {
        signUp("Asha Rider", "");
        // These details are written to the login preferences before Profile opens, so the screen
        // shows them with their labels.
        login().edit().putString("city", "Pune").putString("address", "12 Ring Road")
                .putString("bikename", "Aldan").putString("bikemodel", "AL-125 Street")
                .putString("bikeno", "MH 12 XY 1").commit();
        Profile p = inDashboard(Profile.class);
        assertEquals("Asha Rider", text(p, R.id.profile_name));
        // The phone comes from the login preferences because signUp chose the number.
        assertEquals("Phone: " + login().getString("phone", ""), text(p, R.id.profile_phone));
        assertEquals("Email: rider@mail.com", text(p, R.id.profile_email));
        assertEquals("City: Pune", text(p, R.id.profile_city));
        assertEquals("Address: 12 Ring Road", text(p, R.id.profile_address));
        assertEquals("Bike: Aldan", text(p, R.id.profile_bikename));
        assertEquals("Model: AL-125 Street", text(p, R.id.profile_bikemodel));
        assertEquals("Bike No: MH 12 XY 1", text(p, R.id.profile_bikeno));
        String code = login().getString("refencecode", "");
        assertFalse(code.isEmpty());
        assertEquals("Referral Code: " + code, text(p, R.id.profile_referralcode));
        ImageView photo = p.findViewById(R.id.profile_photo);
        waitFor(() -> photo.getDrawable() != null);

        // Coins and bookings start their own activities instead of filling the container.
        p.findViewById(R.id.profile_coins).performClick();
        assertEquals(Coins.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());
        p.findViewById(R.id.profile_bookings).performClick();
        assertEquals(My_bikes.class.getName(), shadowOf(p).getNextStartedActivity().getComponent().getClassName());

        // The five buttons pair by index with the fragment class each must put in the container.
        int[] buttons = {R.id.profile_buyusedbike, R.id.profile_bikephotos, R.id.profile_mybuybike,
                R.id.profile_mysalebike, R.id.profile_share};
        Class<?>[] parts = {BuyUsedBike.class, MainActivity.class, MyBuyBike.class, MySaleBike.class, Share.class};
        for (int i = 0; i < buttons.length; i++) {
            Fragment f = show(p, buttons[i]);
            assertEquals(parts[i], f.getClass());
            View v = f.getView();
            // The two parts that load from the server are awaited, so each request finishes before
            // the next click replaces the fragment.
            if (f instanceof BuyUsedBike) waitFor(() -> ((ListView) v.findViewById(R.id.list)).getAdapter() != null);
            if (f instanceof MainActivity) waitFor(() -> ((ViewPager) v.findViewById(R.id.img_pager)).getAdapter() != null);
        }
    }

    /** Taps row i of a list as a person would (the rows carry their own click listeners). */
    private static View row(ListView lv, int i) {
        // Without populateItems the ListView has no children and getChildAt(i) returns null.
        shadowOf(lv).populateItems();
        return lv.getChildAt(i);
    }

    @Test
    public void usedBikeOnSaleOpensItsViewAndBuyRequestSucceedsOnce() {
        signUp("Ravi Buyer", "");
        Profile p = inDashboard(Profile.class);
        ListView lv = show(p, R.id.profile_buyusedbike).getView().findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        // Four bikes are listed, the third named Veltra.
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("Veltra", lv.getAdapter().getItem(2));

        // Row 2 is a bike already sold: tapping it only toasts and starts nothing.
        row(lv, 2).performClick();
        assertEquals("This Bike Already Buy By Another Customer!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());

        row(lv, 0).performClick();
        Intent open = shadowOf(p).getNextStartedActivity();
        assertEquals(SingleBikeView.class.getName(), open.getComponent().getClassName());
        // The captured intent is replayed into a real SingleBikeView, which must show that bike's
        // details with their labels.
        SingleBikeView v = Robolectric.buildActivity(SingleBikeView.class, open).setup().get();
        assertEquals("Bike: Aldan", text(v, R.id.Bikename));
        assertEquals("Bike series: AL-125 Street", text(v, R.id.Bikeseres));
        assertEquals("No: MH 12 AB 4521", text(v, R.id.Bikeno));
        assertEquals("Prize: 48000 Rs", text(v, R.id.bikeprize));
        assertEquals("Market Prize: 56000 Rs", text(v, R.id.marketprize));
        assertEquals("Other Detail: Single owner, 18000 km, new tyres", text(v, R.id.otheretail));
        ViewPager pager = v.findViewById(R.id.img_pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // The strip's first child holds the thumbnails; tapping the one at index 1 moves the pager
        // to item 1.
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) v.findViewById(R.id.ll_alergy_imgs)).getChildAt(0);
        ImageView thumb = thumbs.getChildAt(1).findViewById(R.id.allergy_img);
        waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        assertEquals(1, pager.getCurrentItem());

        v.findViewById(R.id.purchesbtn).performClick();
        // The purchase request is asynchronous, so the test waits until an activity has been
        // started before taking it.
        waitFor(() -> shadowOf(v).peekNextStartedActivity() != null);
        assertEquals(PurchesSuccess.class.getName(), shadowOf(v).getNextStartedActivity().getComponent().getClassName());

        // Toasts are cleared so the wait below sees only a toast from the second request, which is
        // refused and starts nothing.
        ShadowToast.reset();
        v.findViewById(R.id.purchesbtn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You have already requested this bike.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(v).getNextStartedActivity());
    }

    @Test
    public void bikePhotosFillThePagerAndAThumbnailMovesIt() {
        server();
        Profile p = inDashboard(Profile.class);
        View f = show(p, R.id.profile_bikephotos).getView();
        ViewPager pager = f.findViewById(R.id.img_pager);
        waitFor(() -> pager.getAdapter() != null);
        // Five photos give five pages and five thumbnails; tapping thumbnail 3 moves the pager to
        // page 3.
        assertEquals(5, pager.getAdapter().getCount());
        ViewGroup thumbs = (ViewGroup) ((ViewGroup) f.findViewById(R.id.ll_alergy_imgs)).getChildAt(0);
        assertEquals(5, thumbs.getChildCount());
        ImageView thumb = thumbs.getChildAt(3).findViewById(R.id.allergy_img);
        waitFor(() -> thumb.getDrawable() != null);
        thumb.performClick();
        assertEquals(3, pager.getCurrentItem());
    }

    @Test
    public void usedBikesAndPhotosShownAgainListEachOnceAndALeftPartIsLeftAlone() {
        server();
        Profile p = inDashboard(Profile.class);
        Fragment used = show(p, R.id.profile_buyusedbike);
        waitFor(() -> ((ListView) used.getView().findViewById(R.id.list)).getAdapter() != null);
        // Reattaching creates a new view; its list must again hold four rows, not eight, so a
        // reload must not add to rows loaded earlier.
        ListView lv = showAgain(p, used).findViewById(R.id.list);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(4, lv.getAdapter().getCount());
        Fragment photos = show(p, R.id.profile_bikephotos);
        waitFor(() -> ((ViewPager) photos.getView().findViewById(R.id.img_pager)).getAdapter() != null);
        ViewPager pager = showAgain(p, photos).findViewById(R.id.img_pager);
        waitFor(() -> pager.getAdapter() != null);
        // The photo pager likewise keeps five pages after its view is rebuilt.
        assertEquals(5, pager.getAdapter().getCount());

        // parts left before their reply comes: the reply finds them gone
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask jobs are captured instead of run, so both fragments can be removed before any
        // reply is processed.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        p.getSupportFragmentManager().beginTransaction().remove(show(p, R.id.profile_buyusedbike)).commitNow();
        p.getSupportFragmentManager().beginTransaction().remove(show(p, R.id.profile_bikephotos)).commitNow();
        // One held request for each fragment shown.
        assertEquals(2, requests.size());
        // Running the jobs after removal sends their replies to fragments that are no longer
        // there; the test passes if nothing throws while the main looper processes them.
        requests.forEach(Runnable::run);
        ShadowLooper.idleMainLooper();
    }

    /** Takes the part's view away and gives it a new one, as a host may. */
    private static View showAgain(Profile p, Fragment f) {
        // commitNow runs each transaction at once, so the detach has destroyed the old view before
        // the attach builds a new one.
        p.getSupportFragmentManager().beginTransaction().detach(f).commitNow();
        p.getSupportFragmentManager().beginTransaction().attach(f).commitNow();
        return f.getView();
    }

    /**
     * Registers an activity with a SEND filter for the given MIME type; CATEGORY_DEFAULT is needed
     * because implicit intents passed to startActivity only match filters that include it.
     */
    private static void install(ShadowPackageManager pm, String pkg, String cls, String type) throws Exception {
        ComponentName c = new ComponentName(pkg, cls);
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType(type);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(c, filter);
    }

    @Test
    public void shareRowsSendToTheirApps() throws Exception {
        // Four share targets are installed; one accepts any type.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install(pm, "com.whatsapp", "com.whatsapp.ContactPicker", "text/plain");
        install(pm, "com.facebook.katana", "com.facebook.composer.Share", "text/plain");
        install(pm, "com.google.android.gm", "com.google.android.gm.Compose", "*/*");
        install(pm, "com.twitter.android", "com.twitter.android.composer.ComposerActivity", "text/plain");
        Profile p = inDashboard(Profile.class);
        ListView lv = show(p, R.id.profile_share).getView().findViewById(R.id.shareview);
        // Five share rows are listed.
        assertEquals(5, lv.getAdapter().getCount());
        assertEquals("Whatapp", ((TextView) row(lv, 0).findViewById(R.id.row_share_title)).getText().toString());
        String[] sent = new String[5];
        for (int i = 0; i < 5; i++) {
            // performItemClick with the row, its position and id calls the list's item click
            // listener as a tap would.
            lv.performItemClick(row(lv, i), i, i);
            Intent in = shadowOf(p).getNextStartedActivity();
            // Each started intent is reduced to its component class if set, else its package, else
            // its action; the expected array shows two rows targeting a package, two a component,
            // and the last a chooser.
            sent[i] = in.getComponent() != null ? in.getComponent().getClassName() : in.getPackage() != null ? in.getPackage() : in.getAction();
            // The first four rows send text that names Bike Point.
            if (i < 4) assertTrue(in.getStringExtra(Intent.EXTRA_TEXT).contains("Bike Point"));
        }
        assertArrayEquals(new String[]{"com.whatsapp", "com.facebook.katana", "com.google.android.gm.Compose",
                "com.twitter.android.composer.ComposerActivity", Intent.ACTION_CHOOSER}, sent);
    }

    @Test
    public void shareRowsSayWhenTheirAppIsMissing() {
        // No share targets are installed in this test.
        Profile p = inDashboard(Profile.class);
        ListView lv = show(p, R.id.profile_share).getView().findViewById(R.id.shareview);
        // Row 1 toasts its not-installed message yet still starts an intent with no package; with
        // activity checking off, Robolectric records it without checking that anything can handle
        // it.
        lv.performItemClick(row(lv, 1), 1, 1);
        assertEquals("Facebook Not Install On this Device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity().getPackage());
        // From here starting an intent nothing can handle throws ActivityNotFoundException, so
        // rows 0 and 3 end in their toasts and no intent is recorded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        lv.performItemClick(row(lv, 0), 0, 0);
        assertEquals("Whatsapp have not been installed.", ShadowToast.getTextOfLatestToast());
        lv.performItemClick(row(lv, 3), 3, 3);
        assertEquals("Twitter is not installed on this device", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void offlineUsedBikesAndPhotosSayNoConnectionAndLoadNothing() {
        // Connectivity is off before the server starts and before Profile opens, so neither part
        // sends a request.
        offline(true);
        server();
        Profile p = inDashboard(Profile.class);
        ListView lv = show(p, R.id.profile_buyusedbike).getView().findViewById(R.id.list);
        assertEquals("No Internet & Wifi Connection Found On this Device!", ShadowToast.getTextOfLatestToast());
        // Clearing toasts makes the next assertion prove that the photos part showed its own
        // toast.
        ShadowToast.reset();
        View photos = show(p, R.id.profile_bikephotos).getView();
        assertEquals("No Internet & Wifi Connection Found On this Device!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no "loading Bikes..." request started
        assertEquals(View.GONE, photos.findViewById(R.id.progressbar).getVisibility());
        // The used-bike list never receives an adapter.
        assertNull(lv.getAdapter());
    }
}
