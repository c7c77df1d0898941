/*
 * Tests how stored push messages travel from the test server into the app: push payloads sent
 * through receive, syncs, the store's read, filter and visibility rules, notifications, the popup,
 * the message and list screens, and icon downloads. Each test gets its device id from registered()
 * and adds messages on the server, which returns their ids. Screens are built with Robolectric
 * from the intent the previous step started, so each check follows the order the app itself takes.
 * Message requests are made to fail with failRequests, and the @After hook clears those failures
 * so one test's failures never reach the next.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.velvoto.android.MyApp;
import jp.velvoto.android.MyFirebaseMessagingService;
import jp.velvoto.android.ui.popinfo.PopinfoMessageView;
import testsupport.AppTestBase;

public class PushMessagesTest extends AppTestBase {
    @After
    public void clearServerFailures() {
        // Failures set inside a test would otherwise stay on the shared server and break later
        // tests' syncs.
        server.clearFailures();
    }

    @Test
    public void pushStoresNotifiesTellsAppAndOpensPopup() {
        long id = server.addMessage(registered(), fields("title", "Sale", "content", "Half price"));
        receive(server.getPushPayload(id));
        // Stored data and the notification are only checked once the app has seen the push, so the
        // assertions below don't race the delivery.
        waitFor(() -> Boolean.TRUE.equals(((MyApp) app()).pushReceived.getValue()));
        assertEquals("Sale", PopinfoUtils.getPopinfoMessage(app(), id).title);
        // Notifications are looked up by the tag "popinfo" plus the message id narrowed to int,
        // which is how the test expects them to be posted.
        Notification notification = shadowOf(notifications()).getNotification("popinfo", (int) id);
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("popinfo", notification.getChannelId());
        assertNotNull(notification.sound);
        assertNotNull(notification.vibrate);

        // The same push also started a popup activity; its intent is reused to build two popups
        // below.
        Intent popupIntent = shadowOf(app()).getNextStartedActivity();
        PopinfoPopup popup = Robolectric.buildActivity(PopinfoPopup.class, popupIntent).setup().get();
        assertEquals("Half price", ((TextView) popup.findViewById(R.id.message)).getText().toString());
        // The "show" button starts the message view for this id, finishes the popup and logs a
        // push-open event with src=popup.
        popup.findViewById(R.id.show).performClick();
        assertOpensMessage(id);
        assertTrue(popup.isFinishing());
        assertTrue(events("_S.push.open").get(0).contains("src=popup"));
        // A second popup from the same intent checks that "finish" only closes it and starts no
        // other screen.
        PopinfoPopup other = Robolectric.buildActivity(PopinfoPopup.class, popupIntent).setup().get();
        other.findViewById(R.id.finish).performClick();
        assertTrue(other.isFinishing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Tapping the notification is replayed by building its saved intent. That opens the
        // message again and logs a second event, at index 1 because events() sorts by row id.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(PopinfoPushOpenActivity.class, tap).setup();
        assertOpensMessage(id);
        assertTrue(events("_S.push.open").get(1).contains("src=notification"));
    }

    @Test
    public void readsFiltersAndMarksStoredMessages() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A", "group", "g1"));
        long b = server.addMessage(popinfoId, fields("title", "B", "group", "g2"));
        long c = server.addMessage(popinfoId, fields("title", "C"));
        sync();
        // Messages come back newest first: c was added last, so the order is c, b, a.
        assertEquals(Arrays.asList(c, b, a), ids(PopinfoUtils.getPopinfoMessages(app())));
        assertEquals(Arrays.asList(a), ids(PopinfoUtils.getPopinfoMessages(app(), "g1")));
        assertEquals(Arrays.asList(b, a), ids(PopinfoUtils.getPopinfoMessages(app(), new String[]{"g1", "g2"})));
        // A null group matches only messages that have no group, so only c is returned.
        assertEquals(Arrays.asList(c), ids(PopinfoUtils.getPopinfoMessages(app(), (String) null)));
        assertEquals(3, PopinfoUtils.getUnreadMessagesCount(app()));
        assertTrue(PopinfoUtils.updateReadFlag(app(), b));
        assertEquals(2, PopinfoUtils.getUnreadMessagesCount(app()));

        Cursor cursor = PopinfoUtils.getPopinfoMessageCursor(app(), false);
        // The flags follow the cursor's row order c, b, a, so the third flag hides a.
        assertTrue(PopinfoUtils.updateVisible(app(), cursor, new boolean[]{true, true, false}));
        cursor.close();
        // Hidden messages drop out of getPopinfoMessages but stay in getPopinfoAllMessages and can
        // still be looked up by id.
        assertEquals(Arrays.asList(c, b), ids(PopinfoUtils.getPopinfoMessages(app())));
        assertEquals(Arrays.asList(c, b, a), ids(PopinfoUtils.getPopinfoAllMessages(app())));
        assertEquals(Arrays.asList(a), ids(PopinfoUtils.getPopinfoAllMessages(app(), "g1")));
        // a is the only g1 message and it is hidden, so the visible g1 list is empty while the
        // all-messages form still returns it.
        assertEquals(0, PopinfoUtils.getPopinfoMessages(app(), "g1").size());
        // Unread count: a is hidden, b was marked read, c is unread, so one remains. Hidden
        // messages are not counted.
        assertEquals(1, PopinfoUtils.getUnreadMessagesCount(app()));
        cursor = PopinfoUtils.getPopinfoMessageCursor(app());
        assertEquals(2, cursor.getCount());
        cursor.close();
        assertEquals("A", PopinfoUtils.getPopinfoMessage(app(), a).title);
    }

    @Test
    public void asyncFormsAnswerOnMainThread() {
        String popinfoId = registered();
        long id = server.addMessage(popinfoId, fields("title", "T", "url", "https://service.example/sale"));
        // No explicit sync runs before this call, yet the url of the server-side message still
        // comes back.
        String url = answer(cb -> PopinfoUtilsAsync.getUrlFromId(app(), id, cb));
        assertEquals("https://service.example/sale", url);
        int unread = answer(cb -> PopinfoUtilsAsync.getUnreadMessagesCount(app(), cb));
        assertEquals(1, unread);
        // With message requests failing, updateMessages reports false through its callback instead
        // of throwing.
        server.failRequests("/users/messages/");
        assertFalse(answer(cb -> PopinfoUtilsAsync.updateMessages(app(), cb)));
        server.clearFailures();
        server.addMessage(popinfoId, fields("title", "U"));
        assertTrue(answer(cb -> PopinfoUtilsAsync.updateMessages(app(), cb)));
        // After the successful update, both server messages are stored and unread.
        assertEquals(2, PopinfoUtils.getUnreadMessagesCount(app()));
    }

    @Test
    public void messageScreenShowsTextOrHtmlAndOpensUrl() {
        String popinfoId = registered();
        long text = server.addMessage(popinfoId, fields("title", "Plain", "content", "Hello",
                "url", "https://service.example/x"));
        long html = server.addMessage(popinfoId, fields("title", "Rich", "content", "<b>Hi</b>",
                "content_type", "text/html"));
        receive(server.getPushPayload(text));
        // Only the first message was pushed, so exactly one notification is waited for.
        waitFor(() -> notifications().getActiveNotifications().length == 1);
        PopinfoMessageView view = showMessage(text);
        // Opening the message view cancels that message's notification.
        assertEquals(0, notifications().getActiveNotifications().length);
        assertEquals("Plain", ((TextView) view.findViewById(R.id.popinfo_message_title)).getText().toString());
        assertEquals("Hello", ((TextView) view.findViewById(R.id.popinfo_message)).getText().toString());
        assertEquals(1, PopinfoUtils.getUnreadMessagesCount(app()));
        View open = view.findViewById(R.id.popinfo_open_url);
        // The open-url button shows because this message has a url; the html message below has
        // none, and its button is gone.
        assertEquals(View.VISIBLE, open.getVisibility());
        open.performClick();
        assertEquals("https://service.example/x", shadowOf(app()).getNextStartedActivity().getDataString());
        // The button click is logged with src=button, telling it apart from other ways of opening
        // the url.
        assertTrue(events("_S.detail.openUrl").get(0).contains("src=button"));
        view.findViewById(R.id.popinfo_imgbtn_back).performClick();
        assertTrue(view.isFinishing());

        view = showMessage(html);
        // content_type text/html switches the screen from the plain text view to the html view.
        assertEquals(View.GONE, view.findViewById(R.id.popinfo_message).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.popinfo_html_message).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.popinfo_open_url).getVisibility());
    }

    @Test
    public void messageScreenForUnknownIdSyncsThenTellsWhy() {
        String popinfoId = registered();
        server.failRequests("/users/messages/");
        // Id 99 is not stored and the sync fails, so the screen explains the network error rather
        // than saying the message is missing.
        showMessage(99);
        waitFor(() -> app().getString(jp.velvoto.android.R.string.popinfo_message_error_network).equals(dialogMessage()));
        server.clearFailures();
        long id = server.addMessage(popinfoId, fields("title", "Late"));
        // id + 1 is one past the newest message on the server. The sync succeeds but finds no such
        // id, so "not found" is shown, while the sync still stored message id.
        showMessage(id + 1);
        waitFor(() -> app().getString(jp.velvoto.android.R.string.popinfo_message_not_found).equals(dialogMessage()));
        assertNotNull(PopinfoUtils.getPopinfoMessage(app(), id));
    }

    @Test
    public void clearsAllOrOneNotification() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        long b = server.addMessage(popinfoId, fields("title", "B"));
        receive(server.getPushPayload(a));
        receive(server.getPushPayload(b));
        waitFor(() -> notifications().getActiveNotifications().length == 2);
        // Clearing by id cancels only that notification; the one for b stays active.
        PopinfoUiUtils.clearNotification(app(), a);
        assertEquals((int) b, notifications().getActiveNotifications()[0].getId());
        assertEquals(1, notifications().getActiveNotifications().length);
        // The variant without an id cancels every notification left.
        PopinfoUiUtils.clearNotification(app());
        assertEquals(0, notifications().getActiveNotifications().length);
    }

    @Test
    public void listScreenSyncsShowsRowsAndOpensOne() {
        String popinfoId = registered();
        long a = server.addMessage(popinfoId, fields("title", "A"));
        long b = server.addMessage(popinfoId, fields("title", "B"));
        sync();
        // a is read locally, and c exists only on the server until the list screen syncs.
        PopinfoUtils.updateReadFlag(app(), a);
        long c = server.addMessage(popinfoId, fields("title", "C"));
        PopinfoUiUtils.showPopinfoList(app());
        PopinfoList list = Robolectric.buildActivity(PopinfoList.class, shadowOf(app()).getNextStartedActivity())
                .setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // The count reaches three only after the list's own sync adds c.
        waitFor(() -> listView.getAdapter().getCount() == 3);
        // Robolectric lays out no rows until populateItems, so getChildAt would return null before
        // it.
        shadowOf(listView).populateItems();
        assertEquals("C", ((TextView) listView.getChildAt(0).findViewById(R.id.popinfo_list_title)).getText());
        // Row 1 is b (unread) and row 2 is a (read, marked above), so their backgrounds show the
        // two row colours.
        int unread = ((ColorDrawable) listView.getChildAt(1).getBackground()).getColor();
        int read = ((ColorDrawable) listView.getChildAt(2).getBackground()).getColor();
        assertEquals(app().getColor(jp.velvoto.android.R.color.popinfo_list_row_unread), unread);
        assertEquals(app().getColor(jp.velvoto.android.R.color.popinfo_list_row_read), read);
        listView.performItemClick(listView.getChildAt(1), 1, listView.getItemIdAtPosition(1));
        assertOpensMessage(b);
    }

    @Test
    public void iconDownloadCutShortIsTriedAgain() throws Exception {
        // Port 0 asks for any free loopback port, and the backlog of 1 is enough for one
        // connection at a time.
        try (ServerSocket icons = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                // Serves exactly two connections, one for each downloadIcon call below.
                for (int i = 0; i < 2; i++) {
                    try (Socket socket = icons.accept()) {
                        socket.getInputStream().read(new byte[4096]);
                        // The chunked body declares one 10-byte chunk (hex "a"), sends it, then
                        // closes without the closing zero-size chunk, so every download is cut
                        // short.
                        socket.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\n"
                                + "Transfer-Encoding: chunked\r\n\r\na\r\n0123456789\r\n").getBytes(StandardCharsets.US_ASCII));
                    } catch (IOException e) {
                        // Accept or write errors end the thread, so join below still returns.
                        return;
                    }
                }
            });
            serve.start();
            String url = "http://127.0.0.1:" + icons.getLocalPort() + "/icon.png";
            // A truncated download returns false; the second call makes a new request and gets the
            // same truncated reply.
            assertFalse(PopinfoCommonUtils.downloadIcon(app(), url));
            assertFalse(PopinfoCommonUtils.downloadIcon(app(), url));
            // Waits until both connections were served, so the test only ends after two requests
            // reached the socket.
            serve.join();
        }
    }

    @Test
    public void pushRulesIgnoreForeignPayloadsHonourSettingsAndBoundTheStore() {
        registered();
        // Payloads without an id, with a non-numeric id, or with a message value the handler
        // refuses are all rejected, and none posts a notification.
        assertFalse(Popinfo.fcmMessageHandler(app(), message("msg", "hello")));
        assertFalse(Popinfo.fcmMessageHandler(app(), message("id", "x", "message", "aGk=")));
        assertFalse(Popinfo.fcmMessageHandler(app(), message("id", "5", "message", "a")));
        assertEquals(0, notifications().getActiveNotifications().length);

        PopinfoSettingUtils.setSoundEnabled(app(), false);
        PopinfoSettingUtils.setVibrationEnabled(app(), false);
        PopinfoSettingUtils.setPopupEnabled(app(), false);
        // Turning off sound, vibration and popup still stores and notifies, but the notification
        // has no sound or vibration pattern and no popup activity starts.
        assertTrue(Popinfo.fcmMessageHandler(app(), message("id", "500", "message", "aGk=", "title", "Direct")));
        PopinfoMessage stored = PopinfoUtils.getPopinfoMessage(app(), 500);
        assertEquals("Direct", stored.title);
        assertEquals("hi", stored.content);
        Notification notification = shadowOf(notifications()).getNotification("popinfo", 500);
        assertNull(notification.sound);
        assertNull(notification.vibrate);
        assertNull(shadowOf(app()).getNextStartedActivity());

        // Caps the store at one message, so storing 501 pushes out 500.
        PopinfoPrefs.setStringPref(app(), "popinfo_messages_num", "1");
        assertTrue(Popinfo.fcmMessageHandler(app(), message("id", "501", "message", "aGk=")));
        assertEquals(1, PopinfoUtils.getPopinfoAllMessages(app()).size());
        assertNotNull(PopinfoUtils.getPopinfoMessage(app(), 501));
        // 500 is no longer stored, so marking it read returns false.
        assertFalse(PopinfoUtils.updateReadFlag(app(), 500));
    }

    // ---- helpers

    private static com.google.firebase.messaging.RemoteMessage message(String... keyValues) {
        // keyValues are read as key, value pairs; an odd count would index past the end on the
        // last key.
        android.os.Bundle bundle = new android.os.Bundle();
        for (int i = 0; i < keyValues.length; i += 2) {
            bundle.putString(keyValues[i], keyValues[i + 1]);
        }
        return new com.google.firebase.messaging.RemoteMessage(bundle);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void sync() {
        // Fails the test at once when a sync reports failure, so later checks never run on stale
        // data.
        assertTrue(answer(cb -> PopinfoUtilsAsync.updateMessages(app(), cb)));
    }

    private static PopinfoMessageView showMessage(long id) {
        // Earlier pushes may have queued popup starts; clearing them ensures the next started
        // activity is the message view.
        shadowOf(app()).clearNextStartedActivities();
        PopinfoUiUtils.showMessageView(app(), id);
        return Robolectric.buildActivity(PopinfoMessageView.class, shadowOf(app()).getNextStartedActivity())
                .setup().get();
    }

    private static void assertOpensMessage(long id) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopinfoMessageView.class.getName(), intent.getComponent().getClassName());
        // The message view takes the id as a string extra, not a long.
        assertEquals(String.valueOf(id), intent.getStringExtra("id"));
    }

    private static String dialogMessage() {
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown yet, so waitFor can poll until one appears.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    private static List<String> events(String name) {
        List<String> values = new ArrayList<>();
        // Rows are sorted by id, so index 0 is the earliest event with that name.
        try (Cursor cursor = PopinfoDatabase.getInstance(app()).getReadableDatabase().query("events",
                new String[]{"value"}, "name = ?", new String[]{name}, null, null, "id")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /**
     * Keeps the list's order, so assertions compare orders as well as members.
     */
    private static List<Long> ids(List<PopinfoMessage> messages) {
        List<Long> ids = new ArrayList<>();
        for (PopinfoMessage message : messages) {
            ids.add(message.id);
        }
        return ids;
    }
}
