package jp.quavalor.popinfo.sdk;

import android.os.Bundle;
import android.webkit.WebView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseInappMessageView;

/**
 * The SDK's in-app message screen: one WebView showing the message's HTML.
 */
public class PopinfoInappMessageView extends PopinfoBaseInappMessageView {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        setInappMessageWebViewSettings(webView);
    }
}
