/*
 * Robolectric tests for the dashboard's five tabs and for the Home screen shown inside the home
 * tab's activity group. openHome rebuilds that hosting chain by hand: it starts Dasboard, takes
 * the intent the home tab would launch, builds TabGroupHomeActivity with the dashboard as its
 * parent, and finds the Home activity through the group's content view. Tests then click Home's
 * tiles, buttons and floating menu and check which activity the group now shows, which tab is
 * current or which intent was started. Every Home opened is recorded, and the After method calls
 * onDestroy on each one once the test ends.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.login;
import static com.alvero.bike.TestSupport.offline;
import static com.alvero.bike.TestSupport.server;
import static com.alvero.bike.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.alvero.bike.Activity.*;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import standin.DealerServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLocalActivityManager.class)
public class HomeTest {
    /**
     * Set by openHome or directly by a test; one test reads it to check which tab a Home button
     * selected.
     */
    private Dasboard dasboard;
    /**
     * The group activity built by openHome; shown() looks inside its content view.
     */
    private TabGroupHomeActivity group;
    /**
     * Each Home returned by openHome, kept for the After method.
     */
    private final List<Activity> homes = new ArrayList<>();

    @After
    public void stopTimers() {
        for (Activity home : homes) {
            // Reflection is needed because Activity.onDestroy is protected.
            ReflectionHelpers.callInstanceMethod(home, "onDestroy");
        }
    }

    /** Dasboard, then its Home tab as the TabHost starts it; returns the Home the group shows. */
    private Home openHome() {
        server();
        dasboard = Robolectric.buildActivity(Dasboard.class).setup().get();
        // The tab spec's own content intent is used, so the group gets exactly the intent and
        // extras the dashboard gave that tab.
        Intent tab = shadowOf(shadowOf(dasboard.getTabHost()).getSpecByTag("tabHome")).getContentAsIntent();
        ActivityController<TabGroupHomeActivity> group = Robolectric.buildActivity(TabGroupHomeActivity.class, tab);
        // The parent is set on the not yet created activity, before setup runs its lifecycle, so
        // getParent already returns the dashboard during onCreate.
        shadowOf(group.get()).setParent(dasboard);
        this.group = group.setup().get();
        Home home = (Home) shown();
        // Glide's jobs outlive a test: one left running would hold up every later load of that picture
        waitFor(() -> home.findViewById(R.id.profilebar).getVisibility() == View.GONE);
        homes.add(home);
        return home;
    }

    /** The activity whose window the group shows (a child window's views are not found through the group). */
    private Activity shown() {
        // The group's content frame holds the child window's view as its first child; searching
        // that view for android.R.id.content reaches the child's own content frame, whose context
        // is the child activity.
        View child = ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
        return (Activity) child.findViewById(android.R.id.content).getContext();
    }

    @Test
    public void dashboardShowsFiveTabsAndHomeInItsGroup() {
        server();
        dasboard = Robolectric.buildActivity(Dasboard.class).setup().get();
        TabHost host = dasboard.getTabHost();
        // Tags are "tab" plus the label, as in tabHome or tabProfile, and the three arrays pair by
        // index.
        String[] labels = {"Home", "Notifications", "Booking", "Gallery", "Profile"};
        int[] icons = {R.drawable.tab_home, R.drawable.tab_notifi, R.drawable.tab_booking, R.drawable.tab_gallery, R.drawable.tab_profile};
        Class<?>[] screens = {TabGroupHomeActivity.class, Message.class, Book_Bike_Service.class, Gallery.class, Profile.class};
        for (int i = 0; i < 5; i++) {
            TabHost.TabSpec spec = shadowOf(host).getSpecByTag("tab" + labels[i]);
            View tab = shadowOf(spec).getIndicatorAsView();
            assertEquals(labels[i], ((TextView) tab.findViewById(R.id.tab_title)).getText().toString());
            // getCreatedFromResId tells which drawable resource the indicator icon was inflated
            // from.
            assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.tab_icon)).getDrawable()).getCreatedFromResId());
            Intent intent = shadowOf(spec).getContentAsIntent();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
        }
        Home home = openHome();
        assertNotNull(home.findViewById(R.id.pager));
        // Home runs with the group, not the dashboard, as its parent.
        assertSame(group, home.getParent());
    }

    @Test
    public void homeShowsUserAndOffersThatAdvanceEveryFiveSeconds() {
        // A fresh phone number keeps the account new for this test.
        String name = "Asha " + TestSupport.newPhone();
        TestSupport.signUp(name, "");
        // Remembered so a dialog appearing later, such as an update prompt, would no longer be the
        // latest one.
        Dialog signedUp = ShadowDialog.getLatestDialog();
        Home home = openHome();
        assertEquals(name, ((TextView) home.findViewById(R.id.textname)).getText().toString());
        ImageView photo = home.findViewById(R.id.profileimg2);
        assertNotNull(photo.getDrawable());
        ViewPager pager = home.findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Monsoon check-up", heading(pager.getChildAt(0)));
        assertEquals("Free wash with full service", heading(pager.getChildAt(1)));
        // The first advance happens on its own; after setting item 2 by hand the next tick wraps
        // to 0, so the pager runs 0, 1, 2, 0.
        waitFor(() -> pager.getCurrentItem() == 1);
        pager.setCurrentItem(2);
        waitFor(() -> pager.getCurrentItem() == 0);
        assertSame(signedUp, ShadowDialog.getLatestDialog()); // the stand-in's 3.3 is no newer version

        // Tapping an offer page makes the group show the Offer screen in place of Home.
        pager.getChildAt(0).performClick();
        assertTrue(shown() instanceof Offer);
    }

    private static String heading(View page) {
        return ((TextView) page.findViewById(R.id.page_offer_heading)).getText().toString();
    }

    @Test
    public void newerAppVersionAsksForTheUpdate() throws Exception {
        // The server's stub files are copied to a temporary directory so the catalogue can be
        // edited without changing the shared files. Files.walk lists a directory before its
        // contents, and copying a directory creates an empty one, so each subdirectory exists
        // before its files arrive; the root is skipped because the temporary directory already
        // exists.
        Path dir = Files.createTempDirectory("standin");
        Path stubs = Path.of("stubs", "server");
        try (Stream<Path> files = Files.walk(stubs)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                if (!f.equals(stubs)) Files.copy(f, dir.resolve(stubs.relativize(f).toString()));
            }
        }
        Path catalogue = dir.resolve("catalogue.json");
        // Only the app_version value changes, from 3.3 to 3.4; the replacement needs that exact
        // text and spacing, otherwise the file stays as it was and no update dialog would appear.
        Files.writeString(catalogue, Files.readString(catalogue).replace("\"app_version\": \"3.3\"", "\"app_version\": \"3.4\""));
        // server() runs in any case, since Java evaluates the default argument before the call;
        // its port is used only when the property is unset. The saved value is restored in the
        // finally block.
        String before = System.getProperty("bike.server", "http://127.0.0.1:" + server().port());
        DealerServer newer = DealerServer.start(0, dir);
        // From here the app talks to the second server, which serves the edited catalogue.
        System.setProperty("bike.server", "http://127.0.0.1:" + newer.port());
        try {
            Home home = openHome();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            // The prompt must not be cancelable, so it cannot be dismissed without choosing the
            // update.
            assertFalse(shadowOf(dialog).isCancelable());
            assertTrue(shadowOf(dialog).getMessage().toString().contains("new version"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idling the main looper lets the dismissal and the started activity be processed
            // before they are checked.
            ShadowLooper.idleMainLooper();
            assertFalse(dialog.isShowing());
            // The positive button opens the store page for this application's package.
            Intent store = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("market://details?id=com.alvero.bike", store.getDataString());
        } finally {
            System.setProperty("bike.server", before);
            newer.stop();
        }
    }

    @Test
    public void homeTilesButtonsAndFabMenuOpenTheirScreens() {
        TestSupport.signUp("Ravi", "");
        Home home = openHome();
        // History replaces Home inside the group.
        home.findViewById(R.id.bookhistory).performClick();
        assertTrue(shown() instanceof History);
        home.findViewById(R.id.bookin).performClick();
        // The booking tile switches the dashboard to tab index 2, Booking.
        assertEquals(2, dasboard.getTabHost().getCurrentTab());
        home.findViewById(R.id.feedback).performClick();
        // Feedback starts as a separate activity, outside the group.
        assertEquals(Feadback.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        View fab1 = home.findViewById(R.id.fab1), fab2 = home.findViewById(R.id.fab2), fab3 = home.findViewById(R.id.fab3);
        assertNull(fab1.getAnimation()); // hidden until the menu opens
        home.findViewById(R.id.fab).performClick();
        // Opening the menu animates the three small buttons and makes each clickable.
        assertNotNull(fab1.getAnimation());
        assertTrue(fab1.isClickable() && fab2.isClickable() && fab3.isClickable());
        fab1.performClick();
        assertEquals(Feadback.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        fab2.performClick();
        assertEquals(Tips.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        fab3.performClick();
        // The share button wraps its SEND intent in a chooser, so the inner intent is read from
        // EXTRA_INTENT; its text must carry the stored referral code followed by a space.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String code = login().getString("refencecode", "");
        assertFalse(code.isEmpty());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("referral code " + code + " "));
        // A second tap on the main button closes the menu, leaving none of the three clickable.
        home.findViewById(R.id.fab).performClick();
        assertFalse(fab1.isClickable() || fab2.isClickable() || fab3.isClickable());
    }

    @Test
    public void offerTileListsTheOffersAndKeepsTheLastOne() {
        Home home = openHome();
        home.findViewById(R.id.off).performClick();
        Offer offer = (Offer) shown();
        ListView list = offer.findViewById(R.id.mainlist_history);
        waitFor(() -> list.getAdapter() != null);
        // populateItems creates the visible rows as children without a real layout pass, so
        // getChildAt returns them.
        shadowOf(list).populateItems();
        assertEquals(3, list.getChildCount());
        View last = list.getChildAt(2);
        assertEquals("Chain kit 10% off", ((TextView) last.findViewById(R.id.row_offer_heading)).getText().toString());
        assertEquals("20-06-2025", ((TextView) last.findViewById(R.id.row_offer_date)).getText().toString());
        // Opening Offer leaves the last listed offer as JSON under last_offer in the login
        // preferences; read back with Gson, it must be the third row, id 3.
        Offer_bean kept = new Gson().fromJson(login().getString("last_offer", null), Offer_bean.class);
        assertEquals("3", kept.getId());
        assertEquals("Chain kit 10% off", kept.getHeading());
    }

    @Test
    public void offlineHomeLoadsNoOffersAndOfferSaysSo() {
        // Offline before Home opens: no offers are loaded, the pager gets no adapter and the
        // progress view is hidden.
        offline(true);
        Home home = openHome();
        ViewPager pager = home.findViewById(R.id.pager);
        assertNull(pager.getAdapter());
        assertEquals(View.GONE, home.findViewById(R.id.prog).getVisibility());
        home.findViewById(R.id.off).performClick();
        // Offer, opened offline, shows its no-internet label and the usual toast.
        Offer offer = (Offer) shown();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.txtnointernet).getVisibility());
        assertEquals("No Internet & Wifi Connection Found On this Device!", ShadowToast.getTextOfLatestToast());
    }
}
