/*
 * Exercises the SDK's local state with no server: notification switches and interval setters, the
 * event-tracking switch and its periodic send work, the agreement and privacy-control preferences,
 * and the relative time text. Each test takes a Context from app() and sets manifest meta-data
 * flags through flag(), so each result depends on which flags are set before the call. The shared
 * callback appends every answer it gets to answers, and the privacy tests compare that list in
 * call order. The default time zone is read once when the class loads and restored after each
 * test, because the time-ago test replaces it.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.work.WorkInfo;
import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.device.BluetoothScanner;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.PopinfoSettingsManager;
import testsupport.SdkTestBase;

public class PopinfoSdkCoreTest extends SdkTestBase {
    /**
     * Preference keys holding the push, location and Bluetooth agreements; the tests write them as
     * Booleans or, for the older form, as ints.
     */
    private static final String PUSH = "popinfo_agreement_push";
    private static final String LOCATION = "popinfo_agreement_location";
    private static final String BLUETOOTH = "popinfo_agreement_bluetooth";
    /**
     * Read during class initialization, before any test calls TimeZone.setDefault.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * JUnit creates a new instance for each test method, so this list starts empty in every test.
     */
    private final List<Object> answers = new ArrayList<>();
    private final PopinfoAsyncCallback<Boolean> callback = new PopinfoAsyncCallback<Boolean>() {
        @Override
        public void onResponse(Boolean value) {
            answers.add(value);
        }
    };

    @After
    public void restoreZone() {
        // Without this, the shifted zone from the time-ago test would still be the default in
        // later tests.
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void notificationSettingsAreKeptAndIntervalsRangeChecked() {
        Context c = app();
        PopinfoSettingUtils.setSoundEnabled(c, false);
        PopinfoSettingUtils.setPopupEnabled(c, true);
        PopinfoSettingUtils.setVibrationEnabled(c, false);
        assertFalse(PopinfoSettingUtils.isSoundEnabled(c));
        assertTrue(PopinfoSettingUtils.isPopupEnabled(c));
        assertFalse(PopinfoSettingUtils.isVibrationEnabled(c));
        PopinfoSettingUtils.setSoundEnabled(c, true);
        PopinfoSettingUtils.setPopupEnabled(c, false);
        PopinfoSettingUtils.setVibrationEnabled(c, true);
        assertTrue(PopinfoSettingUtils.isSoundEnabled(c));
        assertFalse(PopinfoSettingUtils.isPopupEnabled(c));
        assertTrue(PopinfoSettingUtils.isVibrationEnabled(c));

        // The get-info interval defaults to 3600; 0 is refused and 120 stays stored.
        assertEquals(3600, PopinfoSettingUtils.getGetInfoInterval(c));
        assertTrue(PopinfoSettingUtils.setGetInfoInterval(c, 120));
        assertFalse(PopinfoSettingUtils.setGetInfoInterval(c, 0));
        assertEquals(120, PopinfoSettingUtils.getGetInfoInterval(c));

        // The scan interval defaults to 60, and the scanner reads it in milliseconds, so 90 gives
        // 90000.
        assertEquals(60, PopinfoSettingUtils.getBluetoothScanInterval(c));
        assertTrue(PopinfoSettingUtils.setBluetoothScanInterval(c, 90));
        assertEquals(90, PopinfoSettingUtils.getBluetoothScanInterval(c));
        assertEquals(90000L, BluetoothScanner.getScanIntervalMillis(c));
        // The accepted range is 10 to 3600 inclusive: 9 and 3601 are refused and leave 90, while
        // both ends are stored.
        assertFalse(PopinfoSettingUtils.setBluetoothScanInterval(c, 9));
        assertFalse(PopinfoSettingUtils.setBluetoothScanInterval(c, 3601));
        assertEquals(90, PopinfoSettingUtils.getBluetoothScanInterval(c));
        assertTrue(PopinfoSettingUtils.setBluetoothScanInterval(c, 10));
        assertTrue(PopinfoSettingUtils.setBluetoothScanInterval(c, 3600));
        assertEquals(3600, PopinfoSettingUtils.getBluetoothScanInterval(c));
    }

    @Test
    public void eventTrackingSwitchFollowsMetaDataAndSchedulesSendWork() {
        Context c = app();
        // App start leaves the periodic event-send work enqueued. Turning tracking off must bring
        // every such work to a finished state, and turning it on must enqueue it again; waitFor
        // polls because the scheduling is asynchronous.
        waitFor(() -> sendWork().contains(WorkInfo.State.ENQUEUED));
        PopinfoSettingUtils.setEventTrackingEnabled(c, false);
        assertFalse(PopinfoSettingUtils.isEventTrackingEnabled(c));
        waitFor(() -> sendWork().stream().allMatch(WorkInfo.State::isFinished));
        PopinfoSettingUtils.setEventTrackingEnabled(c, true);
        assertTrue(PopinfoSettingUtils.isEventTrackingEnabled(c));
        waitFor(() -> sendWork().contains(WorkInfo.State.ENQUEUED));

        // Without the meta-data flag the setter does nothing and tracking always reads as on.
        flag("POPINFO_USES_EVENT_TRACKING_METHOD", false);
        PopinfoSettingUtils.setEventTrackingEnabled(c, false);
        assertTrue(PopinfoSettingUtils.isEventTrackingEnabled(c));
        // The false written while the flag was off was never kept, so tracking still reads as on.
        flag("POPINFO_USES_EVENT_TRACKING_METHOD", true);
        assertTrue(PopinfoSettingUtils.isEventTrackingEnabled(c));
        // This false is stored while the flag is on, but once the flag is cleared the stored value
        // is ignored and tracking reads as on.
        PopinfoSettingUtils.setEventTrackingEnabled(c, false);
        flag("POPINFO_USES_EVENT_TRACKING_METHOD", false);
        assertTrue(PopinfoSettingUtils.isEventTrackingEnabled(c));
    }

    @Test
    public void agreementsAreDoneOncePushLocationAndBluetoothAreAgreed() {
        Context c = app();
        // On a fresh install both dialogs are due and the agreements are not done.
        assertTrue(PopinfoPrefs.shouldShowPushDialog(c));
        assertTrue(PopinfoPrefs.shouldShowLocationDialog(c));
        assertFalse(PopinfoPrefs.isAllAgreementsDone(c));
        PopinfoPrefs.setBooleanPref(c, PUSH, true);
        PopinfoPrefs.setBooleanPref(c, LOCATION, true);
        assertFalse(PopinfoPrefs.shouldShowPushDialog(c));
        // The app uses iBeacon and targets API 31+, so Bluetooth needs its own agreement.
        assertTrue(PopinfoPrefs.shouldShowLocationDialog(c));
        PopinfoPrefs.setBooleanPref(c, BLUETOOTH, true);
        // Only once all three agreements are stored does the location dialog stop, and only then
        // do the agreements count as done.
        assertFalse(PopinfoPrefs.shouldShowLocationDialog(c));
        assertTrue(PopinfoPrefs.isAllAgreementsDone(c));
    }

    @Test
    public void oldIntAgreementsBecomeBooleansAndPushAgreementCanBeSkipped() {
        Context c = app();
        // Bluetooth is agreed first, so the location dialog depends only on the location value.
        PopinfoPrefs.setBooleanPref(c, BLUETOOTH, true);
        // Int values stand for the older stored form: 0 reads as not agreed and 1 as agreed. The
        // getAll checks show that reading them rewrites both entries as Booleans.
        PopinfoPrefs.setIntPref(c, PUSH, 0);
        PopinfoPrefs.setIntPref(c, LOCATION, 1);
        assertTrue(PopinfoPrefs.shouldShowPushDialog(c));
        assertFalse(PopinfoPrefs.shouldShowLocationDialog(c));
        assertEquals(Boolean.FALSE, PopinfoPrefs.getPreferences(c).getAll().get(PUSH));
        assertEquals(Boolean.TRUE, PopinfoPrefs.getPreferences(c).getAll().get(LOCATION));

        // With no push agreement stored and the SDK disabled, the skip flag makes the push dialog
        // unnecessary, and isEnabled then reports true despite setEnabled(false).
        PopinfoPrefs.removePref(c, PUSH);
        PopinfoPrefs.setEnabled(c, false);
        flag("POPINFO_SKIP_PUSH_AGREEMENT", true);
        assertFalse(PopinfoPrefs.shouldShowPushDialog(c));
        assertTrue(PopinfoPrefs.isEnabled(c));
    }

    @Test
    public void privacyControlHidesIdsAndBlocksEventsUntilAccepted() {
        Context c = app();
        // With privacy control in use and Denied stored, both stored ids read as null and events
        // are refused.
        flag("POPINFO_USES_PRIVACY_CONTROL", true);
        PopinfoPrefs.setPopinfoId(c, "p-1");
        PopinfoPrefs.setUserId(c, "u-1");
        PopinfoPrefs.setIntPref(c, PopinfoPrefs.PREF_PRIVACY_CONTROL, PopinfoPrivacyControlStatus.Denied.getInt());
        assertNull(PopinfoPrefs.getPopinfoId(c));
        assertNull(PopinfoPrefs.getUserId(c));
        assertFalse(EventTracking.isEventTrackingEnabled(c));
        assertFalse(EventTracking.addEventTracking(c, "shop.visit", null));

        // The callback gets true, the status becomes Accepted and is no longer pending, the user
        // id is readable again and events are accepted.
        PopinfoPrefs.removePref(c, "popinfo_id");
        PopinfoSettingsManager.setPrivacyControlStatus(c, PopinfoPrivacyControlStatus.Accepted, callback);
        assertEquals(List.of(true), answers);
        assertEquals(PopinfoPrivacyControlStatus.Accepted, PopinfoPrefs.getPrivacyControlStatus(c));
        assertFalse(PopinfoPrefs.isPrivacyControlPending(c));
        assertEquals("u-1", PopinfoPrefs.getUserId(c));
        assertTrue(EventTracking.addEventTracking(c, "shop.visit", null));
    }

    @Test
    public void privacyStatusIsDerivedWhenUnsetAndChangedOnlyWithPrivacyControl() {
        Context c = app();
        // Without the privacy-control flag, setting a status answers false, the first entry of
        // answers, and nothing becomes pending.
        PopinfoSettingsManager.setPrivacyControlStatus(c, PopinfoPrivacyControlStatus.Denied, callback);
        assertFalse(PopinfoPrefs.isPrivacyControlPending(c));

        // With the flag on and no status stored, the status is NotDetermined and pending; setting
        // Denied then answers true.
        flag("POPINFO_USES_PRIVACY_CONTROL", true);
        assertEquals(PopinfoPrivacyControlStatus.NotDetermined, PopinfoPrefs.getPrivacyControlStatus(c));
        assertTrue(PopinfoPrefs.isPrivacyControlPending(c));
        PopinfoSettingsManager.setPrivacyControlStatus(c, PopinfoPrivacyControlStatus.Denied, callback);
        assertEquals(PopinfoPrivacyControlStatus.Denied, PopinfoPrefs.getPrivacyControlStatus(c));
        assertEquals(List.of(false, true), answers);

        // With the stored status removed and a popinfo id present, the status is derived as
        // Accepted, so the id is readable.
        PopinfoPrefs.removePref(c, PopinfoPrefs.PREF_PRIVACY_CONTROL);
        PopinfoPrefs.setPopinfoId(c, "p-1");
        assertEquals(PopinfoPrivacyControlStatus.Accepted, PopinfoPrefs.getPrivacyControlStatus(c));
        assertEquals("p-1", PopinfoPrefs.getPopinfoId(c));
    }

    @Test
    public void timeAgoShowsMinutesHoursTodayYesterdayOrDate() {
        long now = System.currentTimeMillis();
        long hour = 3600000L;
        // A zone in which it is now 23:30, so 23 hours ago is still today.
        long offset = Math.floorMod(23 * hour + hour / 2 - now, 24 * hour);
        // floorMod gives an offset in [0, 24h); offsets above 12h are shifted down a day, so for
        // example 20h becomes -4h with the same clock time.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > 12 * hour ? offset - 24 * hour : offset), "T"));
        Context c = app();
        // Just under an hour gives minutes (59), exactly an hour gives hours, and just under 12
        // hours gives 11, so the hour count is truncated.
        assertEquals("59分前", PopinfoCommonUtils.formatTimeAgo(c, now - hour + 1000L));
        assertEquals("1時間前", PopinfoCommonUtils.formatTimeAgo(c, now - hour));
        assertEquals("11時間前", PopinfoCommonUtils.formatTimeAgo(c, now - 12 * hour + 1000L));
        // At 23:30 local time, 23 hours back is 00:30 the same day ("今日"), while 30 hours back is
        // 17:30 the day before ("昨日").
        assertEquals("今日", PopinfoCommonUtils.formatTimeAgo(c, now - 23 * hour));
        assertEquals("昨日", PopinfoCommonUtils.formatTimeAgo(c, now - 30 * hour));
        // Three days back falls to a yyyy/MM/dd date, formatted in the shifted default zone.
        long old = now - 3 * 24 * hour;
        assertEquals(new SimpleDateFormat("yyyy/MM/dd").format(old), PopinfoCommonUtils.formatTimeAgo(c, old));
    }

    /**
     * Gathers the states of all works carrying the periodic event-send tag, reading the works map
     * while holding the WorkManagerImpl instance's monitor; waitFor calls it repeatedly.
     */
    private static List<WorkInfo.State> sendWork() {
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(app());
        List<WorkInfo.State> states = new ArrayList<>();
        synchronized (workManager) {
            for (WorkManagerImpl.Work work : workManager.works.values()) {
                if (work.tags.contains(PopinfoWorker.PERIODIC_EVENT_SEND_WORK_TAG)) {
                    states.add(work.spec.state);
                }
            }
        }
        return states;
    }
}
