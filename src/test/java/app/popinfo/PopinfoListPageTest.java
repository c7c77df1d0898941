/*
 * Exercises the message list page inside a full MainActivity against the test server that
 * SdkTestBase provides. Messages reach the device either through sync, which pulls from the
 * server, or through receive, which delivers a push payload. The page opens with selectPage(4),
 * which is pager position 3. The tests check the order and read colours of the rows and the empty
 * view. They also check pull-to-refresh, push-driven refresh and the unread state:
 * MyApp.informationEnabled and the toolbar badge follow the unread count at launch, on the page,
 * after a message is opened, and half a second after a pause.
 */
package app.popinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Map;

import androidx.lifecycle.Lifecycle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync;
import jp.quavalor.popinfo.sdk.R;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;
import jp.velvoto.android.MyFirebaseMessagingService;
import jp.velvoto.android.ui.popinfo.PopinfoMessageView;
import androidx.fragment.app.Fragment;
import testsupport.SdkTestBase;

public class PopinfoListPageTest extends SdkTestBase {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Test
    public void listsStoredMessagesNewestFirstAndClearsNotifications() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        sync();
        long b = server.addMessage(popinfoId, fields("title", "B"));
        // B arrives only as a push, so it raises a system notification and the test waits until
        // exactly one is active before opening the page.
        receive(server.getPushPayload(b));
        waitFor(() -> notifications().getActiveNotifications().length == 1);
        PopinfoUtils.updateReadFlag(app(), a);

        // Opening the page must set the toolbar title and clear that notification. B, the newer
        // message, comes first and uses the unread colour, while A, marked read above, uses the
        // read colour.
        ListView list = openPage();
        assertEquals("通知", activity.binding.content.toolbar.getTitle().toString());
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        assertEquals("B", title(list, 0));
        assertEquals("A", title(list, 1));
        assertEquals(color(jp.velvoto.android.R.color.popinfo_list_row_unread), rowColor(list, 0));
        assertEquals(color(jp.velvoto.android.R.color.popinfo_list_row_read), rowColor(list, 1));
        assertEquals(View.GONE, list.getEmptyView().getVisibility());

        // Capping the page at CREATED destroys its view, and raising it back to RESUMED builds a
        // new one. The new ListView must be a different object that still shows both stored
        // messages.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag("f3");
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.CREATED).commitNow();
        activity.getSupportFragmentManager().beginTransaction().setMaxLifecycle(page, Lifecycle.State.RESUMED).commitNow();
        ListView again = activity.findViewById(android.R.id.list);
        assertNotSame(list, again);
        assertEquals(2, again.getAdapter().getCount());
    }

    @Test
    public void rowOpensItsMessageAndReadsAsReadBackOnThePage() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        long b = server.addMessage(popinfoId, fields("title", "B"));
        sync();
        PopinfoUtils.updateReadFlag(app(), a);
        ListView list = openPage();
        assertTrue(myApp().informationEnabled);
        shadowOf(list).populateItems();

        // Row 0 is B, the one unread message. Its click must start PopinfoMessageView with the
        // message id as a decimal string in the "id" extra.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopinfoMessageView.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(b), intent.getStringExtra("id"));
        // MainActivity is paused and stopped as it would be behind the message screen, and the
        // message screen is then built from the exact intent the click started.
        controller.pause().stop();
        PopinfoMessageView view = Robolectric.buildActivity(PopinfoMessageView.class, intent).setup().get();
        assertEquals("B", ((TextView) view.findViewById(R.id.popinfo_message_title)).getText().toString());
        view.findViewById(R.id.popinfo_imgbtn_back).performClick();
        // Restarting and resuming the page must pick up the read made on the message screen: the
        // row is recoloured, the unread count is zero and the badge is hidden.
        controller.restart().resume();

        shadowOf(list).populateItems();
        assertEquals(color(jp.velvoto.android.R.color.popinfo_list_row_read), rowColor(list, 0));
        assertEquals(0, PopinfoUtils.getUnreadMessagesCount(app()));
        assertFalse(myApp().informationEnabled);
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void pullSyncsWithTheServerAndAPushRefreshesByItself() {
        String popinfoId = registered();
        ListView list = openPage();
        TextView empty = (TextView) list.getEmptyView();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app().getString(jp.velvoto.android.R.string.notice_list_empty), empty.getText().toString());

        server.addMessage(popinfoId, fields("title", "Pulled"));
        SwipeRefreshLayout swipe = activity.findViewById(jp.velvoto.android.R.id.swipe_layout);
        // The drag runs from y 10 to y 500 in 100 ms, enough to start a refresh. The spinner is
        // off again right after the gesture, but the new row only appears once the fetch
        // completes, hence the wait.
        pull(swipe);
        assertFalse(swipe.isRefreshing());
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, empty.getVisibility());

        long pushed = server.addMessage(popinfoId, fields("title", "Pushed"));
        // No pull is made here: the push alone must add the second row and place it first.
        receive(server.getPushPayload(pushed));
        waitFor(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).populateItems();
        assertEquals("Pushed", title(list, 0));
    }

    @Test
    public void unreadCountSetsTheFlagAndIconAtStartAndOnThePage() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        sync();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The unread message was synced before launch, so the activity must raise the flag and
        // show the badge by itself at start.
        waitFor(() -> myApp().informationEnabled);
        assertEquals(View.VISIBLE, badge().getVisibility());

        PopinfoUtils.updateReadFlag(app(), a);
        // Marking A read changes only storage. Selecting the page is what recounts and clears the
        // flag and the badge.
        activity.selectPage(4);
        assertFalse(myApp().informationEnabled);
        assertEquals(View.GONE, badge().getVisibility());
    }

    @Test
    public void pauseRecordsLevelFourAndRefreshesHalfASecondLaterUnlessThePageIsGone() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        sync();
        openPage();
        assertTrue(myApp().informationEnabled);

        controller.pause();
        assertTrue(myApp().levels.contains(4));
        PopinfoUtils.updateReadFlag(app(), a);
        // Pausing posts a refresh with a 500 ms delay. At 499 ms the flag still reflects the old
        // unread count, and the final 1 ms lets the refresh run and clear it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(myApp().informationEnabled);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(myApp().informationEnabled);
        assertEquals(View.GONE, badge().getVisibility());

        // The page is torn down with the activity before the refresh that this pause posted is
        // due. Idling 500 ms afterwards must then pass without any error.
        controller.resume().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    // ---- helpers

    private ListView openPage() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.selectPage(4);
        return activity.findViewById(android.R.id.list);
    }

    private View badge() {
        return activity.findViewById(jp.velvoto.android.R.id.notification_badge);
    }

    private static MyApp myApp() {
        return (MyApp) app();
    }

    /**
     * Synthesizes a downward drag at x 50 from y 10 to y 500: down, one move 50 ms later and up at
     * 100 ms, all timed from now.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 500, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 500, 0));
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.popinfo_list_title)).getText().toString();
    }

    private static int rowColor(ListView list, int row) {
        return ((ColorDrawable) list.getChildAt(row).getBackground()).getColor();
    }

    private static int color(int id) {
        return app().getColor(id);
    }

    private static void sync() {
        // The callback must answer true, so a failed update stops the test here rather than in a
        // later count check.
        assertTrue(answer(cb -> PopinfoUtilsAsync.updateMessages(app(), cb)));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
