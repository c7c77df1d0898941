package jp.quavalor.popinfo.sdk;

import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoInappMessage;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;
import jp.quavalor.popinfo.sdk.device.LocationProvider;
import jp.quavalor.popinfo.sdk.event.EventTracker;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;
import jp.quavalor.popinfo.sdk.manager.MessageManager;

/**
 * Common utilities. <br/>
 * 共通のユーティリティ。 <br/>
 */
public final class PopinfoUtils {

    /**
     * Cursor is used to get message information.
     * The returned cursor should be closed after using it. <br/>
     * メッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @return Cursor message information. <br/>
     *  メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context) {
        // No group filter and no read flag are passed here, so the manager's defaults apply. The
        // caller owns the returned cursor and must close it, or the resources behind it stay open.
        return MessageManager.getMessageCursor(context, true);
    }

    /**
     * Cursor is used to get message information of all groups.
     * The returned cursor should be closed after using it. <br/>
     * メッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @param readflag
     * @return Cursor message information. <br/>
     *  メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context, boolean readflag) {
        // A null groups array means no group filter, so messages from every group are returned.
        // Every cursor overload in this class passes the same final true.
        return MessageManager.getMessageCursor(context, null, readflag, true);
    }

    /**
     * Cursor is used to get message information.
     * The returned cursor should be closed after using it. <br/>
     * メッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @param group the value of the tag group specified when the message is sent. <br/>
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @param readflag
     * @return Cursor message information. <br/>
     *  メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context, String group,
                                                 boolean readflag) {
        // A single group is wrapped in a one-element array. A null group becomes {null}, not a
        // null array, so it does not mean all groups the way the readflag-only overload does.
        return MessageManager.getMessageCursor(context, new String[] {group}, readflag, true);
    }

    /**
     * Cursor is used to get message information.
     * The returned cursor should be closed after using it. <br/>
     * メッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @param groups the values of the tag groups specified when the message is sent. <br/>
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @param readflag
     * @return Cursor message information. <br/>
     * メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context, String[] groups,
                                                 boolean readflag) {
        // The array is passed as given. A null array here behaves like the readflag-only overload.
        return MessageManager.getMessageCursor(context, groups, readflag, true);
    }

    /**
     * Update the visible flags of the messages in the cursor.
     * The cursor must be closed after use. <br/>
     * Cursorのメッセージの表示フラグを更新する。
     * 使った後にcloseをしなければいけない。 <br/>
     * @param context
     * @param cursor message information
     *  メッセージ情報の Cursor
     * @param alreadyVisible visible flags of the messages.
     *  メッセージの表示フラグ <br/>
     * @return true on success. <br/>
     */
    public static boolean updateVisible(Context context, Cursor cursor, boolean[] alreadyVisible) {
        return MessageManager.updateVisible(context, cursor, alreadyVisible);
    }

    /**
     * Update the message's read status in the database. <br/>
     * メッセージを既読状態にする。 <br/>
     * @param context
     * @param messageId ID of message.
     *  メッセージのID。 <br/>
     * @return Boolean, indicating success.
     */
    public static boolean updateReadFlag(Context context, long messageId) {
        return MessageManager.updateReadFlag(context, messageId);
    }

    /**
     * Retrieve the message info. <br/>
     * メッセージ情報を取得する。 <br/>
     * @param context
     * @param messageId ID of message.
     *  メッセージのID。 <br/>
     * @return Message information returned in PopinfoMessage. <br/>
     * PopinfoMessageの形で返されるメッセージ情報。 <br/>
     */
    public static PopinfoMessage getPopinfoMessage(Context context, long messageId) {
        return MessageManager.getMessage(context, messageId);
    }

    /**
     * Gets the count of unread messages. <br/>
     * 受け取ったのメッセージの未読分の件数を取得する <br/>
     * @param context
     * @return number of unread items <br/>
     */
    public static int getUnreadMessagesCount(Context context) {
        return MessageManager.getUnreadCount(context);
    }

    /**
     * Increments the count of inapp message <br/>
     * アプリ内メッセージのカウントを増やす <br/>
     *
     * @param context
     * @param message inapp message <br/>
     *      アプリ内メッセージ
     */
    public static void incrementInappMessageCount(Context context, PopinfoInappMessage message) {
        // A null message throws NullPointerException here. Only its conditionId is passed to
        // EventTracker, and the rest of the message is not used.
        EventTracker.incrementCount(context, message.conditionId);
    }

    /**
     * Get received message information. <br/>
     * 受け取ったメッセージの情報を取得する。 <br/>
     * @param context
     * @return Message information in a list of PopinfoMessage objects. <br/>
     * PopinfoMessageの形でリストにされたメッセージ情報。 <br/>
     */
    public static List<PopinfoMessage> getPopinfoMessages(Context context) {
        // getPopinfoMessages passes true and getPopinfoAllMessages passes false for the same flag.
        // That flag is the only difference between the two methods.
        return MessageManager.getMessages(context, true);
    }

    /**
     * Get all message information. <br/>
     * すべてのメッセージ情報を取得する。 <br/>
     * @param context
     * @return list of PopinfoMessages. <br/>
     * PopinfoMessages リスト <br/>
     */
    public static List<PopinfoMessage> getPopinfoAllMessages(Context context) {
        return MessageManager.getMessages(context, false);
    }

    /**
     * Check all the demography / segment information.
     * The demography/segment information is registered by setSegments. <br/>
     * すべてのデモグラフィック／セグメント情報を確認する。
     * デモグラフィック／セグメントは setSegmentsで登録する。 <br/>
     * @param context
     * @return an array list of corresponding demographic / segment information. <br/>
     * 対応するデモグラフィック／セグメント情報の配列リスト。<br/>
     */
    public static ArrayList<HashMap<String, String>> getSegmentsAll(Context context) {
        // getSegmentsAll and getSegments differ only in the true or false flag passed to
        // ActivityLauncher.getSegments.
        return ActivityLauncher.getSegments(context, true);
    }

    /**
     * Check the demography / segment information.
     * The demography/segment information is registered by setSegments. <br/>
     * デモグラフィック／セグメント情報を確認する。
     * デモグラフィック／セグメントは setSegmentsで登録する。 <br/>
     * @param context
     * @return an array list of corresponding demographic / segment information. <br/>
     * 対応するデモグラフィック／セグメント情報の配列リスト。
     */
    public static ArrayList<HashMap<String, String>> getSegments(Context context) {
        return ActivityLauncher.getSegments(context, false);
    }

    /**
     * Get a modeled segments information. <br/>
     * モデル化したセグメント情報を得る。 <br/>
     * @param context
     * @return the model of segments information. <br/>
     * セグメント情報のモデル。 <br/>
     */
    public static PopinfoSegmentModel getSegmentsAsModel(Context context) {
        return ActivityLauncher.getSegmentsAsModel(context);
    }

    /**
     * Registers the demography/segment information. <br/>
     * デモグラフィック／セグメント情報を登録する。 <br/>
     * @param context
     * @param spData demographic/segment information keyed by group. <br/>
     * グループごとのデモグラフィック／セグメント情報。
     * @return true on success.
     */
    public static boolean setSegments(Context context, HashMap<String,String[]> spData) {
        return ActivityLauncher.setSegments(context, spData);
    }

    /**
     * Registers the demography/segment information of one group. <br/>
     * 一つのグループのデモグラフィック／セグメント情報を登録する。
     * @param context
     * @param group
     * @param values
     * @return true on success.
     */
    @Deprecated
    public static boolean setSegments(Context context, String group, String[] values) {
        // This is the deprecated single-group form. The map overload above registers several
        // groups, keyed by group, in one call.
        return ActivityLauncher.setSegments(context, group, values);
    }

    /**
     * Displays an image on an ImageView. <br/>
     * ImageViewに画像を表示する。 <br/>
     * @param context
     * @param imageView
     * @param strSegmentObject
     */
    public static void setIcon(Context context, ImageView imageView, String strSegmentObject) {
        PopinfoCommonUtils.loadIcon(context, imageView, strSegmentObject);
    }

    /**
     * Record a push open event for the message. <br/>
     * メッセージのプッシュ開封イベントを記録する。 <br/>
     * @param context
     * @param messageId ID of message.
     */
    public static void addEventPushOpen(Context context, long messageId) {
        EventTracking.sendPushOpenEvent(context, messageId);
    }

    /**
     * Return a list containing all messages of the group. <br/>
     * グループのすべてのメッセージを含むリストを返す。 <br/>
     * @param context
     * @param groups the value of the tag group specified when the message is sent.
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return list of PopinfoMessages. <br/>
     * PopinfoMessages リスト
     */
    public static List<PopinfoMessage> getPopinfoAllMessages(Context context, String groups) {
        // Despite the parameter name, this takes one group string and wraps it in a one-element
        // array. A null becomes {null}, not a null array.
        return MessageManager.getMessages(context, new String[]{groups}, false);
    }

    /**
     * Return a list containing received messages of the group. <br/>
     * グループの受け取ったメッセージを含むリストを返す。 <br/>
     * @param context
     * @param groups  the value of the tag group specified when the message is sent.
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return list of PopinfoMessages. <br/>
     * PopinfoMessages リスト
     */
    public static List<PopinfoMessage> getPopinfoMessages(Context context, String groups) {
        // As in the overload above, one group string is wrapped in a one-element array. A null
        // becomes {null} and does not mean all groups.
        return MessageManager.getMessages(context, new String[] {groups}, true);
    }

    /**
     * Return a list containing all messages of the groups. <br/>
     * グループのすべてのメッセージを含むリストを返す。 <br/>
     * @param context
     * @param groups the values of the tag groups specified when the message is sent.
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return list of PopinfoMessages. <br/>
     * PopinfoMessages リスト
     */
    public static List<PopinfoMessage> getPopinfoAllMessages(Context context, String[] groups) {
        return MessageManager.getMessages(context, groups, false);
    }

    /**
     * Return a list containing received messages of the groups. <br/>
     * グループの受け取ったメッセージを含むリストを返す。 <br/>
     * @param context
     * @param groups the values of the tag groups specified when the message is sent.
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return list of PopinfoMessages. <br/>
     * PopinfoMessages リスト
     */
    public static List<PopinfoMessage> getPopinfoMessages(Context context, String[] groups) {
        return MessageManager.getMessages(context, groups, true);
    }

    /**
     * Cursor is used to get message information of the group.
     * The returned cursor should be closed after using it. <br/>
     * グループのメッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @param group the value of the tag group specified when the message is sent.<br/>
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return Cursor message information. <br/>
     * メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context, String group) {
        // This is the same as the (group, readflag) overload with readflag fixed to false.
        return MessageManager.getMessageCursor(context, new String[] {group}, false, true);
    }

    /**
     * Cursor is used to get message information of the groups.
     * The returned cursor should be closed after using it. <br/>
     * グループのメッセージ情報を取得する。
     * 返されたCursorを使った後に閉じた方がいい。 <br/>
     * @param context
     * @param groups the values of the tag groups specified when the message is sent.<br/>
     *  メッセージ送信時に指定したグループのタグパラメータ値。 <br/>
     * @return Cursor message information. <br/>
     * メッセージ情報の Cursor
     */
    public static Cursor getPopinfoMessageCursor(Context context, String[] groups) {
        // This is the same as the (groups, readflag) overload with readflag fixed to false.
        return MessageManager.getMessageCursor(context, groups, false, true);
    }

    /**
     * Current location information acquisition <br/>
     * 現在位置情報の取得 <br/>
     * @param context
     * @return Latest location information. <br/>
     *  最新の位置情報。
     */
    public static Location getLatestLocation(Context context) {
        return LocationProvider.getLatestLocation(context);
    }
}
