/*
 * Checks the event-tracking path against the SDK's events table. trackEvent validates a name and
 * its items, then stores a row whose value is the URL-encoded items followed by the device
 * parameters. makeEventTrackingPayload reads stored rows into the JSON sent upstream, and
 * deleteEvents removes the rows a payload took. deleteOldEvents prunes rows by age. Each test
 * reads the table back through the events helper.
 */
package jp.quavalor.popinfo.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;

import org.json.JSONArray;
import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PopinfoDatabase;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import testsupport.SdkTestBase;

public class EventTrackingTest extends SdkTestBase {
    /**
     * Device parameters that the stored event values in these tests end with. Model and OS release
     * come from Build and are URL-encoded the same way as the items, so the expected strings match
     * whatever the test runtime reports.
     */
    private static final String DEVICE = "pModel=" + URLEncoder.encode(Build.MODEL, StandardCharsets.UTF_8)
            + "&pOsVer=" + URLEncoder.encode(Build.VERSION.RELEASE, StandardCharsets.UTF_8)
            + "&pPopinfoVer=1202&pUsesPush=true";
    /**
     * Milliseconds in one day, used to place events on either side of the forty-day cutoff.
     */
    private static final long DAY = 86400000L;

    @Test
    public void trackedEventIsStoredWithDeviceParamsAndPutInThePayload() throws Exception {
        Context c = app();
        // The space in the item value is encoded as a plus, so "a b" is stored as shop=a+b, joined
        // to the device parameters with an ampersand.
        assertTrue(EventTracking.trackEvent(c, "shop.visit", List.of(new PopinfoEventItem("shop", "a b"))));
        assertEquals(List.of("shop.visit shop=a+b&" + DEVICE), events());

        // With the push agreement set, the payload's value gains &agreementPush=true after the
        // stored value, as asserted below; the stored row itself has no agreement parameter.
        PopinfoPrefs.setBooleanPref(c, "popinfo_agreement_push", true);
        EventTracking.EventPayload payload = EventTracking.makeEventTrackingPayload(c);
        JSONArray sent = payload.json.getJSONArray("events");
        assertEquals(1, sent.length());
        assertEquals("shop.visit", sent.getJSONObject(0).getString("name"));
        assertEquals("shop=a+b&" + DEVICE + "&agreementPush=true", sent.getJSONObject(0).getString("value"));
        // Nothing here creates sessions, so the sessions array is present but empty.
        assertEquals(0, payload.json.getJSONArray("sessions").length());
    }

    @Test
    public void trackEventRefusesLongValuesBadNamesAndReservedNames() {
        Context c = app();
        // Boundary pairs: a 128-character name is accepted and 129 refused; a 2046-character item
        // value is accepted and 2047 refused.
        String name128 = "n".repeat(128);
        assertTrue(EventTracking.trackEvent(c, name128, null));
        assertFalse(EventTracking.trackEvent(c, name128 + "n", null));
        assertTrue(EventTracking.trackEvent(c, "v", List.of(new PopinfoEventItem("k", "x".repeat(2046)))));
        assertFalse(EventTracking.trackEvent(c, "v", List.of(new PopinfoEventItem("k", "x".repeat(2047)))));
        assertFalse(EventTracking.trackEvent(c, "shop visit", null));
        // A name starting with _S. is refused by trackEvent, but trackEventInternal with its last
        // argument true stores it.
        assertFalse(EventTracking.trackEvent(c, "_S.list.appear", null));
        assertTrue(EventTracking.trackEventInternal(c, "_S.list.appear", null, true));
        assertTrue(EventTracking.trackEvent(c, "Az-09_.x", null));
        // Four calls return true: the 128-character name, the 2046-character value, the internal
        // _S. event and Az-09_.x. Four rows exist, so each refused call stored nothing.
        assertEquals(4, events().size());
    }

    @Test
    public void payloadTakesTheHundredOldestAndSentRowsAreDeleted() throws Exception {
        Context c = app();
        // Event i is stamped i seconds before now, so e104 is the oldest and e0 the newest.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 105; i++) {
            PopinfoDatabase.insertEvent(c, "e" + i, "n=" + i, now - i * 1000L);
        }
        EventTracking.EventPayload payload = EventTracking.makeEventTrackingPayload(c);
        JSONArray sent = payload.json.getJSONArray("events");
        // Of 105 rows the payload takes 100, oldest first: e104 down to e5.
        assertEquals(100, sent.length());
        assertEquals("e104", sent.getJSONObject(0).getString("name"));
        assertEquals("n=104", sent.getJSONObject(0).getString("value"));
        assertEquals("e5", sent.getJSONObject(99).getString("name"));

        // payload.eventIds holds the ids of the rows sent; deleting them leaves only the five
        // newest, e0 to e4.
        assertTrue(PopinfoDatabase.deleteEvents(c, payload.eventIds));
        assertEquals(List.of("e0 n=0", "e1 n=1", "e2 n=2", "e3 n=3", "e4 n=4"), events());
    }

    @Test
    public void eventsOlderThanFortyDaysAreDeletedAndTheDeletionRecorded() {
        Context c = app();
        long now = System.currentTimeMillis();
        // One event lies just past forty days and one just within it.
        PopinfoDatabase.insertEvent(c, "old", "", now - 41 * DAY);
        PopinfoDatabase.insertEvent(c, "recent", "", now - 39 * DAY);
        EventTracking.deleteOldEvents(c);
        // The recent row keeps its empty value, printed with a trailing space. The deletion is
        // itself recorded as an _event.delete event carrying the count removed (num=1) and the
        // device parameters.
        assertEquals(List.of("recent ", "_event.delete num=1&" + DEVICE), events());
    }

    /**
     * Reads the events table directly in id order; each row becomes name, a space, then value.
     */
    private static List<String> events() {
        List<String> rows = new ArrayList<>();
        try (Cursor cursor = PopinfoDatabase.getInstance(app()).getReadableDatabase()
                .rawQuery("SELECT name, value FROM events ORDER BY id", null)) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(0) + " " + cursor.getString(1));
            }
        }
        return rows;
    }
}
