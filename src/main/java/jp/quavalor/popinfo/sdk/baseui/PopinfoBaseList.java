/*
 * Base activity for the message list: it keeps the stored messages in step with the server and
 * tells subclasses through two hooks. onCreate starts an async sync tagged "listBaseUi" and passes
 * its result to onInitialized. While the activity is resumed, a receiver for the UPDATE action
 * runs the same sync and then calls onMessageUpdated. onResume and onPause queue list appear and
 * disappear events, and the static changingConfigs lets them skip the pause and resume caused by a
 * configuration change.
 */
package jp.quavalor.popinfo.sdk.baseui;


import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.AsyncManager;

public class PopinfoBaseList extends PopinfoActivity {
    /**
     * These queue the same events that onResume and onPause send, for callers that track the list
     * outside this activity's lifecycle.
     */
    public static void trackEventListAppear(Context context) {
        EventTracking.addEventTracking(context, "_S.list.appear", null);
    }

    public static void trackEventListDisappear(Context context) {
        EventTracking.addEventTracking(context, "_S.list.disappear", null);
    }

    /**
     * Static, so the value written by one instance's onPause is read by the next instance's
     * onResume. Nonzero means the last pause came from a configuration change such as rotation, so
     * the recreated list sends no appear event.
     */
    private static int changingConfigs = 0;
    /**
     * Non-null only between onResume and onPause; a new receiver is made on each resume.
     */
    private BroadcastReceiver updateReceiver;

    /**
     * Action whose broadcast makes a resumed list sync its messages again.
     */
    public static final String UPDATE = "jp.quavalor.popinfo.sdk.intent.UPDATE_LIST";

    /**
     * メッセージ一覧を非同期で初期化し、完了時に onInitialized を呼び出します
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AsyncManager.syncMessagesAsync(this, "listBaseUi", new PopinfoAsyncCallback<Boolean>() {
            @Override public void onResponse(Boolean result) {
                onInitialized(result);
            }
        });
    }


    /**
     * Popinfo 初期化正常終了レシーバ基底処理
     *
     * @param result 実行結果
     */
    public void onInitialized(boolean result) {
        // Do nothing. [NOP]
    }

    /**
     * Called after the message list update broadcast has been handled.
     */
    public void onMessageUpdated() {
        // Do nothing. [NOP]
    }

    /**
     * Trigger events: when list is appeared or resumed.
     */
    @Override public void onResume() {
        super.onResume();
        // background to foreground event
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_S.list.appear", null);
        }

        // broadcast listener ON
        updateReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                // Each broadcast starts a full sync, and onMessageUpdated runs when it answers,
                // whatever the result.
                AsyncManager.syncMessagesAsync(PopinfoBaseList.this, "listBaseUi", new PopinfoAsyncCallback<Boolean>() {
                    @Override public void onResponse(Boolean result) {
                        onMessageUpdated();
                    }
                });
            }
        };
        // From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
        // do not reach it. Older versions use the plain overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.registerReceiver(this, updateReceiver, new IntentFilter(UPDATE), ContextCompat.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(updateReceiver, new IntentFilter(UPDATE));
        }
    }

    /**
     * Trigger events: when list is disappeared.
     */
    @Override public void onPause() {
        super.onPause();

        // Read before the check below, and kept for the next onResume, which may belong to the
        // recreated activity.
        changingConfigs = getChangingConfigurations();
        // foreground to background event
        if (changingConfigs == 0) {
            EventTracking.addEventTracking(this, "_S.list.disappear", null);
        }

        // The null check and reset keep a second onPause from unregistering a receiver that is
        // already gone, which would throw IllegalArgumentException.
        if (this.updateReceiver != null) {
            unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    @Override public void onDestroy() {
      super.onDestroy();
      // Do nothing. [NOP]
    }

    /**
     * Applies the status bar contrast and fitsSystemWindows settings on Android 15 and later.
     */
    public void optimizeWindowForApi35() {
        // Below Android 15 the whole method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarContrastEnforced(isStatusBarContrastEnforced());
            if (isFitsSystemWindows()) {
                try {
                    // The first child of android.R.id.content is the root of the layout set by
                    // setContentView. With no layout set yet, nothing changes, and a root that is
                    // not a ViewGroup is only logged.
                    ViewGroup view = findViewById(android.R.id.content);
                    if (view.getChildCount() > 0) {
                        ViewGroup rootView = (ViewGroup) view.getChildAt(0);
                        rootView.setFitsSystemWindows(true);
                    }
                } catch (Resources.NotFoundException e) {
                    PLog.e("Resources.NotFoundException : " + e.getLocalizedMessage());
                } catch (ClassCastException e) {
                    PLog.e("ClassCastException : " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Optimize flag checker.
     */
    public boolean isFitsSystemWindows() {
        // Public and not final, so a subclass can override either checker to change what
        // optimizeWindowForApi35 applies.
        return PopinfoCommonUtils.isFitsSystemWindowsAll(this);
    }

    /**
     * Optimize flag checker.
     */
    public boolean isStatusBarContrastEnforced() {
        return PopinfoCommonUtils.isStatusbarContrastEnforced(this);


    }
}
