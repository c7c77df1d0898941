package jp.quavalor.popinfo.sdk.baseui;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;
import java.util.Collections;

import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;
import jp.quavalor.popinfo.sdk.event.EventTracking;
import jp.quavalor.popinfo.sdk.manager.ActivityLauncher;

public class PopinfoBaseInappMessageView extends PopinfoActivity {


  /**
   * Routes the launch intent through onNewIntent, so the first launch and any later intent are
   * handled by the same code.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    onNewIntent(getIntent());
  }


  /**
   * Configures the given WebView and returns the same instance. The HTML comes from the launching
   * intent, so this must run in an activity started with an "inapp_html" extra.
   */
  public WebView setInappMessageWebViewSettings(WebView webView) {
    webView.setVisibility(View.VISIBLE);
    // A transparent background lets whatever is behind the activity show around the message's
    // HTML.
    webView.setBackgroundColor(Color.TRANSPARENT);
    webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

    String inappHtml = getIntent().getStringExtra("inapp_html");
    webView.loadDataWithBaseURL(null, inappHtml, "text/html", "UTF-8", null);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true);
    webSettings.setLoadWithOverviewMode(true);
    webSettings.setUseWideViewPort(true);
    webSettings.setGeolocationEnabled(true);

    // A page in the WebView gets the current location only when the user allows it.
    webView.setWebChromeClient(new WebChromeClient() {
      @Override public void onGeolocationPermissionsShowPrompt(String origin,
              GeolocationPermissions.Callback callback) {
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // The origin and the callback are handed to askGeolocation from the base activity, which
        // settles the permission.
        askGeolocation(origin, callback);
      }
    });

    webView.setWebViewClient(new PopinfoInappMessageWebViewClient());

    return webView;
  }

  /**
   * Receive InApp message clicked action.
   *
   * @param url An url
   */
  public void onInappMessageTapAction(String url) {
    // Do nothing.
  }

  /**
   * Handle inappmsg:// scheme for event tracking.
   *
   * @param uri URI with the inappmsg scheme
   * @return Url string
   */
  public static String handleUri(PopinfoBaseInappMessageView instance, Uri uri) {
    // Returns null for any other scheme, and nothing is tracked then. For inappmsg it returns the
    // url parameter, or an empty string when there is none.
    return instance.processInappUri(uri);
  }

  private String processInappUri(Uri uri) {
    if (!"inappmsg".equals(uri.getScheme())) {
      return null;
    }

    String url = "";
    ArrayList<String> eventNames = new ArrayList<String>();
    ArrayList<PopinfoEventItem> items = new ArrayList<PopinfoEventItem>();
    String buttonId = "";
    for (String key : uri.getQueryParameterNames()) {
      String param = uri.getQueryParameter(key);
      if ("event_name".equals(key)) {
        if (param != null) {
          String[] e = param.split(",");
          // The list is split on commas as is: names are not trimmed, and "a,,b" also adds an
          // empty name between them.
          Collections.addAll(eventNames, e);
        }
        continue;
      }
      if ("url".equals(key)) {
        url = param;
        continue;
      }
      if ("button_id".equals(key)) {
        buttonId = param;
        continue;
      }
      items.add(new PopinfoEventItem(key, param));
    }
    // The IDs come from the launch intent, so every event from one message carries them. A missing
    // extra is still added, with a null value.
    String conditionId = getIntent().getStringExtra("condition_id");
    String messageId = getIntent().getStringExtra("message_id");
    String deliveryId = getIntent().getStringExtra("delivery_id");
    items.add(new PopinfoEventItem("condition_id", conditionId));
    items.add(new PopinfoEventItem("message_id", messageId));
    items.add(new PopinfoEventItem("delivery_id", deliveryId));
    String paramJson = EventTracking.joinEventItems(items);
    // Without a button_id parameter the name becomes "_inapp.button_.click".
    String eventName = "_inapp.button_" + buttonId + ".click";
    EventTracking.addEventTracking(getApplicationContext(), eventName, paramJson);
    for (String event : eventNames) {
      EventTracking.addEventTracking(getApplicationContext(), event, paramJson);
    }
    return url;
  }

  public class PopinfoInappMessageWebViewClient extends WebViewClient {
    @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
      super.shouldOverrideUrlLoading(view, url);
      Uri uri = Uri.parse(url);
      // Runs before the host check, so events are queued for every inappmsg link, including close.
      String urlString = handleUri(PopinfoBaseInappMessageView.this, uri);
      if ("close".equals(uri.getHost())) {
        // Do nothing.
      } else if ("setting".equals(uri.getHost())) {
        ActivityLauncher.launchSetting(PopinfoBaseInappMessageView.this);
      } else if ("action".equals(uri.getHost())) {
        onInappMessageTapAction(urlString);
      }
      // The inappmsg scheme is handled here; the WebView cannot load it.
      return "inappmsg".equals(uri.getScheme()) || super.shouldOverrideUrlLoading(view, url);
    }
  }
}
