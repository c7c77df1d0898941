package jp.quavalor.popinfo.sdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;
import jp.quavalor.popinfo.sdk.exception.ApiErrorException;
import jp.quavalor.popinfo.sdk.exception.ApiException;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;
import jp.quavalor.popinfo.sdk.net.ApiUrls;
import jp.quavalor.popinfo.sdk.net.BaseApiRequest;

/**
 * Opens the SDK's screens. Each screen's class is named by an SDK string (a full class name or
 * one relative to the app's package), falling back to the SDK's own screen.
 */
public abstract class ActivityLauncher {
    public static final String DEFAULT_LIST_CLASS = "jp.quavalor.popinfo.sdk.PopinfoList";
    public static final String DEFAULT_POPUP_CLASS = "jp.quavalor.popinfo.sdk.PopinfoPopup";
    public static final String DEFAULT_SETTINGS_CLASS = "jp.quavalor.popinfo.sdk.PopinfoSettings";
    public static final String DEFAULT_SEGMENT_CLASS = "jp.quavalor.popinfo.sdk.PopinfoSegmentSelect";
    public static final String DEFAULT_SEGMENT_V2_CLASS = "jp.quavalor.popinfo.sdk.PopinfoSegmentV2";

    /** Stores the device's segments on the server: app id, popinfo_id. */
    public static final String SEGMENT_URL = "https://users.service.example/api/3.0/users/segment/android/%s/%s/";
    /** The id of the script element of the segment form page that holds the form as JSON. */
    public static final String SEGMENT_FORM_ELEMENT_ID = "popinfo_segment_form";

    private static final String PREF_SEGMENTS = "popinfo_segments";
    private static final String PREF_SEGMENT_FORM = "popinfo_segment_form";
    /** Held while segments are sent, so one sending follows the other. */
    private static final Object SEND_LOCK = new Object();

    public static void showMessageView(Context context, long messageId) {
        showMessageView(context, messageId, null);
    }

    /**
     * @param customActivityClass the screen to open, or null for popinfo_class_messageview
     */
    public static void showMessageView(Context context, long messageId, Class<?> customActivityClass) {
        Intent intent = newScreenIntent(context, customActivityClass, "popinfo_class_messageview", null);
        if (intent == null) {
            return;
        }
        intent.putExtra("id", String.valueOf(messageId));
        start(context, intent);
    }

    public static void showMessageView(Context context, PopinfoMessage message) {
        showMessageView(context, message, null);
    }

    /**
     * Opens the message screen for the message, handing its fields along as extras.
     */
    public static void showMessageView(Context context, PopinfoMessage message, Class<?> customActivityClass) {
        if (message == null) {
            PLog.e("showMessageView: no message");
            return;
        }
        Intent intent = newScreenIntent(context, customActivityClass, "popinfo_class_messageview", null);
        if (intent == null) {
            return;
        }
        intent.putExtra("id", String.valueOf(message.id));
        intent.putExtra("icon", message.icon);
        intent.putExtra("shop", message.shop);
        intent.putExtra("title", message.title);
        intent.putExtra("content-type", message.contentType);
        intent.putExtra("content", message.content);
        intent.putExtra("url", message.url);
        intent.putExtra("time", message.sentTime);
        start(context, intent);
    }

    public static void showPopinfoList(Context context) {
        showPopinfoList(context, null);
    }

    /**
     * @param customActivityClass the screen to open, or null for popinfo_class_list
     */
    public static void showPopinfoList(Context context, Class<?> customActivityClass) {
        Intent intent = newScreenIntent(context, customActivityClass, "popinfo_class_list", DEFAULT_LIST_CLASS);
        if (intent != null) {
            start(context, intent);
        }
    }

    /**
     * Opens the popup screen (popinfo_class_popup) for a pushed message.
     *
     * @param messageId     the message id
     * @param base64Message the message text in Base64, as pushed
     * @param icon          the icon URL, or null
     */
    public static void showPopup(Context context, String messageId, String base64Message, String icon) {
        Intent intent = newScreenIntent(context, null, "popinfo_class_popup", DEFAULT_POPUP_CLASS);
        if (intent == null) {
            return;
        }
        intent.putExtra("id", messageId);
        intent.putExtra("message", base64Message);
        intent.putExtra("icon", icon);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(context, intent);
    }

    /**
     * Opens the URL of a message in the app that handles it. The caller records the open.
     *
     * @throws InvalidArgumentException when the URL is empty, has no scheme, is a web URL
     *                                  without host, or no app can open it
     */
    public static void openUrl(Context context, String url, long messageId) throws InvalidArgumentException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            throw new InvalidArgumentException("URL is empty");
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        if (TextUtils.isEmpty(scheme)) {
            throw new InvalidArgumentException("URL has no scheme: " + url);
        }
        if ((scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https")) && TextUtils.isEmpty(uri.getHost())) {
            throw new InvalidArgumentException("URL has no host: " + url);
        }
        PLog.d("openUrl message " + messageId + ": " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            start(context, intent);
        } catch (ActivityNotFoundException e) {
            throw new InvalidArgumentException("No app opens " + url);
        }
    }

    public static void showPopinfoSettings(Context context) {
        showPopinfoSettings(context, null);
    }

    /**
     * @param customActivityClass the screen to open, or null for popinfo_class_settings
     */
    public static void showPopinfoSettings(Context context, Class<?> customActivityClass) {
        Intent intent = newScreenIntent(context, customActivityClass, "popinfo_class_settings", DEFAULT_SETTINGS_CLASS);
        if (intent != null) {
            start(context, intent);
        }
    }

    /**
     * The settings screen, opened from an in-app message's "setting" link.
     */
    public static void launchSetting(Activity activity) {
        showPopinfoSettings(activity);
    }

    public static boolean showSegmentSettings(Context context) {
        return showSegmentSettings(context, null);
    }

    /**
     * Opens the segment screen: popinfo_class_segment_v2 when the app uses the V2 segment settings,
     * otherwise popinfo_class_segment. False while privacy control is pending or when the screen
     * cannot be started.
     *
     * @param customActivityClass the screen to open, or null for the one the strings name
     */
    public static boolean showSegmentSettings(Context context, Class<?> customActivityClass) {
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "ActivityLauncher showSegmentSettings");
            return false;
        }
        Intent intent;
        if (MetaDataReader.usesV2SegmentSettings(context)) {
            intent = newScreenIntent(context, customActivityClass, "popinfo_class_segment_v2", DEFAULT_SEGMENT_V2_CLASS);
        } else {
            intent = newScreenIntent(context, customActivityClass, "popinfo_class_segment", DEFAULT_SEGMENT_CLASS);
        }
        if (intent == null) {
            return false;
        }
        try {
            start(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            PLog.e(e);
            return false;
        }
    }

    /**
     * Returns to the app's launcher activity, closing the SDK screen.
     */
    public static void goToMainActivity(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else {
            PLog.e("goToMainActivity: the app has no launcher activity");
        }
        activity.finish();
    }

    /**
     * The device's segments as rows with the keys key_id, key, value, label and selected. With
     * all, every option of the segment form (as last loaded) is listed, selected or not; without,
     * only the selected values.
     */
    public static ArrayList<HashMap<String, String>> getSegments(Context context, boolean all) {
        ArrayList<HashMap<String, String>> rows = new ArrayList<>();
        for (PopinfoSegmentModel.Segment segment : getSegmentsAsModel(context).getSegments()) {
            if (all) {
                for (PopinfoSegmentModel.Option option : segment.options) {
                    rows.add(segmentRow(segment, option.value, option.label, segment.isSelected(option.value)));
                }
            }
            for (String value : segment.select) {
                if (!all || !segment.hasOption(value)) {
                    rows.add(segmentRow(segment, value, segment.labelOf(value), true));
                }
            }
        }
        return rows;
    }

    /**
     * The device's segments: the groups of the segment form as last loaded, then any other group
     * set by the app, each with the values stored for it.
     */
    public static PopinfoSegmentModel getSegmentsAsModel(Context context) {
        JSONObject stored = readStoredSegments(context);
        ArrayList<PopinfoSegmentModel.Segment> list = new ArrayList<>();
        for (PopinfoSegmentModel.Segment segment : readCachedForm(context).getSegments()) {
            list.add(segment.withSelect(valuesOf(stored, segment.key)));
        }
        Iterator<String> keys = stored.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            boolean inForm = false;
            for (PopinfoSegmentModel.Segment segment : list) {
                inForm |= segment.key.equals(key);
            }
            if (!inForm) {
                ArrayList<String> values = valuesOf(stored, key);
                ArrayList<PopinfoSegmentModel.Option> options = new ArrayList<>();
                for (String value : values) {
                    options.add(new PopinfoSegmentModel.Option(value, value));
                }
                list.add(new PopinfoSegmentModel.Segment(0, key, key, values.size() > 1, options, values));
            }
        }
        return new PopinfoSegmentModel(list);
    }

    /**
     * Stores the groups' values (each group given replaces its values; an empty or null array
     * removes the group) and sends the device's segments to the server. On the main thread the
     * sending runs in the background and true means stored; on another thread it runs here and
     * true means the server took them. False for no groups, an empty group name, or while privacy
     * control is pending.
     */
    public static boolean setSegments(Context context, HashMap<String, String[]> spData) {
        if (context == null || spData == null || spData.isEmpty()) {
            return false;
        }
        for (String key : spData.keySet()) {
            if (TextUtils.isEmpty(key)) {
                PLog.e("setSegments: empty group");
                return false;
            }
        }
        if (PopinfoPrefs.isPrivacyControlPending(context)) {
            PLog.Privacy.logBlocked(context, "ActivityLauncher setSegments");
            return false;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        final String previous;
        synchronized (ActivityLauncher.class) {
            previous = PopinfoPrefs.getString(appContext, PREF_SEGMENTS);
            JSONObject stored = readStoredSegments(appContext);
            for (Map.Entry<String, String[]> entry : spData.entrySet()) {
                JSONArray values = new JSONArray();
                if (entry.getValue() != null) {
                    for (String value : entry.getValue()) {
                        if (value != null) {
                            values.put(value);
                        }
                    }
                }
                if (values.length() == 0) {
                    stored.remove(entry.getKey());
                } else {
                    putValues(stored, entry.getKey(), values);
                }
            }
            PopinfoPrefs.setStringPref(appContext, PREF_SEGMENTS, stored.toString());
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... ignored) {
                    return sendSegments(appContext, previous);
                }
            }.execute();
            return true;
        }
        return sendSegments(appContext, previous);
    }

    /**
     * The one-group form of setSegments.
     */
    public static boolean setSegments(Context context, String group, String[] values) {
        if (TextUtils.isEmpty(group)) {
            PLog.e("setSegments: empty group");
            return false;
        }
        HashMap<String, String[]> map = new HashMap<>();
        map.put(group, values);
        return setSegments(context, map);
    }

    /**
     * The segment form page (see AsyncManager.getSegmentForm) read into segments: the JSON in its
     * element with the id popinfo_segment_form. The form is kept for getSegmentsAsModel; a
     * group stored here keeps its stored values, a group not stored yet takes the server's.
     * Null when the page holds no readable form.
     */
    public static PopinfoSegmentModel parseSegmentForm(Context context, String page) {
        String json = formJson(page);
        if (json == null) {
            PLog.e("Segment form: no form in the page");
            return null;
        }
        PopinfoSegmentModel form;
        try {
            form = PopinfoSegmentModel.fromJson(new JSONObject(json));
            PopinfoPrefs.setStringPref(context, PREF_SEGMENT_FORM, form.toJson().toString());
        } catch (JSONException e) {
            PLog.e(e);
            return null;
        }
        ArrayList<PopinfoSegmentModel.Segment> list = new ArrayList<>();
        synchronized (ActivityLauncher.class) {
            JSONObject stored = readStoredSegments(context);
            boolean taken = false;
            for (PopinfoSegmentModel.Segment segment : form.getSegments()) {
                if (stored.has(segment.key)) {
                    list.add(segment.withSelect(valuesOf(stored, segment.key)));
                } else {
                    list.add(segment);
                    if (!segment.select.isEmpty()) {
                        putValues(stored, segment.key, new JSONArray(segment.select));
                        taken = true;
                    }
                }
            }
            if (taken) {
                PopinfoPrefs.setStringPref(context, PREF_SEGMENTS, stored.toString());
            }
        }
        return new PopinfoSegmentModel(list);
    }

    /**
     * Sends the stored segments to the server, on the calling thread; true when the server took
     * them. When it refuses them, the stored segments go back to {@code previous}.
     */
    private static boolean sendSegments(Context context, String previous) {
        synchronized (SEND_LOCK) {
            JSONObject segments;
            synchronized (ActivityLauncher.class) {
                segments = readStoredSegments(context);
            }
            try {
                new SegmentRequest(context, segments).execute();
                return true;
            } catch (ApiErrorException e) {
                PLog.e(e);
                synchronized (ActivityLauncher.class) {
                    PopinfoPrefs.setStringPref(context, PREF_SEGMENTS, previous);
                }
                return false;
            } catch (IOException e) {
                PLog.e(e);
                return false;
            }
        }
    }

    private static HashMap<String, String> segmentRow(PopinfoSegmentModel.Segment segment, String value,
                                                      String label, boolean selected) {
        HashMap<String, String> row = new HashMap<>();
        row.put("key_id", String.valueOf(segment.keyId));
        row.put("key", segment.key);
        row.put("value", value);
        row.put("label", label);
        row.put("selected", String.valueOf(selected));
        return row;
    }

    private static String formJson(String page) {
        if (page == null) {
            return null;
        }
        int id = page.indexOf("id=\"" + SEGMENT_FORM_ELEMENT_ID + "\"");
        if (id < 0) {
            return null;
        }
        int start = page.indexOf('>', id);
        int end = start < 0 ? -1 : page.indexOf("</script>", start);
        if (end < 0) {
            return null;
        }
        return page.substring(start + 1, end).trim();
    }

    private static JSONObject readStoredSegments(Context context) {
        String text = PopinfoPrefs.getString(context, PREF_SEGMENTS);
        if (!TextUtils.isEmpty(text)) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                PLog.e(e);
            }
        }
        return new JSONObject();
    }

    private static PopinfoSegmentModel readCachedForm(Context context) {
        String text = PopinfoPrefs.getString(context, PREF_SEGMENT_FORM);
        if (!TextUtils.isEmpty(text)) {
            try {
                return PopinfoSegmentModel.fromJson(new JSONObject(text));
            } catch (JSONException e) {
                PLog.e(e);
            }
        }
        return new PopinfoSegmentModel(Collections.<PopinfoSegmentModel.Segment>emptyList());
    }

    private static ArrayList<String> valuesOf(JSONObject stored, String key) {
        ArrayList<String> values = new ArrayList<>();
        JSONArray array = stored.optJSONArray(key);
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                values.add(array.optString(i));
            }
        }
        return values;
    }

    private static void putValues(JSONObject stored, String key, JSONArray values) {
        try {
            stored.put(key, values);
        } catch (JSONException e) {
            PLog.e(e);
        }
    }

    private static Intent newScreenIntent(Context context, Class<?> customActivityClass, String classResName,
                                          String defaultClassName) {
        if (customActivityClass != null) {
            return new Intent(context, customActivityClass);
        }
        String className = PopinfoCommonUtils.resolveClassName(context,
                PopinfoCommonUtils.getStringResource(context, classResName));
        if (className == null) {
            className = defaultClassName;
        }
        if (className == null) {
            PLog.e("No screen class for " + classResName);
            return null;
        }
        return new Intent().setClassName(context, className);
    }

    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * POST of the device's segments: {"popinfo_id":..,"segments":{group:[values]}}. The server
     * replaces the segments it holds for the device with them.
     */
    private static final class SegmentRequest extends BaseApiRequest {
        private final JSONObject segments;

        SegmentRequest(Context context, JSONObject segments) {
            super(context);
            this.segments = segments;
        }

        @Override
        public JSONObject fetchResponse(Context context) throws IOException {
            String popinfoId = PopinfoPrefs.getPopinfoId(context);
            if (popinfoId == null) {
                throw new ApiException("Not registered");
            }
            String appId = MetaDataReader.getMetaString(context, "POPINFO_APP_ID");
            JSONObject params = new JSONObject();
            try {
                params.put("popinfo_id", popinfoId);
                params.put("segments", segments);
            } catch (JSONException e) {
                throw new ApiException(e);
            }
            return postJson(String.format(ApiUrls.resolve(context, SEGMENT_URL), appId, popinfoId), params);
        }
    }
}
