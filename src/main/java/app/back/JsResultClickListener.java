/*
 * Dialog button listener that settles a WebView JsResult according to type: 0 confirms, 1 cancels,
 * and any other value also confirms. In AppWebChromeClient, types 0 and 1 back the confirm
 * dialog's OK and Cancel buttons, and type 2 backs the alert's OK.
 */
package app.back;

import android.content.DialogInterface;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * AppWebChromeClient用
 */
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result;
    public final int type;

    public JsResultClickListener(JsResult jsResult, int type) {
        this.type = type;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                JsResult jsResult = this.result;
                Intrinsics.checkNotNullParameter(jsResult, "$result");
                jsResult.confirm();
                return;
            case 1:
                JsResult jsResult2 = this.result;
                Intrinsics.checkNotNullParameter(jsResult2, "$result");
                jsResult2.cancel();
                return;
            default:
                JsResult jsResult3 = this.result;
                Intrinsics.checkNotNullParameter(jsResult3, "$result");
                jsResult3.confirm();
                return;
        }
    }
}
