/*
 * Dialog button listener that branches on kind. For 0 it treats the target as a JsPromptResult and
 * cancels it, serving as the prompt dialog's Cancel button. Any other value passes the target,
 * dialog and button to PopinfoSegmentV2's static click handler.
 */
package app.back;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;

import kotlin.jvm.internal.Intrinsics;

import jp.quavalor.popinfo.sdk.PopinfoSegmentV2;

/**
 * AppWebChromeClient onJsPromptで使用
 */
public final class SwitchClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    /**
     * Its runtime type must suit kind: a JsPromptResult for 0 and a PopinfoSegmentV2 otherwise.
     */
    public final Object result;

    public SwitchClickListener(int kind, Object target) {
        this.kind = kind;
        this.result = target;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                JsResult jsResult = (JsPromptResult) this.result;
                Intrinsics.checkNotNullParameter(jsResult, "$result");
                jsResult.cancel();
                return;
            default:
                PopinfoSegmentV2.onUpdateFailedDialogClick((PopinfoSegmentV2) this.result, dialog, which);
                return;
        }
    }
}
