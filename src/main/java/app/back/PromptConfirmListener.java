/*
 * OK-button listener for the prompt dialog that confirms the JsPromptResult with the field's text.
 */
package app.back;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import kotlin.jvm.internal.Intrinsics;

/**
 * AppWebChromeClient用
 */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    /**
     * The prompt dialog's own input field, read only when OK is pressed.
     */
    public final EditText input;
    public final JsPromptResult promptResult;

    public PromptConfirmListener(JsPromptResult jsPromptResult, EditText editText) {
        this.promptResult = jsPromptResult;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        JsPromptResult jsPromptResult = this.promptResult;
        Intrinsics.checkNotNullParameter(jsPromptResult, "$result");
        EditText editText = this.input;
        Intrinsics.checkNotNullParameter(editText, "$input");
        // The text is read when the button is pressed, so every edit up to then is sent. An empty
        // field answers with an empty string.
        jsPromptResult.confirm(editText.getText().toString());
    }
}
