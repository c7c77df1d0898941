/*
 * Base activity for a popup that shows a pushed message. onCreate drops the title bar and routes
 * the launch intent through onNewIntent. That reads the message ID, the Base64-decoded text and
 * the icon URL from the intent and passes them to the onInitialized hook. trackEventPushOpen
 * queues a push open event with the ID last read.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;

/**
 * Popup 表示用の Base Activity
 */
public class PopinfoBasePopup extends PopinfoActivity {
    /**
     * Call only after the payload has been read; before that messageId is 0.
     */
    public void trackEventPushOpen() {
        ArrayList<PopinfoEventItem> eventItems = new ArrayList<>();
        eventItems.add(new PopinfoEventItem("id", String.valueOf(messageId)));
        eventItems.add(new PopinfoEventItem("src", "popup"));
        String paramJson = EventTracking.joinEventItems(eventItems);
        EventTracking.addEventTracking(this,
                "_S.push.open",
                paramJson);
    }

    private long messageId;
    private String messageText;
    private String iconUrl;

    /**
     * Intent の内容から messageId、メッセージ本文、アイコンを読み込む。
     */
    private void readPayload(Intent intent) {
        // The "id" extra must be a decimal long, or NumberFormatException is thrown.
        messageId = Long.parseLong(intent.getStringExtra("id"));
        messageText = PopinfoCommonUtils.decodeBase64(intent.getStringExtra("message"));
        iconUrl = intent.getStringExtra("icon");
    }

    /**
     * Returns the activity's current intent as is.
     */
    public Intent getPopinfoPayload() {
        return getIntent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ポップアップ表示用アクティビティなのでタイトルバー描画を潰しつつ
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // まず onNewIntent() のように動作するように切り替える
        onNewIntent(getIntent());
    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Do nothing. [NOP]
    }

    @Override public void onPause() {
        super.onPause();
        // Do nothing. [NOP]
    }

    @Override public void onResume() {
        super.onResume();
        // Do nothing. [NOP]
    }

    @Override public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readPayload(getIntent());
        // Runs on every intent routed here, so a subclass may be initialized more than once.
        onInitialized(messageId, messageText, iconUrl);
    }

    /**
     * Popup form 初期化完了ハンドラ
     *
     * @param messageId messageId
     * @param text app message text
     * @param icon app icon url
     */
    public void onInitialized(long messageId, String text, String icon) {
        // Do nothing. [NOP]
    }
}
