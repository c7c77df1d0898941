/*
 * Drives the SDK's screens and flows with Robolectric as a user would, checking local prefs, the
 * started intents and the device state on the test server. The covered flows are the settings
 * screen and its push switch, the first-start consent and permission sequence, segments (stored,
 * sent, read back, edited on the select and V2 screens), the segment opt-in dialog, in-app html
 * messages and the intents opened by PopinfoUiUtils. Each step is followed by next, dialog or
 * answer, which idle the main looper and then pick up the activity, dialog fragment or permission
 * request the previous step caused. The V2 metadata flag chooses which segment screen opens; it
 * and any server failures are reset after each test.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.OptinFragment;
import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.velvoto.android.MainActivity;
import testsupport.AppTestBase;

/** The SDK's screens and flows, driven as the app and its user drive them. */
public class SdkScreensTest extends AppTestBase {
    /**
     * When this metadata flag is true, showSegmentSettings opens PopinfoSegmentV2; otherwise it
     * opens PopinfoSegmentSelect.
     */
    private static final String V2 = "POPINFO_USES_V2_SEGMENT_SETTINGS";
    /**
     * Extra that carries the asked permission names on the request intent, and the same names back
     * in the result.
     */
    private static final String PERMISSIONS = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String[] NOTIFICATIONS = {"android.permission.POST_NOTIFICATIONS"};
    /**
     * The three permissions the location step asks for together in one request.
     */
    private static final String[] LOCATION = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN"};
    /**
     * Fragment tag shared by the agreement dialog and the background-location dialog of the
     * first-start flow.
     */
    private static final String OPT_IN = "popinfo_optin_dialog";
    private static final String SEGMENT_OPT_IN = OptinFragment.getDialogTag(4);
    /**
     * Same values as the platform's PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
     */
    private static final int GRANTED = 0;
    private static final int DENIED = -1;
    /**
     * Two groups: gender picks one of 2 options, hobby allows several of 3, so 5 options in all.
     */
    private static final String GROUPS = "[{key_id:1,key:gender,options:[{value:m},{value:f}]},"
            + "{key_id:2,key:hobby,multiple:true,options:[{value:golf},{value:ski},{value:camp}]}]";

    @After
    public void reset() {
        // The flag lives in shared metadata, so leaving it set would send later tests to the V2
        // screen.
        MetaDataReader.getMetaData(app()).remove(V2);
        server.clearFailures();
    }

    @Test
    public void menuOpensSettingsWhosePushSwitchGoesThroughServerAndBackReturnsToMain() {
        String id = registered();
        agreedMain().binding.content.toolbar.getMenu().performIdentifierAction(jp.velvoto.android.R.id.action_settings, 0);
        PopinfoSettings settings = next(PopinfoSettings.class);
        CompoundButton push = settings.findViewById(R.id.popinfo_enabled_check);
        push.setChecked(false);
        waitFor(() -> !PopinfoSettingUtils.isPushEnabled(app()));
        // The switch change is written both to the local setting and to the device status on the
        // server.
        assertFalse(pushOnServer(id));
        push.setChecked(true);
        waitFor(() -> PopinfoSettingUtils.isPushEnabled(app()));
        assertTrue(pushOnServer(id));
        // After switching push back on, a dialog with this title is the latest one shown.
        assertEquals(text("popinfo_enabled_mismatch_title"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        settings.findViewById(R.id.popinfo_imgbtn_back).performClick();
        // Back from settings starts the main screen and finishes settings.
        next(MainActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void firstStartAsksAgreementPushLocationAndBackgroundOnceThenNothing() {
        String id = registered();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AlertDialog agreement = dialog(main, OPT_IN);
        // The first screen shown is the agreement dialog; accepting it leads straight to the
        // notification permission request.
        assertEquals(text("popinfo_init_agreement_message"), shadowOf(agreement).getMessage().toString());
        agreement.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(main, NOTIFICATIONS, GRANTED);
        answer(main, LOCATION, GRANTED, GRANTED, GRANTED);
        // The background-location step reuses the OPT_IN tag after the location permissions are
        // granted.
        dialog(main, OPT_IN).findViewById(jp.velvoto.android.R.id.popinfo_background_location_positive).performClick();
        ShadowLooper.idleMainLooper();
        main = controller.recreate().get();
        // The background-location request is answered on the recreated main screen.
        answer(main, new String[]{"android.permission.ACCESS_BACKGROUND_LOCATION"}, GRANTED);
        assertNull(main.getFragmentManager().findFragmentByTag(OPT_IN));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Every agreement and opt-in step, plus push and location, ends up recorded as true.
        for (String key : new String[]{"optin_information", "agreement_push", "optin_push", "agreement_location",
                "optin_location", "agreement_bluetooth", "optin_bluetooth", "enabled", "location_enabled"}) {
            assertTrue(key, PopinfoPrefs.getBooleanPref(app(), "popinfo_" + key));
        }
        waitFor(() -> server.getDevice(id).optJSONObject("status").optBoolean("location_enabled"));
        main = startApp();
        ShadowLooper.idleMainLooper();
        // A later start shows no permission dialog, since all steps are done.
        assertNull(main.getFragmentManager().findFragmentByTag("DialogV23Fragment"));
    }

    @Test
    public void deniedAnswersTurnPushAndLocationOffAndSkipTheBackgroundStep() {
        String id = registered();
        MainActivity main = startApp();
        dialog(main, OPT_IN).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(main, NOTIFICATIONS, DENIED);
        assertFalse(PopinfoSettingUtils.isPushEnabled(app()));
        // With location denied, the background step is skipped: no dialog remains and nothing else
        // starts.
        answer(main, LOCATION, DENIED, DENIED, DENIED);
        assertNull(main.getFragmentManager().findFragmentByTag(OPT_IN));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(PopinfoSettingUtils.isLocationEnabled(app()));
        // Denials still count as answered, so all agreements are done and the flow won't ask
        // again.
        assertTrue(PopinfoPrefs.isAllAgreementsDone(app()));
        waitFor(() -> !pushOnServer(id));
    }

    @Test
    public void segmentsAreStoredSentReadBackAndTheFormFetched() throws Exception {
        String id = registered();
        server.setSegmentGroups("velvoto", new JSONArray(GROUPS));
        HashMap<String, String[]> map = new HashMap<>();
        map.put("gender", new String[]{"f"});
        // The map form and the single-group form merge on the device: gender then hobby.
        assertTrue(PopinfoUtils.setSegments(app(), map));
        assertTrue(PopinfoUtils.setSegments(app(), "hobby", new String[]{"golf", "ski"}));
        waitFor(() -> "{\"gender\":[\"f\"],\"hobby\":[\"golf\",\"ski\"]}".equals(serverSegments(id)));
        // Three values in all: one gender value and two hobby values.
        assertEquals(3, PopinfoUtils.getSegments(app()).size());
        assertEquals("[golf, ski]", PopinfoUtils.getSegmentsAsModel(app()).getSegments().get(1).select.toString());
        // The form is html returned through the callback; it embeds the selected values as JSON.
        String page = answer(cb -> PopinfoUtilsAsync.getSegmentForm(app(), cb));
        assertTrue(page.contains("id=\"popinfo_segment_form\""));
        assertTrue(page.contains("\"select\":[\"golf\",\"ski\"]"));
    }

    @Test
    public void segmentRulesRefuseAnEmptyGroupAndDropAClearedOne() throws Exception {
        String id = registered();
        // An empty group name and an empty map are both refused with false, and nothing is sent.
        assertFalse(PopinfoUtils.setSegments(app(), "", new String[]{"x"}));
        assertFalse(PopinfoUtils.setSegments(app(), new HashMap<>()));
        assertTrue(PopinfoUtils.setSegments(app(), "gender", new String[]{"m"}));
        waitFor(() -> "{\"gender\":[\"m\"]}".equals(serverSegments(id)));
        // A null value list removes the group, both locally and on the server.
        assertTrue(PopinfoUtils.setSegments(app(), "gender", null));
        waitFor(() -> "{}".equals(serverSegments(id)));
        assertTrue(PopinfoUtils.getSegments(app()).isEmpty());

        server.setSegmentGroups("velvoto", new JSONArray(GROUPS));
        // Once groups are set on the server, a group it doesn't define is accepted by the call but
        // ends up stored nowhere.
        assertTrue(PopinfoUtils.setSegments(app(), "area", new String[]{"tohoku"}));
        waitFor(() -> PopinfoUtils.getSegments(app()).isEmpty());
        assertTrue(PopinfoUtils.setSegments(app(), "hobby", new String[]{"ski"}));
        waitFor(() -> "{\"hobby\":[\"ski\"]}".equals(serverSegments(id)));
    }

    @Test
    public void segmentScreensPickCancelAndSave() throws Exception {
        String id = registeredClean();
        server.setSegmentGroups("velvoto", new JSONArray(GROUPS));
        MainActivity main = agreedMain();
        // Without the V2 flag, the first group's options are shown directly.
        assertTrue(PopinfoUiUtils.showSegmentSettings(main));
        PopinfoSegmentSelect select = next(PopinfoSegmentSelect.class);
        ListView genders = select.findViewById(R.id.popinfo_segment_select_list_view);
        waitFor(() -> genders.getCount() == 2);
        // Row 0 of gender is "m", which the send button sends.
        genders.performItemClick(null, 0, 0);
        select.findViewById(R.id.popinfo_user_segment_select_button_send).performClick();
        waitFor(() -> "{\"gender\":[\"m\"]}".equals(serverSegments(id)));

        MetaDataReader.getMetaData(app()).putBoolean(V2, true);
        assertTrue(PopinfoUiUtils.showSegmentSettings(main));
        PopinfoSegmentV2 screen = next(PopinfoSegmentV2.class);
        ListView groups = screen.findViewById(R.id.popinfo_user_segment_list_view);
        waitFor(() -> groups.getCount() == 2);
        // All options of both groups: 2 genders + 3 hobbies.
        assertEquals(5, PopinfoUtils.getSegmentsAll(app()).size());
        // Row 1 is hobby, which opens the select screen for that group.
        groups.performItemClick(null, 1, 1);
        Intent pick = shadowOf(app()).getNextStartedActivity();
        PopinfoSegmentSelect hobbies = Robolectric.buildActivity(PopinfoSegmentSelect.class, pick).setup().get();
        ListView options = hobbies.findViewById(R.id.popinfo_segment_select_list_view);
        options.performItemClick(null, 0, 0);
        // Picks rows 0 and 2 of golf, ski, camp, giving golf and camp.
        options.performItemClick(null, 2, 2);
        hobbies.findViewById(R.id.popinfo_user_segment_select_button_send).performClick();
        // The select screen's result is handed back to the V2 screen by hand, since Robolectric
        // doesn't route it.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(hobbies).getResultIntent());
        screen.findViewById(R.id.popinfo_user_segment_send_button).performClick();
        // The V2 screen sends every group at once, keeping gender from before.
        waitFor(() -> "{\"gender\":[\"m\"],\"hobby\":[\"golf\",\"camp\"]}".equals(serverSegments(id)));
        waitFor(screen::isFinishing);

        PopinfoUiUtils.showSegmentSettings(main);
        PopinfoSegmentV2 cancelled = next(PopinfoSegmentV2.class);
        cancelled.findViewById(R.id.popinfo_user_segment_cancel_button).performClick();
        // Cancel finishes with RESULT_CANCELED and sends nothing.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertTrue(cancelled.isFinishing());
    }

    @Test
    public void segmentScreenFailuresShowTheLoadErrorAndOfferToSendAgain() throws Exception {
        registered();
        server.setSegmentGroups("velvoto", new JSONArray(GROUPS));
        MainActivity main = agreedMain();
        MetaDataReader.getMetaData(app()).putBoolean(V2, true);
        // Fails the form load, so the V2 screen shows its load-failed dialog, and its positive
        // button closes the screen.
        server.failRequests("segment_form");
        PopinfoUiUtils.showSegmentSettings(main);
        PopinfoSegmentV2 broken = next(PopinfoSegmentV2.class);
        waitFor(() -> text("popinfo_user_segment_load_failed_dialog_title").equals(latestTitle()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(broken::isFinishing);

        server.clearFailures();
        PopinfoUiUtils.showSegmentSettings(main);
        PopinfoSegmentV2 screen = next(PopinfoSegmentV2.class);
        ListView groups = screen.findViewById(R.id.popinfo_user_segment_list_view);
        waitFor(() -> groups.getCount() == 2);
        // Fails only the send, after the groups have loaded.
        server.failRequests("/segment/android/");
        screen.findViewById(R.id.popinfo_user_segment_send_button).performClick();
        waitFor(() -> text("popinfo_user_segment_update_failed_dialog_title").equals(latestTitle()));
        // Clearing failures before the positive button lets any request it makes reach the server.
        server.clearFailures();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(screen::isFinishing);
    }

    @Test
    public void segmentOptInDialogOpensSegmentSettingsOrSkipsAndNeedsTheNetwork() {
        registered();
        MainActivity main = agreedMain();
        // Tests reach this dialog by asking for it directly, from a screen already past the
        // first-start agreements.
        PopinfoUiUtils.showSegmentDialog(main);
        AlertDialog dialog = dialog(main, SEGMENT_OPT_IN);
        assertEquals(text("popinfo_init_segment_title"), shadowOf(dialog).getTitle());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        next(PopinfoSegmentSelect.class);
        ShadowLooper.idleMainLooper();
        // Accepting opens segment settings and removes the dialog fragment.
        assertNull(main.getFragmentManager().findFragmentByTag(SEGMENT_OPT_IN));

        PopinfoUiUtils.showSegmentDialog(main);
        dialog = dialog(main, SEGMENT_OPT_IN);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // With no active network, the dialog is never added.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PopinfoUiUtils.showSegmentDialog(main);
        ShadowLooper.idleMainLooper();
        assertNull(main.getFragmentManager().findFragmentByTag(SEGMENT_OPT_IN));
    }

    @Test
    public void inappMessageShowsHtmlRecordsLinkEventsAndFollowsSettingAndAction() {
        String html = "<p>Sale</p>";
        // The three ids are used as the condition, message and delivery ids in each logged event
        // value.
        assertTrue(PopinfoUiUtils.showInappMessage(app(), new PopinfoInappMessage("31", "41", "51", html)));
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(PopinfoInappMessageView.class.getName(), intent.getComponent().getClassName());
        // Built from the SDK screen's intent as TapRecorder, so the tap callback can be seen.
        TapRecorder screen = Robolectric.buildActivity(TapRecorder.class, intent).setup().get();
        WebView web = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

        // One action link carries a button id, two comma-separated event names and a
        // percent-encoded url that reaches the tap callback decoded.
        web.getWebViewClient().shouldOverrideUrlLoading(web,
                "inappmsg://action?button_id=2&event_name=ev_a,ev_b&url=https%3A%2F%2Fshop.example%2F");
        assertEquals("https://shop.example/", screen.tapped);
        // Three events are logged, one per button click and one per named event, each starting
        // with the message's three ids.
        for (String name : new String[]{"_inapp.button_2.click", "ev_a", "ev_b"}) {
            assertTrue(name, DatabaseUtils.stringForQuery(PopinfoDatabase.getInstance(app()).getReadableDatabase(),
                    "SELECT value FROM events WHERE name = ?", new String[]{name})
                    .startsWith("condition_id=31&message_id=41&delivery_id=51"));
        }
        web.getWebViewClient().shouldOverrideUrlLoading(web, "inappmsg://setting?button_id=3");
        next(PopinfoSettings.class);
        // Close is handled inside the screen, so the WebView is told not to load the link.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "inappmsg://close?button_id=4"));

        Boolean[] located = new Boolean[1];
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://shop.example",
                (origin, allow, retain) -> located[0] = allow);
        // No answer is given until the user decides in the dialog.
        assertNull(located[0]);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Negative denies geolocation to the page.
        assertFalse(located[0]);
    }

    @Test
    public void uiUtilsOpenSettingsNotificationSettingsAndUrlsRefusingBadOnes() throws Exception {
        PopinfoUiUtils.showPopinfoSettings(app());
        // Started from the application context, the settings screen needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((shadowOf(app()).peekNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        Activity screen = next(PopinfoSettings.class);
        PopinfoUiUtils.showChannelNotificationSettings(screen);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", intent.getAction());
        assertEquals(app().getPackageName(), intent.getStringExtra("android.provider.extra.APP_PACKAGE"));
        // Surrounding spaces are trimmed before the url is opened.
        PopinfoUiUtils.openUrl(screen, " https://shop.example/a ", 5);
        intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://shop.example/a", intent.getDataString());
        // Empty, missing scheme and empty host each throw InvalidArgumentException and open
        // nothing.
        for (String bad : new String[]{"", "shop.example/a", "https:///a"}) {
            assertThrows(bad, InvalidArgumentException.class, () -> PopinfoUiUtils.openUrl(screen, bad, 5));
        }
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    /**
     * Stores the tapped url in place of the SDK's own handling, so the test can read it.
     */
    public static class TapRecorder extends PopinfoInappMessageView {
        String tapped;

        @Override
        public void onInappMessageTapAction(String url) {
            tapped = url;
        }
    }

    /** One server device serves the class's tests: its segments are cleared. */
    private static String registeredClean() {
        String id = registered();
        PopinfoUtils.setSegments(app(), "gender", null);
        waitFor(() -> "{}".equals(serverSegments(id)));
        return id;
    }

    private static MainActivity agreedMain() {
        for (String step : new String[]{"push", "location", "bluetooth"}) {
            // Marks the push, location and bluetooth agreements as given before the main screen
            // starts, so tests that use it don't start in the first-start consent flow.
            PopinfoPrefs.setBooleanPref(app(), "popinfo_agreement_" + step, true);
        }
        return startApp();
    }

    private static MainActivity startApp() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The screen the last action started, created from its intent. */
    private static <T extends Activity> T next(Class<T> type) {
        // Idles first so starts posted to the main looper have happened.
        ShadowLooper.idleMainLooper();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static AlertDialog dialog(Activity activity, String tag) {
        // Idles so the dialog fragment's transaction is committed before the tag lookup.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Checks what the flow asked for and answers as the system does. */
    private static void answer(Activity activity, String[] asked, int... results) {
        // Lets the flow post its permission request before it is read.
        ShadowLooper.idleMainLooper();
        Intent request = shadowOf(app()).getNextStartedActivity();
        assertArrayEquals(asked, request.getStringArrayExtra(PERMISSIONS));
        // The first result alone decides whether the permissions are granted to the app; the full
        // array is still passed back.
        if (results[0] == GRANTED) {
            shadowOf(app()).grantPermissions(asked);
        }
        // Replays the system's reply: the names and results go back as the request intent's
        // extras.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(PERMISSIONS, asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        // Idles again so the flow's reaction to the answer runs before the test checks it.
        ShadowLooper.idleMainLooper();
    }

    private static boolean pushOnServer(String id) {
        // Reads the device's push status as the server holds it, not the local setting.
        return server.getDevice(id).optJSONObject("status").optBoolean("push_enabled");
    }

    private static String serverSegments(String id) {
        // Segments are compared as the JSON text of the server's stored object.
        return server.getDevice(id).optJSONObject("segments").toString();
    }

    private static String latestTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null until a dialog exists, which lets waitFor keep polling.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private static String text(String name) {
        // Resolves a string resource by name, so tests compare against the app's own text.
        return PopinfoCommonUtils.getStringResource(app(), name);
    }
}
