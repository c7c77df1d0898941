package app.back;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import intrinsics.KotlinIntrinsics;

/**
 * AppWebChromeClient用
 */
public final class PromptConfirmListener implements DialogInterface.OnClickListener {
    public final EditText input;
    public final JsPromptResult promptResult;

    public PromptConfirmListener(JsPromptResult jsPromptResult, EditText editText) {
        this.promptResult = jsPromptResult;
        this.input = editText;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        JsPromptResult jsPromptResult = this.promptResult;
        KotlinIntrinsics.checkNotNullParameter("$result", jsPromptResult);
        EditText editText = this.input;
        KotlinIntrinsics.checkNotNullParameter("$input", editText);
        jsPromptResult.confirm(editText.getText().toString());
    }
}
