/*
 * Drives the SDK end to end against the fake server held in server: registration and token
 * refresh, the push and location switches, privacy control, event sending through the worker and
 * intent dispatch, and the push opt-in permission answer. Tests get a popinfo id from
 * registered(), change settings through callbacks that answer() turns into a result, and read back
 * the device status or events the server stored. The server can be told to fail request paths,
 * which the tests use to check refusal dialogs, rollbacks and kept events. After each test,
 * finishWork clears those failures and waits for outstanding work. Stored events are read straight
 * from the SDK's events table.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.OptinFragment;
import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.IntentDispatcher;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyFirebaseMessagingService;
import jp.velvoto.android.R;
import testsupport.AppTestBase;

public class PopinfoServerSyncTest extends AppTestBase {

    /** Lets this test's periodic and delayed work finish too before the next test's app starts. */
    @After
    public void finishWork() {
        // Failures are cleared first. waitFor then polls until no work is RUNNING and each one-off
        // work is finished; periodic work may stay enqueued.
        server.clearFailures();
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        waitFor(() -> {
            synchronized (workManager) {
                return workManager.works.values().stream().allMatch(work ->
                        work.spec.state != WorkInfo.State.RUNNING && (work.spec.isPeriodic() || work.spec.state.isFinished()));
            }
        });
    }

    @Test
    public void appStartRegistersTokenAndNewTokenUpdatesServer() throws Exception {
        String id = registered();
        // The server must hold the same token that Firebase messaging keeps in its own
        // preferences.
        String token = app().getSharedPreferences("com.google.firebase.messaging", 0).getString("token", null);
        assertEquals(token, server.getDevice(id).getString("token"));
        // App start must have started the messaging service. The same intent is reused with a new
        // token extra to simulate a token refresh.
        Intent newToken = shadowOf(app()).getNextStartedService();
        assertEquals(MyFirebaseMessagingService.class.getName(), newToken.getComponent().getClassName());

        newToken.putExtra("token", "second-token");
        Robolectric.buildService(MyFirebaseMessagingService.class, newToken).create().startCommand(0, 1);
        // The new token reaches the server asynchronously; after that the registration is marked
        // synced and the popinfo id is unchanged.
        waitFor(() -> "second-token".equals(server.getDevice(id).optString("token")));
        waitFor(() -> PopinfoPrefs.isRegistrationSynced(app()));
        assertEquals(id, PopinfoPrefs.getPopinfoId(app()));
    }

    @Test
    public void pushAndLocationSwitchesSendOnlyChangedChannels() {
        MainActivity activity = launch().get();
        String id = registered();
        // Default agreements and granted location permissions are needed so that the switches
        // below are not refused.
        PopinfoCommonUtils.setDefaultAgreements(activity);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        assertTrue(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, false, cb)));
        assertFalse(status(id).optBoolean("push_enabled", true));
        assertFalse(PopinfoSettingUtils.isPushEnabled(activity));
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationEnabled(activity, true, cb)));
        assertTrue(status(id).optBoolean("location_enabled") && status(id).optBoolean("wifi_enabled"));
        assertTrue(PopinfoSettingUtils.isLocationEnabled(activity));
        // The mode string "|fused|" has no wifi, so wifi turns off; the four-argument form with
        // true, true, false turns it back on, and the mode then reads "|fused|wifi|".
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationSource(activity, "|fused|", cb)));
        assertFalse(status(id).optBoolean("wifi_enabled", true));
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationSource(activity, true, true, false, cb)));
        assertTrue(status(id).optBoolean("wifi_enabled"));
        assertEquals("|fused|wifi|", PopinfoSettingUtils.getLocationMode(activity));
        // Each _update.status value is cut before "&pModel"; the expected list shows that each
        // request carries only the channels that changed.
        List<String> sent = new ArrayList<>();
        for (String value : storedEvents("_update.status")) {
            sent.add(value.substring(0, value.indexOf("&pModel")));
        }
        assertEquals(List.of("pushEnabled=false", "locationEnabled=true&wifiEnabled=true", "wifiEnabled=false",
                "wifiEnabled=true"), sent);
    }

    @Test
    public void switchesRefuseWithDialogsAndAnswerPresentState() {
        MainActivity activity = launch().get();
        registered();
        PopinfoCommonUtils.setDefaultAgreements(activity);

        // Without the push agreement the switch answers false and shows the not-initialized
        // dialog.
        PopinfoPrefs.removePref(activity, "popinfo_agreement_push");
        assertFalse(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, false, cb)));
        assertDialog(R.string.popinfo_not_initialized);
        PopinfoCommonUtils.setDefaultAgreements(activity);

        // While status requests fail, the switch answers false, shows saving-failed and push stays
        // on. Setting push to its present value still answers true.
        server.failRequests("/users/status/");
        assertFalse(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, false, cb)));
        assertDialog(R.string.popinfo_saving_failed);
        assertTrue(PopinfoSettingUtils.isPushEnabled(activity));
        assertTrue(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, true, cb)));
        assertFalse(answer(cb -> PopinfoSettingUtils.setLocationEnabled(activity, false, cb)));
        // The dialog count is recorded so the next dialog shown can be checked to be a progress
        // dialog, followed by the failure dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        assertFalse(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, false, cb)));
        assertTrue(ShadowDialog.getShownDialogs().get(shown) instanceof ProgressDialog);
        assertDialog(R.string.popinfo_saving_failed);

        // Without a popinfo id, both the push switch and the location-source switch refuse with
        // the not-registered dialog.
        PopinfoPrefs.removePref(activity, "popinfo_id");
        assertFalse(answer(cb -> PopinfoSettingUtils.setPushEnabled(activity, false, cb)));
        assertDialog(R.string.popinfo_not_registered);
        assertFalse(answer(cb -> PopinfoSettingUtils.setLocationSource(activity, "|wifi|", cb)));
        assertDialog(R.string.popinfo_not_registered);
    }

    @Test
    public void privacyAcceptedSendsEnabledStateAndFailureRollsBack() {
        Context context = app();
        String id = registered();
        // Privacy control is turned on by writing into the Bundle that MetaDataReader returns.
        MetaDataReader.getMetaData(context).putBoolean("POPINFO_USES_PRIVACY_CONTROL", true);
        // Denied is sent to the server as enabled false.
        assertTrue(answer(cb -> PopinfoSettingsManager.setPrivacyControlStatus(context, PopinfoPrivacyControlStatus.Denied, cb)));
        assertFalse(status(id).optBoolean("enabled", true));
        Popinfo.setToken(context, "token-while-denied");

        // A failed status request makes Accepted answer false and leaves Denied stored.
        server.failRequests("/users/status/");
        assertFalse(answer(cb -> PopinfoSettingsManager.setPrivacyControlStatus(context, PopinfoPrivacyControlStatus.Accepted, cb)));
        assertEquals(PopinfoPrivacyControlStatus.Denied, PopinfoPrefs.getPrivacyControlStatus(context));
        server.clearFailures();

        // Once Accepted succeeds, enabled true is sent, and the token set while denied reaches the
        // server afterwards.
        assertTrue(answer(cb -> PopinfoSettingsManager.setPrivacyControlStatus(context, PopinfoPrivacyControlStatus.Accepted, cb)));
        assertTrue(status(id).optBoolean("enabled"));
        waitFor(() -> "token-while-denied".equals(server.getDevice(id).optString("token")));
    }

    @Test
    public void periodicWorkSendsEvents() {
        launch();
        String id = registered();
        EventTracking.trackEvent(app(), "periodic.check", null);
        WorkManagerImpl.Work periodic = null;
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        synchronized (workManager) {
            for (WorkManagerImpl.Work work : workManager.works.values()) {
                // If more than one work has the periodic name, the last one met in the iteration
                // is kept.
                periodic = PopinfoWorker.PERIODIC_EVENT_SEND_WORK_NAME.equals(work.name) ? work : periodic;
            }
        }
        assertTrue(periodic.spec.isPeriodic());
        // The worker is run directly with the periodic work's input data, so the events are sent
        // before the server is read.
        new PopinfoWorker(app(), new WorkerParameters(periodic.spec.input, Runnable::run)).doWork();
        List<JSONObject> events = server.getEvents(id);
        // The newest server event is the one just tracked, with "alarm" as its trigger.
        assertEquals("periodic.check", events.get(events.size() - 1).optString("name"));
        assertEquals("alarm", events.get(events.size() - 1).optString("trigger"));
    }

    @Test
    public void eventSendPagesKeepsFailedBatchAndOfflineOnlyPrunes() {
        Context context = app();
        String id = registered();
        for (int i = 0; i < 150; i++) {
            EventTracking.trackEvent(context, "page.event", null);
        }
        // While the event path fails, a manual send keeps all 150 events stored; after failures
        // are cleared, all 150 reach the server and the table is empty.
        server.failRequests("/event/log/");
        EventTracking.sendTrackedEvents(context, "manual");
        assertEquals(150, storedEvents("page.event").size());
        server.clearFailures();
        EventTracking.sendTrackedEvents(context, "manual");
        assertEquals(150, server.getEvents(id).size());
        assertTrue(storedEvents(null).isEmpty());

        // With no active network the send intent only prunes: the event dated 41 days back
        // (41L·24·3600·1000 = 3,542,400,000 ms, long arithmetic) is deleted and an _event.delete
        // event is recorded, while the new event stays and the server still has 150.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PopinfoDatabase.insertEvent(context, "old.event", "", System.currentTimeMillis() - 41L * 24 * 3600 * 1000);
        EventTracking.trackEvent(context, "new.event", null);
        assertTrue(IntentDispatcher.dispatch(context, new Intent(IntentDispatcher.ACTION_EVENT_SEND)));
        assertTrue(storedEvents("old.event").isEmpty());
        assertEquals(1, storedEvents("new.event").size());
        assertEquals(1, storedEvents("_event.delete").size());
        assertEquals(150, server.getEvents(id).size());
    }

    @Test
    public void pushOptInAnswerSendsUserStatus() {
        MainActivity activity = launch().get();
        String id = registered();
        assertTrue(status(id).optBoolean("push_enabled"));
        // Showing the opt-in fragment with 1 and idling the main looper must start a permission
        // request for POST_NOTIFICATIONS.
        new OptinFragment().showFragment(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getNextStartedActivity()
                .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")[0]);

        // The tag ends in the 1 passed to showFragment.
        Fragment host = activity.getFragmentManager().findFragmentByTag("Optional_Fragment_1");
        // A grant result of -1 is PackageManager.PERMISSION_DENIED; the server status then gets
        // push_enabled false.
        host.onRequestPermissionsResult(3, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        waitFor(() -> !status(id).optBoolean("push_enabled", true));
        assertFalse(PopinfoSettingUtils.isPushEnabled(activity));
    }

    private static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume, so app start-up code has
        // run.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * The device's status object as stored by the server; status-switch requests update it.
     */
    private static JSONObject status(String popinfoId) {
        return server.getDevice(popinfoId).optJSONObject("status");
    }

    /** Values of the stored events with the name (all events with null), oldest first. */
    private static List<String> storedEvents(String name) {
        List<String> values = new ArrayList<>();
        // With a null name there is no WHERE clause and no selection arguments, so every row is
        // returned.
        String where = name == null ? "" : " WHERE name = ?";
        try (Cursor cursor = PopinfoDatabase.getInstance(app()).getReadableDatabase().rawQuery(
                "SELECT value FROM events" + where + " ORDER BY id", name == null ? null : new String[]{name})) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    private static void assertDialog(int messageId) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app().getString(messageId), shadowOf(dialog).getMessage().toString());
        // Dismissed so that later assertDialog calls find only dialogs shown after this one.
        dialog.dismiss();
    }
}
