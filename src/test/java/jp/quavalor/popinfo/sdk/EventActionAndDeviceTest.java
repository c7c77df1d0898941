/*
 * Runs the event, condition and device-scan paths of the SDK package end to end against the server
 * object, launching MainActivity with the first-run agreements already set. Most steps run as
 * WorkManager jobs, so tests poll with waitFor until server records, database rows or scheduled
 * work show the expected result, and the After hook waits until every non-periodic job has
 * finished so no work carries into the next test. Results are read back from SQLite: queued events
 * from PopinfoDatabase, conditions from ConditionDatabase, and stays and the whitelist from
 * StayDatabase. Conditions and whitelist entries are built as JSON by condition and entry, and
 * scan results are fed through Robolectric shadows before the scan actions are dispatched through
 * IntentDispatcher.
 */
package jp.quavalor.popinfo.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import androidx.work.impl.WorkManagerImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.device.BluetoothScanner;
import jp.quavalor.popinfo.sdk.device.DeviceHelper;
import jp.quavalor.popinfo.sdk.event.ConditionDatabase;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.event.StayDatabase;
import jp.quavalor.popinfo.sdk.manager.IntentDispatcher;
import jp.quavalor.popinfo.sdk.net.ConditionApiRequest;
import jp.velvoto.android.MainActivity;
import testsupport.AppTestBase;

public class EventActionAndDeviceTest extends AppTestBase {
    /**
     * Key under which conditions and whitelists are put on the server.
     */
    private static final String APP = "velvoto";
    /**
     * One day in milliseconds, used for condition period offsets and time shifts.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private static final String BEACON = "E2C56DB5-DFFB-48D2-B060-D0F5A71096E0";
    /**
     * Opening of the stored Wi-Fi event values for the lobby access point: its BSSID lower-cased
     * with URL-encoded colons, then its ESSID.
     */
    private static final String AP = "bssid=aa%3Abb%3Acc%3Add%3Aee%3A01&essid=Lobby";

    @After
    public void finishWork() {
        waitIdle();
    }

    @Test
    public void foregroundStartsSessionAndActionsAndBackgroundSendsEvents() throws Exception {
        // Condition 5's period starts one day before now, so it covers the whole test.
        server.putCondition(APP, condition(5, "lifecycle.check", 0, 0, -DAY));
        ActivityController<MainActivity> main = launch();
        String id = registeredWithStatus();
        // The launch schedules work whose action inputs include the location alarm and the Wi-Fi
        // and Bluetooth scans.
        waitFor(() -> actions().containsAll(List.of(IntentDispatcher.ACTION_LOCATION_ALARM,
                IntentDispatcher.ACTION_WIFI_SCAN, IntentDispatcher.ACTION_BLUETOOTH_SCAN)));
        // The rotation reaches both the application and the activity, yet only one active and one
        // background event are sent, so the configuration change does not count as leaving and
        // returning.
        Configuration land = new Configuration(app().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        app().onConfigurationChanged(land);
        main.configurationChange(land);
        main.pause().stop();
        waitFor(() -> names(id).contains("_S.app.background"));
        assertEquals(List.of("_S.app.active", "_S.app.background"), names(id));
        // The second event's trigger field names the move to the background.
        assertEquals("background", server.getEvents(id).get(1).optString("trigger"));

        // Showing and stopping the push popup queues no new active event; resuming MainActivity
        // afterwards queues exactly one.
        Intent push = new Intent(app(), PopinfoPopup.class).putExtra("id", "1").putExtra("message", "aGk=");
        Robolectric.buildActivity(PopinfoPopup.class, push).setup().pause().stop();
        assertTrue(stored("_S.app.active").isEmpty());
        main.restart().resume();
        assertEquals(1, stored("_S.app.active").size());
        waitFor(() -> longs(conditions(), "SELECT condition_id FROM condition").contains(5L));
    }

    @Test
    public void trackedEventShowsInappMessageAndCountsIt() throws Exception {
        server.putCondition(APP, condition(7, "cart.add", 0, 0, -DAY));
        MainActivity activity = launch().get();
        String id = registeredWithStatus();
        fetchConditions(activity, 7);
        // Period row ids before tracking, so the test can show that counting leaves the periods
        // untouched.
        List<Long> periods = longs(conditions(), "SELECT id FROM condition_period");
        EventTracker.trackAppForeground(activity);
        // With condition 7 active, tracking returns true, counts one on the server, starts the
        // in-app message carrying the condition's script and ids, and sets the local total to 1.
        assertTrue(EventTracking.trackEvent(activity, "cart.add", null));
        waitFor(() -> server.getCountUps(id, 7) == 1);
        Intent shown = inappMessages().get(0);
        assertEquals("<p>7</p>", shown.getStringExtra("inapp_html"));
        assertEquals("7 m7 d7", String.join(" ", shown.getStringExtra("condition_id"),
                shown.getStringExtra("message_id"), shown.getStringExtra("delivery_id")));
        assertEquals(List.of(1L), longs(conditions(), "SELECT total_count FROM condition_count WHERE condition_id = 7"));
        assertEquals(periods, longs(conditions(), "SELECT id FROM condition_period"));
    }

    @Test
    public void conditionsNotSavedAreFetchedAgain() throws Exception {
        server.putCondition(APP, condition(8, "cart.view", 0, 0, -DAY));
        registered();
        // A temporary trigger aborts every insert into condition_period, so saving the fetched
        // conditions fails and the request throws IOException; once it is dropped, the next
        // request fetches condition 8 again and saves it.
        conditions().execSQL("CREATE TEMP TRIGGER full BEFORE INSERT ON condition_period BEGIN SELECT RAISE(ABORT, 'full'); END");
        assertThrows(IOException.class, () -> new ConditionApiRequest(app()).execute());
        conditions().execSQL("DROP TRIGGER full");
        new ConditionApiRequest(app()).execute();
        assertEquals(List.of(8L), longs(conditions(), "SELECT condition_id FROM condition_period"));
    }

    @Test
    public void conditionsTriggerOnlyWhenListedInPeriodAndUnderCounts() throws Exception {
        // Condition 1 has an ignore action, condition 2 has a total limit of 1, and condition 3
        // has a daily limit of 1 with its period starting tomorrow.
        server.putCondition(APP, condition(1, "quiet", 0, 0, -DAY).put("action_type", "ignore"));
        server.putCondition(APP, condition(2, "buy", 1, 0, -DAY));
        server.putCondition(APP, condition(3, "late", 0, 1, DAY));
        MainActivity activity = launch().get();
        String id = registeredWithStatus();
        fetchConditions(activity, 3);
        EventTracking.trackEvent(activity, "quiet", null);
        EventTracking.trackEvent(activity, "buy", null);
        waitFor(() -> server.getCountUps(id, 2) == 1);
        // Only one in-app message is started, for buy; quiet's ignore action starts none.
        assertEquals(1, inappMessages().size());
        long now = System.currentTimeMillis();
        long[] none = new long[0];
        // buy, having reached its total of 1, no longer triggers; a prefix of an event name
        // matches nothing; late only triggers once its period has begun, two days on.
        assertArrayEquals(none, triggered("buy", now));
        assertArrayEquals(none, triggered("bu", now));
        assertArrayEquals(none, triggered("late", now));
        assertArrayEquals(new long[]{3}, triggered("late", now + 2 * DAY));
        // Counting late once at that time blocks it for the rest of that day, and a day later it
        // triggers again.
        ConditionDatabase.incrementCount(activity, 3, now + 2 * DAY);
        assertArrayEquals(none, triggered("late", now + 2 * DAY));
        assertArrayEquals(new long[]{3}, triggered("late", now + 3 * DAY));
    }

    @Test
    public void wifiScanOfWhitelistedAccessPointRecordsItsStay() throws Exception {
        // Whitelist entry for the lobby BSSID with an rssi of -70 and an rssi_out of -80.
        JSONArray whitelist = new JSONArray().put(entry("BSSID", "AA:BB:CC:DD:EE:01", -70, -80));
        server.setWhitelist(APP, whitelist);
        MainActivity activity = launch().get();
        registeredWithStatus();
        waitIdle();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(lobby(-60)));
        // Turning location on scans at once and records the lobby at -60 as entered.
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationEnabled(activity, true, cb)));
        waitIdle();
        assertEquals(List.of(AP + "&rssi=-60"), stored("_wifi.in"));
        // A stronger signal while inside records nothing new; a weak -85 records leaving with the
        // strongest level seen, -50.
        scanWifi(lobby(-50));
        assertEquals(List.of(AP + "&rssi=-60"), stored("_wifi.in"));
        scanWifi(lobby(-85));
        assertEquals(List.of(AP + "&maxRssi=-50"), stored("_wifi.out"));
        // The lobby is entered again at -60, and the stay rows are then aged past the Wi-Fi stay
        // span.
        scanWifi(lobby(-60));
        StayDatabase.getWritableDb(app()).execSQL("UPDATE stay_list SET updated = updated - ?",
                new Object[]{DeviceHelper.WIFI_STAY_SPAN_MILLIS + 1000});

        // The whitelist's last-modified time and row ids are noted before the same list is put on
        // the server again.
        String modified = "popinfo_last_modified_white_list";
        long fetched = PopinfoPrefs.getLongPref(app(), modified);
        List<Long> rows = longs(StayDatabase.getReadableDb(app()), "SELECT id FROM whitelist");
        server.setWhitelist(APP, whitelist);
        // An empty scan after the aged stay records leaving at a max of -60, refreshes the
        // whitelist fetch time and keeps the same whitelist rows.
        scanWifi();
        assertEquals(List.of(AP + "&maxRssi=-50", AP + "&maxRssi=-60"), stored("_wifi.out"));
        assertEquals(2, stored("_wifi.in").size());
        assertTrue(PopinfoPrefs.getLongPref(app(), modified) > fetched);
        assertEquals(rows, longs(StayDatabase.getReadableDb(app()), "SELECT id FROM whitelist"));
    }

    @Test
    public void whitelistMatchesSsidBeaconUuidPrefixAndEntryRssi() throws Exception {
        // An ESSID entry for Lobby and an iBeacon entry named by the UUID followed by _1.
        server.setWhitelist(APP, new JSONArray().put(entry("ESSID", "Lobby", -70, -80))
                .put(entry("iBeacon", BEACON + "_1", -75, -90)));
        launch();
        registeredWithStatus();
        locationReady();
        // Only the first result is recorded: its quoted SSID still matches Lobby and -65 passes
        // -70; the second matches but -75 is too weak, and Lobby2 does not match.
        scanWifi(wifi("AA:BB:CC:DD:EE:01", "\"Lobby\"", -65), wifi("AA:BB:CC:DD:EE:03", "Lobby", -75),
                wifi("AA:BB:CC:DD:EE:04", "Lobby2", -40));
        assertEquals(List.of(AP + "&rssi=-65"), stored("_wifi.in"));

        // Bluetooth LE is made present, permitted and enabled so the scan action can run.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = ((BluetoothManager) app().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // Of two beacons with the whitelisted UUID, major 1 at -70 is recorded and the stronger
        // major 3 at -60 is not, so the part of the entry name after the UUID must match too.
        scanner.addScanResult(beacon(adapter, "00:11:22:33:44:01", 1, 2, -70));
        scanner.addScanResult(beacon(adapter, "00:11:22:33:44:02", 3, 2, -60));
        assertTrue(IntentDispatcher.dispatch(app(), new Intent(IntentDispatcher.ACTION_BLUETOOTH_SCAN)));
        // Advancing the main looper by the scan window lets the scan finish and its results be
        // handled.
        ShadowLooper.idleMainLooper(BluetoothScanner.SCAN_WINDOW_MILLIS, TimeUnit.MILLISECONDS);
        assertEquals(List.of("uuid=" + BEACON.toLowerCase(Locale.US) + "&major=1&minor=2&rssi=-70"),
                stored("_beacon.in"));
    }

    @Test
    public void locationAlarmGetsFixAndSwitchesSendWhatDeviceCanDo() throws Exception {
        MainActivity activity = launch().get();
        String id = registeredWithStatus();
        waitIdle();
        PopinfoCommonUtils.setDefaultAgreements(activity);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager location = locations();
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is off and background scanning unavailable before location is enabled.
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationEnabled(activity, true, cb)));
        // Enabling location registers a location listener; the simulated fix is delivered once the
        // main looper runs.
        waitFor(() -> !location.getLocationUpdateListeners().isEmpty());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.68);
        fix.setLongitude(139.76);
        fix.setTime(System.currentTimeMillis());
        location.simulateLocation(fix);
        ShadowLooper.idleMainLooper();
        // Last-known locations are cleared for all three providers, so the longitude read next
        // comes from the fix the SDK received.
        for (String provider : new String[]{"gps", "network", "passive"}) {
            location.setLastKnownLocation(provider, null);
        }
        assertEquals(139.76, PopinfoUtils.getLatestLocation(activity).getLongitude(), 1e-9);

        // With Wi-Fi back on, both location-source changes report success; the queued status
        // updates are location and Wi-Fi enabled, and the server's device status shows Bluetooth
        // disabled.
        wifi.setWifiEnabled(true);
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationSource(activity, "|fused|", cb)));
        assertTrue(answer(cb -> PopinfoSettingUtils.setLocationSource(activity, "all", cb)));
        assertEquals(List.of("locationEnabled=true", "wifiEnabled=true"), stored("_update.status"));
        JSONObject status = server.getDevice(id).getJSONObject("status");
        assertEquals("true true false", status.get("location_enabled") + " " + status.get("wifi_enabled")
                + " " + status.get("bluetooth_enabled"));
    }

    /** Starts the app past its first-run agreements. */
    private static ActivityController<MainActivity> launch() {
        for (String step : new String[]{"push", "location", "bluetooth"}) {
            PopinfoPrefs.setBooleanPref(app(), "popinfo_agreement_" + step, true);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static long[] triggered(String event, long time) {
        return ConditionDatabase.findTriggeredConditions(app(), event, time);
    }

    /** Registered, and the first user status sent. */
    private static String registeredWithStatus() {
        // Waits until the last sent status mentions bluetooth_enabled; valueOf turns a missing
        // value into "null", so the check is false instead of throwing.
        waitFor(() -> String.valueOf(PopinfoPrefs.getString(app(), "popinfo_old_send_value")).contains("bluetooth_enabled"));
        return PopinfoPrefs.getPopinfoId(app());
    }

    /** Launch work done; location permitted and on. */
    private static void locationReady() {
        waitIdle();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        PopinfoPrefs.setLocationEnabled(app(), true);
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Polls WorkManager's job table under its lock until each job is periodic or in a finished
     * state; periodic jobs are left out since they repeat.
     */
    private static void waitIdle() {
        WorkManagerImpl work = WorkManagerImpl.getInstance(app());
        waitFor(() -> {
            synchronized (work) {
                return work.works.values().stream().allMatch(w -> w.spec.isPeriodic() || w.spec.state.isFinished());
            }
        });
    }

    /**
     * The action input of each job WorkManager holds, read under the same lock; a job without one
     * gives null.
     */
    private static List<Object> actions() {
        WorkManagerImpl work = WorkManagerImpl.getInstance(app());
        synchronized (work) {
            return work.works.values().stream().map(w -> w.spec.input.values.get("action")).collect(Collectors.toList());
        }
    }

    /**
     * Bringing the app to the foreground starts the condition fetch; this waits until the given id
     * is stored.
     */
    private static void fetchConditions(MainActivity activity, long conditionId) {
        EventTracker.trackAppForeground(activity);
        waitFor(() -> longs(conditions(), "SELECT condition_id FROM condition").contains(conditionId));
    }

    private static SQLiteDatabase conditions() {
        return ConditionDatabase.getDatabase(app());
    }

    /**
     * Drains every started activity intent and keeps those aimed at PopinfoInappMessageView; the
     * rest are consumed and no longer visible to later checks.
     */
    private static List<Intent> inappMessages() {
        List<Intent> shown = new ArrayList<>();
        for (Intent intent; (intent = shadowOf(app()).getNextStartedActivity()) != null; ) {
            if (PopinfoInappMessageView.class.getName().equals(intent.getComponent().getClassName())) {
                shown.add(intent);
            }
        }
        return shown;
    }

    /**
     * Sets the scan results, then dispatches the Wi-Fi scan action, which must be accepted; with
     * no arguments the scan is empty.
     */
    private static void scanWifi(ScanResult... results) {
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setScanResults(List.of(results));
        assertTrue(IntentDispatcher.dispatch(app(), new Intent(IntentDispatcher.ACTION_WIFI_SCAN)));
    }

    private static ScanResult lobby(int level) {
        return wifi("AA:BB:CC:DD:EE:01", "Lobby", level);
    }

    /**
     * The SSID is stored exactly as given, quotes included.
     */
    private static ScanResult wifi(String bssid, String ssid, int level) {
        ScanResult result = new ScanResult();
        result.BSSID = bssid;
        result.SSID = ssid;
        result.level = level;
        return result;
    }

    /**
     * Builds a 27-byte scan record: a fixed six-byte header, the 16-byte UUID, major and minor as
     * two-byte values and one last byte; the rssi goes on the ScanResult itself.
     */
    private static android.bluetooth.le.ScanResult beacon(BluetoothAdapter adapter, String address, int major, int minor, int rssi) {
        UUID uuid = UUID.fromString(BEACON);
        byte[] data = new byte[27];
        ByteBuffer.wrap(data).put(new byte[]{26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
                .putShort((short) major).putShort((short) minor).put((byte) -59);
        return new android.bluetooth.le.ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(data), rssi, 0);
    }

    private static JSONObject entry(String type, String name, int rssi, int rssiOut) throws JSONException {
        return new JSONObject().put("type", type).put("name", name).put("rssi", rssi).put("rssi_out", rssiOut);
    }

    /** Its period begins at now + start and lasts five days. */
    private static JSONObject condition(long id, String event, int maxTotal, int maxDaily, long start) throws JSONException {
        // Dates carry a numeric zone offset, such as +0000, and use the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        long from = System.currentTimeMillis() + start;
        JSONObject period = new JSONObject().put("start", format.format(from)).put("end", format.format(from + 5 * DAY));
        // The event name and the period go in one-element arrays; the content gives the in-app
        // message its ids and HTML, so id 7 gives d7, m7 and <p>7</p>.
        return new JSONObject().put("condition_id", id).put("max_total_count", maxTotal)
                .put("max_total_count_per_day", maxDaily).put("category", "inapp").put("target", "all")
                .put("is_active", true)
                .put("trigger", new JSONObject().put("event_name", new JSONArray().put(event))
                        .put("period", new JSONArray().put(period)))
                .put("content", new JSONObject().put("delivery_id", "d" + id).put("message_id", "m" + id)
                        .put("script", "<p>" + id + "</p>"));
    }

    /**
     * Names of the events the server got for this id, in the server's order.
     */
    private static List<String> names(String popinfoId) {
        return server.getEvents(popinfoId).stream().map(event -> event.optString("name")).collect(Collectors.toList());
    }

    /** Values of the events stored under the name, without the device params. */
    private static List<String> stored(String name) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = PopinfoDatabase.getInstance(app()).getReadableDatabase().rawQuery(
                "SELECT value FROM events WHERE name = ? ORDER BY id", new String[]{name})) {
            while (cursor.moveToNext()) {
                // Splits at the first pModel parameter, with or without a leading &, and keeps the
                // part before it.
                values.add(cursor.getString(0).split("&?pModel=")[0]);
            }
        }
        return values;
    }

    /**
     * First column of each row as a long, in query order.
     */
    private static List<Long> longs(SQLiteDatabase db, String sql) {
        List<Long> values = new ArrayList<>();
        try (Cursor cursor = db.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getLong(0));
            }
        }
        return values;
    }

}
