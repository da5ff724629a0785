/*
 * Robolectric tests for the message list, gallery, feedback and tips screens, run against the test
 * server that TestSupport sets up. Each test prepares an account or the server first, then opens
 * the screen either inside the dashboard or directly through Robolectric. Each test waits for the
 * asynchronous load to attach an adapter before reading rows, toasts, dialogs or the intents the
 * screen starts. The two private helpers turn an adapter position into a rendered row: one for a
 * ListView and one for a RecyclerView. Offline cases switch connectivity off before the screen
 * opens, so the screen's load path sees it from the start.
 */
package com.alvero.bike;

import static com.alvero.bike.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alvero.bike.Activity.Feadback;
import com.alvero.bike.Activity.FullScreenViewActivity;
import com.alvero.bike.Activity.Gallery;
import com.alvero.bike.Activity.Message;
import com.alvero.bike.Activity.Tips;
import com.alvero.bike.JsonHandler.HttpHandlerPost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Asks the adapter for row i with no convert view, so it works whether or not the ListView has
     * laid out children, and returns the text of the TextView with the given id; an id missing
     * from the row fails with a NullPointerException.
     */
    private static String row(ListView list, int i, int id) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    private static View holder(RecyclerView list, int i) {
        // Without a measure and layout pass the RecyclerView has created no holders, and
        // findViewHolderForAdapterPosition returns null for every position; position i must also
        // fit within this 1080 by 1920 area.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    @Test
    public void messagesLoadAndSwipeRefreshShowsANewOne() {
        signUp("Mira", "");
        Message message = inDashboard(Message.class);
        ListView list = message.findViewById(R.id.message_list);
        // The adapter is set only once the reply arrives, so reading the count before this wait
        // would hit a null adapter.
        waitFor(() -> list.getAdapter() != null);
        // A freshly signed-up account holds just the welcome message.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(row(list, 0, R.id.message).startsWith("Welcome Mira!"));

        // The daily reward the background service claims leaves a message.
        HashMap<String, String> form = new HashMap<>();
        // The claim is posted straight over HTTP for the user id stored in the login preferences,
        // and must report success before the refresh can show its message.
        form.put("userid", login().getString("userid", ""));
        assertTrue(new HttpHandlerPost().makeWebServiceCall("http://bikeservice.example/api/coinupdate.php", 2, form)
                .contains("\"success\":1"));
        // The swipe-refresh callback is called directly rather than through a gesture, and the
        // looper is then advanced five seconds so any delayed work the refresh posted has run.
        message.onRefresh();
        shadowOf(message.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Newest first: the reward message sits above the welcome message.
        assertTrue(row(list, 0, R.id.message).startsWith("Daily reward"));
        assertTrue(row(list, 1, R.id.message).startsWith("Welcome Mira!"));
    }

    @Test
    public void messagesOfflineOrRefusedShowTheirNotices() {
        server(); // no one is logged in: the server finds no messages for the request
        // Connectivity is off before the screen opens, so it only toasts: no progress dialog
        // appears and the no-message label stays hidden.
        offline(true);
        Message away = inDashboard(Message.class);
        assertEquals("No Internet & Wifi Connection Found On this Device!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(View.GONE, away.findViewById(R.id.txtnomessage).getVisibility());
        offline(false);
        // Back online, a second Message instance makes the request; the empty reply shows the
        // label and leaves the list without an adapter.
        Message message = inDashboard(Message.class);
        waitFor(() -> message.findViewById(R.id.txtnomessage).getVisibility() == View.VISIBLE);
        assertNull(((ListView) message.findViewById(R.id.message_list)).getAdapter());
    }

    @Test
    public void galleryTapOpensThatPictureFullScreen() {
        server();
        Gallery gallery = inDashboard(Gallery.class);
        GridView grid = gallery.findViewById(R.id.gallery);
        // Both the adapter and at least one laid-out child are needed, since the next lines read
        // the first child's image view.
        waitFor(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        assertEquals(6, grid.getAdapter().getCount());
        ImageView first = grid.getChildAt(0).findViewById(R.id.imgstyle);
        waitFor(() -> first.getDrawable() != null);

        // The tapped position travels to the full-screen activity as the string extra "2", not as
        // an int.
        shadowOf(grid).performItemClick(2);
        Intent next = shadowOf(gallery).getNextStartedActivity();
        assertEquals(FullScreenViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("position"));

        // The captured intent is replayed into a real FullScreenViewActivity, which must open its
        // pager at the same index and hold all six pictures.
        FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class, next).setup().get();
        ViewPager pager = full.findViewById(R.id.img_pager);
        waitFor(() -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
        assertEquals(6, pager.getAdapter().getCount());
    }

    @Test
    public void feedbackPostedAppearsFirstAndEmptyCommentIsRefused() {
        signUp("Ravi", "");
        Feadback screen = Robolectric.buildActivity(Feadback.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.commmentlistvieww);
        waitFor(() -> list.getAdapter() != null);
        // The row count is kept so the two posts below can be checked as exactly two additions.
        int before = list.getAdapter().getItemCount();

        // The latest dialog, possibly null, is remembered; an empty comment must only toast, so
        // the latest dialog afterwards is the same object.
        Dialog shown = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please Fill Your Experience", ShadowToast.getTextOfLatestToast());
        assertSame(shown, ShadowDialog.getLatestDialog());

        // Each pass sets four stars and a comment and submits, then waits until the list holds a
        // different adapter object, so the next pass starts only after the previous post has come
        // back.
        for (String comment : new String[]{"Quick service", "Friendly staff"}) {
            ((RatingBar) screen.findViewById(R.id.ratingBar)).setRating(4);
            type(screen, R.id.et_comment, comment);
            RecyclerView.Adapter<?> old = list.getAdapter();
            screen.findViewById(R.id.submit).performClick();
            waitFor(() -> list.getAdapter() != old);
        }
        // With two posts the later one, "Friendly staff", is at position 0 and "Quick service" at
        // 1, so the list is newest first; the comment field is cleared after posting.
        assertEquals(before + 2, list.getAdapter().getItemCount());
        View top = holder(list, 0);
        assertEquals("Friendly staff", ((TextView) top.findViewById(R.id.row_feedback_comment)).getText().toString());
        assertEquals("Ravi", ((TextView) top.findViewById(R.id.row_feedback_name)).getText().toString());
        assertEquals(4f, ((RatingBar) top.findViewById(R.id.row_feedback_rating)).getRating(), 0);
        assertEquals("Quick service", ((TextView) holder(list, 1).findViewById(R.id.row_feedback_comment)).getText().toString());
        assertEquals("", ((TextView) screen.findViewById(R.id.et_comment)).getText().toString());
    }

    @Test
    public void feedbackBlankCommentGetsTheServersRefusalAndOfflineNothingIsSent() {
        server();
        Feadback screen = Robolectric.buildActivity(Feadback.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.commmentlistvieww);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // Three spaces get past the screen's own empty check, so the request is sent and the
        // server's refusal arrives as a toast, while the adapter object stays the same.
        type(screen, R.id.et_comment, "   ");
        screen.findViewById(R.id.submit).performClick();
        waitFor(() -> "Please write about your experience.".equals(ShadowToast.getTextOfLatestToast()));
        assertSame(shown, list.getAdapter());

        // Offline, the submit stops before any request: a toast and no new dialog.
        offline(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(screen, R.id.et_comment, "Great");
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please Connect to Internet", ShadowToast.getTextOfLatestToast());
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tipTapOpensItsLink() {
        server();
        Tips tips = Robolectric.buildActivity(Tips.class).setup().get();
        RecyclerView list = tips.findViewById(R.id.commmentlistvieww);
        waitFor(() -> list.getAdapter() != null);
        // The server's tips list holds five entries.
        assertEquals(5, list.getAdapter().getItemCount());
        View second = holder(list, 1);
        assertEquals("Keep the chain clean and oiled", ((TextView) second.findViewById(R.id.row_tip_title)).getText().toString());
        // Tapping a row starts an ACTION_VIEW intent whose URL is the bike.server system property
        // plus the tip's path, so the check follows whichever port the server runs on.
        second.performClick();
        Intent view = shadowOf(tips).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(System.getProperty("bike.server") + "/tips/2", view.getDataString());
    }
}
