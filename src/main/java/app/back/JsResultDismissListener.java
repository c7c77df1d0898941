/*
 * Dismiss listener that settles the page script's result when the dialog closes: 0 cancels it, 1
 * confirms it, and any other value casts the result to JsPromptResult and cancels it.
 * AppWebChromeClient pairs 0 with the confirm dialog, 1 with the alert and 2 with the prompt.
 */
package app.back;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

/**
 * AppWebChromeClient用
 */
public final class JsResultDismissListener implements DialogInterface.OnDismissListener {
    public final JsResult result;
    public final int type;

    public JsResultDismissListener(JsResult jsResult, int type) {
        this.type = type;
        this.result = jsResult;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        switch (this.type) {
            case 0:
                JsResult jsResult = this.result;
                Intrinsics.checkNotNullParameter(jsResult, "$result");
                jsResult.cancel();
                return;
            case 1:
                JsResult jsResult2 = this.result;
                Intrinsics.checkNotNullParameter(jsResult2, "$result");
                jsResult2.confirm();
                return;
            default:
                // This branch needs a JsPromptResult; a plain JsResult here would throw
                // ClassCastException on dismiss.
                JsPromptResult jsPromptResult = (JsPromptResult) this.result;
                Intrinsics.checkNotNullParameter(jsPromptResult, "$result");
                jsPromptResult.cancel();
                return;
        }
    }
}
