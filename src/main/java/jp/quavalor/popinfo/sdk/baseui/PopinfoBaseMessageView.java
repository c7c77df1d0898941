/*
 * Base activity that shows one message in detail. onCreate calls initialize, which reads the
 * message ID from the "id" extra, clears its notification and looks the message up in local
 * storage. A hit copies its fields into the intent's extras, marks it read and calls
 * onInitialized. On a miss, it reports NOT_FOUND right away when messages have already been
 * received. Otherwise it shows a connecting dialog, syncs in the background and tries the lookup
 * once more, reporting NOT_FOUND or SYNC_FAILED if that fails. onResume and onPause queue detail
 * appear and disappear events, and the WebView helpers configure the content view and track opened
 * links.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

import jp.quavalor.popinfo.sdk.PopinfoMessageProvider;
import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import jp.quavalor.popinfo.sdk.common.ActivityDialogLauncher;
import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.MessageManager;

public class PopinfoBaseMessageView extends PopinfoActivity {
  /**
   * These static trackers send the same events and id parameter that onResume and onPause send.
   */
  public static void trackEventDetailAppear(Context context, String id) {
    EventTracking.addEventTracking(context, "_S.detail.appear", EventTracking.buildEventParam("id", id));
  }
  public static void trackEventDetailDisappear(Context context, String id) {
    EventTracking.addEventTracking(context, "_S.detail.disappear", EventTracking.buildEventParam("id", id));
  }
  /**
   * This event carries src "button", while links opened inside the WebView are tracked with src
   * "link".
   */
  public static void trackEventOpenUrl(Context context, String id, String url) {
    ArrayList<PopinfoEventItem> eventItems = new ArrayList<>();
    eventItems.add(new PopinfoEventItem("id", String.valueOf(id)));
    eventItems.add(new PopinfoEventItem("src", "button"));
    eventItems.add(new PopinfoEventItem("url", url));
    String paramJson = EventTracking.joinEventItems(eventItems);
    EventTracking.addEventTracking(context, "_S.detail.openUrl", paramJson);
  }

  /**
   * Static and shared by all instances: it holds the change mask from the last onPause. It is
   * nonzero when that pause came from a configuration change, which suppresses the matching appear
   * and disappear events.
   */
  private static int changingConfigs = 0;
  /**
   * Stays -1 until initialize parses the intent.
   */
  private long messageId = -1L;

  public void initialize() {
    // The "id" extra must hold a decimal long; a missing or non-numeric value throws
    // NumberFormatException out of onCreate.
    messageId = Long.parseLong(getIntent().getStringExtra("id"));
    PopinfoUiUtils.clearNotification(this, messageId);
    if (loadCachedMessage()) {
      return;
    }

    // Once the prefs say messages were received, a missing message is reported with no network
    // call; otherwise a sync is tried first.
    if (PopinfoPrefs.isMessagesReceived(this)) {
      ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.NOT_FOUND);
    } else {
      // The dialog is kept through setDialog so dismissDialog can close it later.
      setDialog(ActivityDialogLauncher.showDialog(this, ActivityDialogLauncher.CONNECTING));
      AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
        @Override public Boolean doInBackground(Void... ignored) {
          // Runs off the main thread with the "detailBaseUi" tag. Success means syncMessages
          // returned a non-null result.
          return MessageManager.syncMessages(PopinfoBaseMessageView.this, "detailBaseUi") != null;
        }

        @Override public void onPostExecute(Boolean syncMessagesSuccess) {
          dismissDialog();
          if (syncMessagesSuccess) {
            // Retries the local lookup; on a hit it runs the same steps as the first try, ending
            // in onInitialized.
            if (isCachedMessageLoaded(PopinfoBaseMessageView.this)) {
              return;
            } else {
              // error not found message
              ActivityDialogLauncher.showDialog(PopinfoBaseMessageView.this, ActivityDialogLauncher.NOT_FOUND);
            }
          } else {
            // error sync failed
            ActivityDialogLauncher.showDialog(PopinfoBaseMessageView.this, ActivityDialogLauncher.SYNC_FAILED);
          }
        }

      };
      task.execute((Void)null);
    }
  }

  /**
   * Returns false with no side effects when the message is not stored. On a hit, the steps below
   * run in this order, so onInitialized sees the extras and the read flag already set.
   */
  private boolean loadCachedMessage() {
    PopinfoMessage message = PopinfoUtils.getPopinfoMessage(this, messageId);
    if (message == null) return false;
    applyMessageToIntent(message);
    String messageIdStringify = String.valueOf(message.id);
    // Marks the message read in the provider, passing its ID as a string and 1 as the flag.
    PopinfoMessageProvider.updateReadFlag(this, messageIdStringify, 1);
    onInitialized(message);
    return true;
  }

  /**
   * Subclasses can read the message from these extras. Existing extras with the same keys are
   * replaced; note the keys "content-type" and "time".
   */
  private void applyMessageToIntent(PopinfoMessage message) {
    Intent intent = getIntent();
    intent.putExtra("icon", message.icon);
    intent.putExtra("shop", message.shop);
    intent.putExtra("title", message.title);
    intent.putExtra("content-type", message.contentType);
    intent.putExtra("content", message.content);
    intent.putExtra("url", message.url);
    intent.putExtra("time", message.sentTime);
  }


  /**
   * initialize runs here, before onResume, so messageId is already parsed when the appear event is
   * sent.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Initialize overall activity.
    initialize();
  }

  /**
   * Hook called on the main thread, and only when the message is found; the base does nothing.
   */
  public void onInitialized(PopinfoMessage message) {
    // Do nothing. [NOP]
  }

  @Override public void onResume() {
    super.onResume();

    // Hide dialog.
    dismissDialog();

    // Trigger event.
    if (changingConfigs == 0) {
      // The ID is sent as a decimal string, for example 42 becomes "42".
      EventTracking.addEventTracking(this,
              "_S.detail.appear",
              EventTracking.buildEventParam("id", String.valueOf(messageId)));
    }
  }

  /**
   * trigger event: onPause
   */
  @Override public void onPause() {
    super.onPause();

    // Kept in the static field for the next onResume, which may belong to the recreated activity.
    changingConfigs = getChangingConfigurations();
    // foreground to background event
    if (changingConfigs == 0) {
      EventTracking.addEventTracking(this,
              "_S.detail.disappear",
              EventTracking.buildEventParam("id", String.valueOf(messageId)));
    }
  }

  /**
   * WebViewの共通設定（JavaScriptを有効化もつける）
   *
   * @param myWebView WebView （コンテンツを設定する前のもの）
   * @param content 表示する HTML
   * @return 設定済みの webView が返る
   */

  public WebView setPopinfoMessageWebViewSettings(WebView myWebView, String content) {
    // Unlike the in-app view, the background is left as is and no WebViewClient is set here. Link
    // tracking needs PopinfoMessageWebViewClient set separately.
    myWebView.setVisibility(View.VISIBLE);
    myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    // The HTML is passed in by the caller and loaded with a null base URL.
    myWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
    WebSettings webSettings = myWebView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setGeolocationEnabled(true);

    // A page in the WebView gets the current location only when the user allows it.
    myWebView.setWebChromeClient(new WebChromeClient() {
      @Override public void onGeolocationPermissionsShowPrompt(String origin,
          GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        askGeolocation(origin, callback);
      }
    });
    return myWebView;
  }


  /**
   * Nothing extra is saved; a recreated activity reads the ID from its intent again.
   */
  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

  }

  /**
   * WebViewがクリックされた際のイベントを送出するWebViewClient
   */
  public class PopinfoMessageWebViewClient extends WebViewClient {
    private int lastIndex = -1;

    /**
     * Every navigation queues a "_S.detail.openUrl" event with src "link" before the default
     * handling.
     */
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      ArrayList<PopinfoEventItem> eventItems = new ArrayList<PopinfoEventItem>();
      eventItems.add(new PopinfoEventItem("id", String.valueOf(getMessageId(PopinfoBaseMessageView.this))));
      eventItems.add(new PopinfoEventItem("src", "link"));
      eventItems.add(new PopinfoEventItem("url", url));
      String paramJson = EventTracking.joinEventItems(eventItems);
      EventTracking.addEventTracking(PopinfoBaseMessageView.this,
              "_S.detail.openUrl",
              paramJson);

      // The default WebViewClient returns false here, so the WebView loads the URL itself.
      return super.shouldOverrideUrlLoading(view, url);
    }
  }

  /**
   * Applies the status bar contrast and fitsSystemWindows settings on Android 15 and later.
   */
  public void optimizeWindowForApi35() {
    // Below Android 15 nothing happens. Otherwise, a content view with no child is skipped, and a
    // root that is not a ViewGroup is only logged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
      getWindow().setStatusBarContrastEnforced(isStatusBarContrastEnforced());
      if (isFitsSystemWindows()) {
        try {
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
    return PopinfoCommonUtils.isFitsSystemWindowsAll(this);
  }

  /**
   * Optimize flag checker.
   */
  public boolean isStatusBarContrastEnforced() {
    return PopinfoCommonUtils.isStatusbarContrastEnforced(this);
  }

  /**
   * 表示中のメッセージ ID を返します.
   *
   * @return message id
   */
  public static long getMessageId(PopinfoBaseMessageView base) {
    // Lets the inner WebViewClient read the ID of the message being shown.
    return base.messageId;
  }

  public static boolean isCachedMessageLoaded(PopinfoBaseMessageView base) {
    // Not a pure check: on a hit it also rewrites the extras, marks the message read and calls
    // onInitialized.
    return base.loadCachedMessage();
  }
}
