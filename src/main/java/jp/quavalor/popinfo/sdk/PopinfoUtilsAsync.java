package jp.quavalor.popinfo.sdk;

import android.content.Context;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.manager.AsyncManager;

/**
 * Asynchronous utilities that report their results through callbacks. <br/>
 * 非同期処理を提供して、結果をコールバックで返す。
 */
public final class PopinfoUtilsAsync {

    /**
     * Request for message update; the callback is called when done. <br/>
     * メッセージの更新を依頼し、終わったときにコールバックを呼ぶ。
     * @param context
     * @param callback
     */
    public static void updateMessages(Context context,
                                      PopinfoAsyncCallback<Boolean> callback) {

        // This method's own name is passed to AsyncManager as a literal string, together with the
        // callback.
        AsyncManager.updateMessages(context, "updateMessages", callback);
    }

    /**
     * Get the URL of a message from its ID asynchronously. <br/>
     * メッセージIDからURLを非同期で取得する。 <br/>
     * @param context
     * @param messageId message ID.
     *  メッセージID <br/>
     * @param callback method called when processing is complete. <br/>
     *  処理が終わったときに呼ばれるコールバック <br/>
     */
    public static void getUrlFromId(Context context, long messageId,
                                    PopinfoAsyncCallback<String> callback) {
        // The URL is delivered only through the callback, and nothing is returned here.
        AsyncManager.getUrlFromId(context, messageId, callback);
    }

    /**
     * Gets only the unread count of messages that have been received (for unread counting)
     * Asynchronous processing, calls the PopinfoAsyncCallback callback when done.     <br/>
     * 受け取ったのメッセージの未読分のみ取得する（未読カウント用）非同期処理。
     * 終わったらPopinfoAsyncCallbackコールバックが呼び出される <br/>
     * @param context <br/>
     * @param callback <br/>
     */
    public static void getUnreadMessagesCount(Context context,
                                              PopinfoAsyncCallback<Integer> callback) {
        // This is the asynchronous counterpart of PopinfoUtils.getUnreadMessagesCount, which
        // returns the count directly. Here the Integer arrives only through the callback.
        AsyncManager.getUnreadCount(context, callback);
    }

    /**
     * Retrieve the segmentation form.
     * Asynchronous processing, calls the PopinfoAsyncCallback callback when done <br/>
     * セグメンテーションフォームを取得する。非同期処理。終わったらPopinfoAsyncCallbackコールバックが呼び出される <br/>
     * @param context <br/>
     * @param callback <br/>
     */
    public static void getSegmentForm(Context context,
                                      PopinfoAsyncCallback<String> callback) {
        AsyncManager.getSegmentForm(context, callback);
    }
}
