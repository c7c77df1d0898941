/*
 * Fills the Popinfo message screen from one message: the title, a plain text or HTML body, a back
 * button, and a button that opens the message URL when there is one.
 */
package jp.velvoto.android.ui.popinfo;

import popinfo.NavigationClickListener;
import popinfo.ViewMessageClickListener;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView;
import jp.quavalor.popinfo.sdk.data.PopinfoMessage;
import jp.velvoto.android.R;

public class PopinfoMessageView extends PopinfoBaseMessageView {
    @Override // jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView
    public void onInitialized(PopinfoMessage popinfoMessage) {
        // A null message leaves the view without content.
        if (popinfoMessage == null) {
            return;
        }
        setContentView(R.layout.popinfo_message_view);
        ((TextView) findViewById(R.id.popinfo_message_title)).setText(popinfoMessage.title);
        TextView textView = findViewById(R.id.popinfo_message);
        textView.setVisibility(View.GONE);
        // An empty or missing content type is treated as plain text; other types keep the text
        // view hidden.
        if (TextUtils.equals(popinfoMessage.contentType, "text/plain") || TextUtils.isEmpty(popinfoMessage.contentType)) {
            textView.setText(popinfoMessage.content);
            textView.setVisibility(View.VISIBLE);
        }
        WebView webView = findViewById(R.id.popinfo_html_message);
        webView.setVisibility(View.GONE);
        // The HTML content goes to the WebView helper, and the message client is set on the
        // WebView it returns.
        if (TextUtils.equals(popinfoMessage.contentType, "text/html")) {
            setPopinfoMessageWebViewSettings(webView, popinfoMessage.content).setWebViewClient(new PopinfoMessageWebViewClient());
        }
        findViewById(R.id.popinfo_imgbtn_back).setOnClickListener(new NavigationClickListener(0, this));
        Button button = findViewById(R.id.popinfo_open_url);
        long j = popinfoMessage.id;
        // The button is shown only for a non-negative id and a non-empty url; the listener is set
        // either way.
        if (j >= 0 && !TextUtils.isEmpty(popinfoMessage.url)) {
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(new ViewMessageClickListener(this, popinfoMessage.url, j));
        optimizeWindowForApi35();
    }
}
