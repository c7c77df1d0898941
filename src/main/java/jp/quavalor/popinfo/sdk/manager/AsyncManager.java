package jp.quavalor.popinfo.sdk.manager;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.Callable;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.net.ApiUrls;
import jp.quavalor.popinfo.sdk.net.BaseApiRequest;

/**
 * Background forms of the message and segment calls. The work runs off the main thread and the
 * result reaches the callback on the main thread.
 */
public abstract class AsyncManager {
    /** Segment form of this device: popinfo_id. */
    static final String SEGMENT_FORM_URL = "https://users.service.example/api/3.0/users/segment_form/android/%s/";

    /**
     * Syncs the message store with the server; the callback gets true on success.
     */
    public static void updateMessages(final Context context, final String caller,
                                      PopinfoAsyncCallback<Boolean> callback) {
        syncMessagesAsync(context, caller, callback);
    }

    /**
     * Syncs the message store with the server; the callback gets true on success.
     */
    public static void syncMessagesAsync(final Context context, final String caller,
                                         PopinfoAsyncCallback<Boolean> callback) {
        run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return MessageManager.syncMessages(context, caller) != null;
            }
        }, false, callback);
    }

    /**
     * The URL of a message; a message not stored yet is looked for after a sync. The callback
     * gets null when the message is unknown or has no URL.
     */
    public static void getUrlFromId(final Context context, final long messageId,
                                    PopinfoAsyncCallback<String> callback) {
        run(new Callable<String>() {
            @Override
            public String call() {
                PopinfoMessage message = MessageManager.getMessage(context, messageId);
                if (message == null && MessageManager.syncMessages(context, "getUrlFromId") != null) {
                    message = MessageManager.getMessage(context, messageId);
                }
                return message != null ? message.url : null;
            }
        }, null, callback);
    }

    /**
     * The number of unread received messages.
     */
    public static void getUnreadCount(final Context context, PopinfoAsyncCallback<Integer> callback) {
        run(new Callable<Integer>() {
            @Override
            public Integer call() {
                return MessageManager.getUnreadCount(context);
            }
        }, 0, callback);
    }

    /**
     * The HTML of this device's segment form; the callback gets null when it cannot be had.
     */
    public static void getSegmentForm(final Context context, PopinfoAsyncCallback<String> callback) {
        run(new Callable<String>() {
            @Override
            public String call() throws IOException {
                String popinfoId = PopinfoPrefs.getPopinfoId(context);
                if (popinfoId == null) {
                    return null;
                }
                return new SegmentFormRequest(context, popinfoId).execute().toString();
            }
        }, null, callback);
    }

    private static <T> void run(final Callable<T> work, final T failure, final PopinfoAsyncCallback<T> callback) {
        new AsyncTask<Void, Void, T>() {
            @Override
            protected T doInBackground(Void... ignored) {
                try {
                    T result = work.call();
                    return result != null ? result : failure;
                } catch (Exception e) {
                    PLog.e(e);
                    return failure;
                }
            }

            @Override
            protected void onPostExecute(T result) {
                if (callback != null) {
                    callback.onResponse(result);
                }
            }
        }.execute();
    }

    /**
     * GET of the segment form page; answers its HTML.
     */
    private static final class SegmentFormRequest extends BaseApiRequest {
        private final String popinfoId;

        SegmentFormRequest(Context context, String popinfoId) {
            super(context);
            this.popinfoId = popinfoId;
        }

        @Override
        public String fetchResponse(Context context) throws IOException {
            return getText(String.format(ApiUrls.resolve(context, SEGMENT_FORM_URL), popinfoId));
        }
    }
}
