/*
 * Covers the service-booking screen, the add-bike screen and the two booking lists, reached
 * through TestSupport's inDashboard or the intents these screens start. Accounts are created with
 * signUp, sometimes chained through referral codes so a user holds coins. serverDown and offline
 * then take away the server or the network. Make and series lists come from the server, so a
 * screen is used only after loaded sees all five makes. Many checks read the login preferences,
 * where a booking stores the bike it was made for.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvero.bike.Activity.Ad_bike;
import com.alvero.bike.Activity.Book_Bike_Service;
import com.alvero.bike.Activity.History;
import com.alvero.bike.Activity.My_bikes;
import com.alvero.bike.Activity.Profile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Booking a service, adding bikes, and the booking history. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
    /** A test that takes the server away gives it back, even when it fails. */
    @After
    public void serverBack() {
        serverDown(false);
    }

    @Test
    public void bookingPostsStoresTheBikeAndHistoryShowsItPending() {
        signUp("Xavi", "");
        // Asha joins with Xavi's referral code, and Bea below joins with Asha's. Each signUp reads
        // the code of whoever was the current user just before it.
        String phone = signUp("Asha", login().getString("refencecode", "")), id = login().getString("userid", "");
        signUp("Bea", login().getString("refencecode", "")); // Asha now has 90 + 50 coins
        login().edit().putString("userid", id).putString("phone", phone).commit(); // Asha is back
        Book_Bike_Service b = loaded(inDashboard(Book_Bike_Service.class));
        Spinner makes = b.findViewById(R.id.main_list);
        assertEquals("Corvo", makes.getItemAtPosition(2));
        // With 140 coins the discount is 100, leaving 40; the second booking below then uses those
        // 40 and leaves 0.
        assertEquals("Reward discount is 100 & your reaming Coin 40", coins(b));

        // Make 2 is Corvo; series position 2 is the one later stored as "CV-125 Sport".
        choose(b, 2, 2);
        // Series position 0 is a prompt that names the chosen make.
        assertEquals("Select Corvo Model", ((Spinner) b.findViewById(R.id.sub_list)).getItemAtPosition(0));
        b.findViewById(R.id.servicetypetext).performClick();
        ListView types = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // populateItems makes the shadow create the rows, so getChildAt can reach the five service
        // types.
        shadowOf(types).populateItems();
        assertEquals(5, types.getChildCount());
        assertEquals("₹ 80", text(types.getChildAt(3), R.id.charge));
        // Row 3 (₹ 80) is chosen by clicking its inner layout, and its name is copied into the
        // form's servicetypetext.
        types.getChildAt(3).findViewById(R.id.servicechargerelative).performClick();
        assertEquals("Washing", text(b.getWindow().getDecorView(), R.id.servicetypetext));
        // The number is typed without spaces but is expected back grouped as "KA 05 MX 4321", both
        // in preferences and in History.
        keys(b, "KA05MX4321");
        type(b, R.id.bikekmedit, "1200");
        ((Spinner) b.findViewById(R.id.time)).setSelection(8);
        b.findViewById(R.id.btn_book_services).performClick();
        // The stored bikeno preference signals that the booking reply has arrived.
        waitFor(() -> "KA 05 MX 4321".equals(login().getString("bikeno", "")));
        assertEquals("Corvo", login().getString("bikename", ""));
        assertEquals("CV-125 Sport", login().getString("bikemodel", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your service is booked."));

        View row = firstRow(Robolectric.buildActivity(History.class, started(History.class)).setup().get());
        assertEquals("KA 05 MX 4321", text(row, R.id.bikeno));
        assertEquals("KM 1200", text(row, R.id.bikekm));
        assertEquals("Washing", text(row, R.id.detail));
        assertEquals("Pending", text(row, R.id.status));
        // A Pending booking gets this exact background colour on its status panel.
        assertEquals(0xff808080, ((ColorDrawable) row.findViewById(R.id.statuspanal).getBackground()).getColor());
        assertTrue(text(row, R.id.datetime).endsWith("04-05 PM"));

        Profile profile = inDashboard(Profile.class);
        profile.findViewById(R.id.profile_bookings).performClick();
        row = firstRow(Robolectric.buildActivity(My_bikes.class, started(My_bikes.class)).setup().get());
        assertEquals("CV-125 Sport", text(row, R.id.bikemodel));
        assertEquals("Pending", text(row, R.id.status));
        Book_Bike_Service again = loaded(inDashboard(Book_Bike_Service.class)); // the stored bike, 100 coins spent
        // The series spinner is filled again and set to the stored model asynchronously, so the
        // check waits for it.
        waitFor(() -> "CV-125 Sport".equals(((Spinner) again.findViewById(R.id.sub_list)).getSelectedItem()));
        assertEquals("KA 05 MX 4321", text(again.getWindow().getDecorView(), R.id.txt_pin_entry));
        assertEquals("Reward discount is 40 & your reaming Coin 0", coins(again));
    }

    @Test
    public void addedBikesAreListedAndChosenInBookingAndANumberIsAddedOnce() throws Exception {
        signUp("Ravi", "");
        Book_Bike_Service b = loaded(inDashboard(Book_Bike_Service.class));
        b.findViewById(R.id.ll_new).performClick();
        // Ad_bike has the same main_list spinner, so loaded works for it as well.
        Ad_bike ad = loaded(Robolectric.buildActivity(Ad_bike.class, started(Ad_bike.class)).setup().get());
        addBike(ad, 1, 1, "MH12AB1234");
        assertEquals("Bike MH 12 AB 1234 added.", ShadowToast.getTextOfLatestToast());
        // After a successful add, the number field is emptied.
        assertEquals("", text(ad.getWindow().getDecorView(), R.id.txt_pin_entry));
        addBike(ad, 3, 2, "DL03CZ7788");
        // A different make and series with the same number is still refused, so the duplicate
        // check looks at the number.
        addBike(ad, 2, 1, "MH12AB1234");
        assertEquals("Bike MH 12 AB 1234 is already in your bikes.", ShadowToast.getTextOfLatestToast());
        serverDown(true); // a failed request is not taken for the last reply
        // The toast count is taken before the click, so any toast shown for the failed request
        // would raise it.
        int toasts = ShadowToast.shownToastCount();
        ad.findViewById(R.id.btn_book_services).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(toasts, ShadowToast.shownToastCount());
        // On a failed request the number stays in the field, unlike after a successful add.
        assertEquals("MH 12 AB 1234", text(ad.getWindow().getDecorView(), R.id.txt_pin_entry));
        serverDown(false);

        b = loaded(inDashboard(Book_Bike_Service.class));
        // change_bike is shown once the user has at least one bike.
        assertEquals(View.VISIBLE, b.findViewById(R.id.change_bike).getVisibility());
        // SwipeRefreshLayout keeps its listener in a private field, so the test reads it by
        // reflection and calls onRefresh directly to simulate a pull.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(b.findViewById(R.id.swipe))).onRefresh();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(5, ((Spinner) b.findViewById(R.id.main_list)).getCount()); // each make once
        b.findViewById(R.id.change_bike).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.bike_list);
        shadowOf(list).populateItems();
        // The duplicate was never added, so only the first and second distinct bikes are listed.
        assertEquals(2, list.getChildCount());
        assertEquals("DL 03 CZ 7788", text(list.getChildAt(1), R.id.bikeno));
        // Picking a row sets make, series and number from that bike and dismisses the dialog.
        shadowOf(list).performItemClick(1);
        Spinner series = b.findViewById(R.id.sub_list);
        waitFor(() -> "VT-160 Disc".equals(series.getSelectedItem()));
        assertEquals("Veltra", ((Spinner) b.findViewById(R.id.main_list)).getSelectedItem());
        assertEquals("DL 03 CZ 7788", text(b.getWindow().getDecorView(), R.id.txt_pin_entry));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFormRefusesWhatIsMissingAndWorksOnlyOnline() {
        signUp("Mira", "");
        Book_Bike_Service b = loaded(inDashboard(Book_Bike_Service.class));
        // A user who joined without a referral code has no coins.
        assertEquals("Reward discount is 0 & your reaming Coin 0", coins(b));
        // The three "Required All " refusals cover an empty form, a make without a series, and a
        // series without a bike number.
        refused(b, "Required All ");
        // choose with series 0 leaves the series on its prompt, which still counts as missing.
        choose(b, 1, 0);
        refused(b, "Required All ");
        ((Spinner) b.findViewById(R.id.sub_list)).setSelection(1);
        refused(b, "Required All ");
        keys(b, "GJ01AA0001");
        type(b, R.id.bikekmedit, "");
        // Once the make, series and number are set, the message changes, here for the empty km
        // field.
        refused(b, "All filed required !");
        type(b, R.id.bikekmedit, "300");
        ((Spinner) b.findViewById(R.id.time)).setSelection(0);
        refused(b, "All filed required !");
        ((Spinner) b.findViewById(R.id.time)).setSelection(3);
        // Every field is valid now, so the connection is checked only after the form passes.
        offline(true);
        refused(b, "No Internet & Wifi Connection Found On this Device!");
    }

    @Test
    public void historyScreensSayWhenThereIsNoBookingOrNoInternet() {
        signUp("Noor", "");
        History history = Robolectric.buildActivity(History.class).setup().get();
        // The no-booking message appears only after the server replies, hence the polling.
        waitFor(() -> history.findViewById(R.id.txtnobooking).getVisibility() == View.VISIBLE);
        My_bikes mine = Robolectric.buildActivity(My_bikes.class).setup().get();
        waitFor(() -> mine.findViewById(R.id.txtnobooking).getVisibility() == View.VISIBLE);
        offline(true);
        My_bikes off = Robolectric.buildActivity(My_bikes.class).setup().get();
        // Offline, My_bikes is checked right after setup without waiting and shows only the
        // no-internet message.
        assertEquals(View.VISIBLE, off.findViewById(R.id.txtnointernet).getVisibility());
        assertEquals(View.GONE, off.findViewById(R.id.txtnobooking).getVisibility());
    }

    @Test
    public void offlineTheBikeNumberIsGroupedWhileTypedAndErasedAndNothingIsBooked() {
        offline(true);
        Book_Bike_Service book = inDashboard(Book_Bike_Service.class);
        // Offline with an empty form, the booking screen still reports missing fields, because it
        // validates the form before the connection.
        refused(book, "Required All ");
        Ad_bike add = Robolectric.buildActivity(Ad_bike.class).setup().get();
        // Ad_bike checks the connection first and reports it even with nothing filled in.
        refused(add, "No Internet & Wifi Connection Found On this Device!");
        for (Activity a : new Activity[] {book, add}) {
            EditText pin = keys(a, "KA05MX4321");
            assertEquals("KA 05 MX 4321", pin.getText().toString());
            // Five deletions from "KA 05 MX 4321" leave "KA 05 M", six characters shorter. The
            // space left dangling after the fourth deletion is dropped as well.
            for (int i = 0; i < 5; i++) {
                pin.getText().delete(pin.length() - 1, pin.length());
            }
            assertEquals("KA 05 M", pin.getText().toString());
            keys(a, "X9");
            // Typing again adds the separator back before the next group.
            assertEquals("KA 05 MX 9", pin.getText().toString());
        }
    }

    @Test
    public void withNoServerTheBookingScreensCloseTheirDialogs() {
        signUp("Omar", "");
        // Dialogs shown during signUp are cleared, so only the two screens opened below are
        // counted.
        ShadowDialog.reset();
        serverDown(true);
        inDashboard(Book_Bike_Service.class);
        Robolectric.buildActivity(Ad_bike.class).setup();
        // Even with every request failing, each dialog those screens showed must end up closed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing()));
    }

    private static <T extends Activity> T loaded(T a) {
        // Five entries is the full make list, so reaching it means the make request has been
        // answered.
        waitFor(() -> ((Spinner) a.findViewById(R.id.main_list)).getCount() == 5);
        return a;
    }

    /** Picks a make, waits for its series, then picks a series. */
    private static void choose(Activity a, int make, int series) {
        ((Spinner) a.findViewById(R.id.main_list)).setSelection(make);
        Spinner sub = a.findViewById(R.id.sub_list);
        // More than one entry means series beyond the prompt have arrived for the chosen make.
        waitFor(() -> sub.getCount() > 1);
        sub.setSelection(series);
    }

    private static void addBike(Ad_bike ad, int make, int series, String number) {
        choose(ad, make, series);
        keys(ad, number);
        // Waiting for the count to grow catches a new toast even when its text matches the
        // previous one.
        int toasts = ShadowToast.shownToastCount();
        ad.findViewById(R.id.btn_book_services).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    private static String coins(Activity a) {
        TextView t = a.findViewById(R.id.coin_value);
        // The coin line is filled only after the server replies.
        waitFor(() -> t.length() > 0);
        return t.getText().toString();
    }

    private static void refused(Activity a, String why) {
        // There is no wait here, so each refusal must show its toast during the click itself.
        a.findViewById(R.id.btn_book_services).performClick();
        assertEquals(why, ShadowToast.getTextOfLatestToast());
    }

    /** Types into the bike-number field one key at a time. */
    private static EditText keys(Activity a, String keys) {
        EditText pin = a.findViewById(R.id.txt_pin_entry);
        for (char c : keys.toCharArray()) {
            // Appending one character at a time lets the number field regroup after every key, as
            // typing would.
            pin.append(String.valueOf(c));
        }
        return pin;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The intent of the last activity started for cls. */
    private static Intent started(Class<?> cls) {
        Intent found = null;
        // Every queued intent is drained from the application; the last one for cls wins, and
        // intents without a component are skipped.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        assertNotNull(found);
        return found;
    }

    private static View firstRow(Activity a) {
        ListView lv = a.findViewById(R.id.mainlist_history);
        // The adapter is set once the list reply arrives, and only then can rows be populated.
        waitFor(() -> lv.getAdapter() != null);
        shadowOf(lv).populateItems();
        return lv.getChildAt(0);
    }

}
