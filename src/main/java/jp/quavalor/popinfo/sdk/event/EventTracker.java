package jp.quavalor.popinfo.sdk.event;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.quavalor.popinfo.sdk.PopinfoInappMessageView;
import jp.quavalor.popinfo.sdk.common.MetaDataReader;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.exception.ApiException;
import jp.quavalor.popinfo.sdk.net.ConditionApiRequest;
import jp.quavalor.popinfo.sdk.net.CountUpApiRequest;
import jp.quavalor.popinfo.sdk.net.MatchedConditionApiRequest;

import org.json.JSONException;

/**
 * Event actions: a tracked event that a stored condition lists can bring up an in-app message.
 * The local condition lookup and count run on the caller's thread; server requests run in order on
 * one background thread; the message is shown on the main thread.
 */
public abstract class EventTracker {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "popinfo-event-action");
        thread.setDaemon(true);
        return thread;
    });

    private static Context appContext(Context context) {
        Context app = context.getApplicationContext();
        return app != null ? app : context;
    }

    /** The device is registered and the app id is known, so event-action requests can be made. */
    private static boolean canRequest(Context context) {
        return PopinfoPrefs.getPopinfoId(context) != null
                && MetaDataReader.getMetaString(context, "POPINFO_APP_ID") != null;
    }

    /**
     * Looks up the conditions the event triggers (active, in period, under their counts) and, if
     * any, asks the server which one to act on. Unless the answer is "ignore", its in-app message
     * is shown and counted.
     */
    public static void track(Context context, String eventName) {
        if (context == null || eventName == null) {
            return;
        }
        final Context app = appContext(context);
        final long[] conditionIds;
        try {
            conditionIds = ConditionDatabase.findTriggeredConditions(app, eventName, System.currentTimeMillis());
        } catch (RuntimeException e) {
            PLog.e(e);
            return;
        }
        if (conditionIds.length == 0) {
            return;
        }
        if (!canRequest(app)) {
            PLog.d("<EA> not registered, conditions not asked: " + eventName);
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                askAndShow(app, conditionIds);
            } catch (RuntimeException e) {
                PLog.e(e);
            }
        });
    }

    private static void askAndShow(final Context context, long[] conditionIds) {
        MatchedEvent matched;
        try {
            matched = (MatchedEvent) new MatchedConditionApiRequest(context, conditionIds).execute();
        } catch (IOException | JSONException e) {
            PLog.e(e);
            return;
        }
        if (matched == null || matched.isIgnored()) {
            PLog.d("<EA> ignored");
            return;
        }
        final PopinfoInappMessage message = new PopinfoInappMessage(
                matched.conditionId, matched.messageId, matched.deliveryId, matched.script);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (showInappMessage(context, message)) {
                incrementCount(context, message.conditionId);
            }
        });
    }

    /**
     * Opens the in-app message screen (the class named by the string popinfo_class_inappmessageview)
     * with the message's HTML and ids. Returns false when there is nothing to show or the screen
     * cannot be started.
     */
    public static boolean showInappMessage(Context context, PopinfoInappMessage message) {
        if (context == null || message == null || TextUtils.isEmpty(message.html)) {
            return false;
        }
        String className = PopinfoCommonUtils.resolveClassName(context,
                PopinfoCommonUtils.getStringResource(context, "popinfo_class_inappmessageview"));
        if (className == null) {
            className = PopinfoInappMessageView.class.getName();
        }
        Intent intent = new Intent();
        intent.setClassName(context, className);
        intent.putExtra("inapp_html", message.html);
        intent.putExtra("condition_id", message.conditionId);
        intent.putExtra("message_id", message.messageId);
        intent.putExtra("delivery_id", message.deliveryId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            PLog.e(e);
            return false;
        }
    }

    /**
     * Counts one show of the condition's message: locally at once, then on the server (retried up
     * to popinfo_eventaction_max_retry times when the connection fails).
     */
    public static void incrementCount(Context context, final String conditionId) {
        if (context == null || conditionId == null) {
            return;
        }
        long id;
        try {
            id = Long.parseLong(conditionId);
        } catch (NumberFormatException e) {
            PLog.e("<EA> bad condition id: " + conditionId);
            return;
        }
        final Context app = appContext(context);
        try {
            ConditionDatabase.incrementCount(app, id, System.currentTimeMillis());
        } catch (RuntimeException e) {
            PLog.e(e);
        }
        EXECUTOR.execute(() -> {
            try {
                sendCountUp(app, conditionId);
            } catch (RuntimeException e) {
                PLog.e(e);
            }
        });
    }

    private static void sendCountUp(Context context, String conditionId) {
        if (!canRequest(context)) {
            return;
        }
        int retries = maxRetry(context);
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                new CountUpApiRequest(context, conditionId).execute();
                return;
            } catch (ApiException e) {
                PLog.e(e);
                return;
            } catch (IOException e) {
                PLog.e(e);
            } catch (JSONException e) {
                PLog.e(e);
                return;
            }
        }
    }

    private static int maxRetry(Context context) {
        String value = PopinfoCommonUtils.getStringResource(context, "popinfo_eventaction_max_retry");
        if (value != null) {
            try {
                int retries = Integer.parseInt(value.trim());
                if (retries >= 0 && retries <= 10) {
                    return retries;
                }
            } catch (NumberFormatException e) {
                PLog.e(e);
            }
        }
        return 0;
    }

    /**
     * The app came to the foreground: fetch the current conditions (the request answers 304 when
     * nothing changed since the last fetch, and the stored ones stay).
     */
    public static void trackAppForeground(Activity activity) {
        if (activity == null) {
            return;
        }
        final Context app = appContext(activity);
        EXECUTOR.execute(() -> {
            try {
                if (canRequest(app)) {
                    new ConditionApiRequest(app).execute();
                }
            } catch (IOException e) {
                PLog.d("<EA> conditions not updated: " + e.getMessage());
            } catch (RuntimeException e) {
                PLog.e(e);
            }
        });
    }
}
