/*
 * Replaces the WebView's browser-chrome behaviour for the app. A request to open a new window
 * instead sends an http or https link to another app. Geolocation is granted to every origin
 * without asking the user. JavaScript alert, confirm and prompt appear as native dialogs, and
 * their buttons and dismissal are routed to this package's listener classes, which settle the
 * waiting JsResult.
 */
package app.back;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.text.InputType;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

import jp.velvoto.android.R;

public final class AppWebChromeClient extends WebChromeClient {
    @Override // android.webkit.WebChromeClient
    public final boolean onCreateWindow(WebView webView, boolean isDialog, boolean isUserGesture, Message message) {
        Intrinsics.checkNotNull(webView);
        // The link under focus is fetched by letting the WebView fill a Message from its own
        // handler; the "url" entry of that message's data holds it.
        Message hrefMessage = webView.getHandler().obtainMessage();
        Intrinsics.checkNotNullExpressionValue(hrefMessage, "obtainMessage(...)");
        webView.requestFocusNodeHref(hrefMessage);
        String string = hrefMessage.getData().getString("url");
        // String.valueOf turns a missing link into "null", so the prefix test fails instead of
        // throwing. Schemes other than http and https are ignored.
        String urlText = String.valueOf(string);
        if (urlText.startsWith("http://") || urlText.startsWith("https://")) {
            Context context = webView.getContext();
            Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
            Uri uri = Uri.parse(string);
            Intrinsics.checkNotNullExpressionValue(uri, "parse(...)");
            // ACTION_VIEW hands the link to whichever app can view it.
            context.startActivity(new Intent("android.intent.action.VIEW", uri));
        }
        // Returning false tells the WebView that no new window was created for the request.
        return false;
    }

    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        super.onGeolocationPermissionsShowPrompt(origin, callback);
        // Permission is granted for this origin only and, with retain set to false, is not
        // remembered, so the next request prompts this method again.
        callback.invoke(origin, true, false);
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(jsResult, "result");
        // Both OK and dismissal confirm the alert. Returning true tells the WebView that this
        // dialog handles the script's call.
        new AlertDialog.Builder(webView.getContext()).setTitle(R.string.web_dialog_title).setMessage(message).setIcon(R.drawable.dialog_icon)
                .setPositiveButton("OK", new JsResultClickListener(jsResult, 2))
                .setOnDismissListener(new JsResultDismissListener(jsResult, 1)).create().show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsConfirm(WebView webView, String url, String message, JsResult jsResult) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(jsResult, "result");
        // OK confirms, while Cancel and any other dismissal cancel, so the page's confirm call
        // yields false.
        new AlertDialog.Builder(webView.getContext()).setTitle(R.string.web_dialog_title).setMessage(message).setIcon(R.drawable.dialog_icon)
                .setPositiveButton("OK", new JsResultClickListener(jsResult, 0))
                .setNegativeButton("Cancel", new JsResultClickListener(jsResult, 1))
                .setOnDismissListener(new JsResultDismissListener(jsResult, 0)).create().show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onJsPrompt(WebView webView, String url, String message, String defaultValue, JsPromptResult jsPromptResult) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(jsPromptResult, "result");
        // Single-line text input prefilled with the page's default value.
        EditText editText = new EditText(webView.getContext());
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(defaultValue);
        // OK hands the typed text back to the script. Cancel and dismissal cancel, so the page's
        // prompt call yields null.
        new AlertDialog.Builder(webView.getContext()).setTitle(R.string.web_dialog_title).setMessage(message).setIcon(R.drawable.dialog_icon)
                .setView(editText)
                .setPositiveButton("OK", new PromptConfirmListener(jsPromptResult, editText))
                .setNegativeButton("Cancel", new SwitchClickListener(0, jsPromptResult))
                .setOnDismissListener(new JsResultDismissListener(jsPromptResult, 2)).create().show();
        return true;
    }

    @Override // android.webkit.WebChromeClient
    public final void onProgressChanged(WebView webView, int progress) {
        // Progress updates are accepted but not used.
        Intrinsics.checkNotNullParameter(webView, "view");
    }
}
