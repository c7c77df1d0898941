package databinding;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

/**
 * Data binding of layout lock_screen: the toolbar, the message, the four digit boxes, the error
 * line, the forgot-password button and the verifying overlay with its progress bar. The keypad's
 * listener variable lives in LockScreenBindingImpl.
 */
public abstract class LockScreenBinding extends ViewDataBinding {
    /** The dirty bit a change of the keypad listener sets. */
    public static final int flags = 1;

    public final TextView verifyingOverlay;
    public final EditText pass0;
    public final EditText pass1;
    public final EditText pass2;
    public final EditText pass3;
    public final TextView extraButton;
    public final TextView messageText;
    public final TextView errorText;
    public final ProgressBar verifyingProgress;
    public final Toolbar toolbar;

    protected LockScreenBinding(View root, TextView verifyingOverlay, EditText pass0, EditText pass1, EditText pass2,
            EditText pass3, TextView extraButton, TextView messageText, TextView errorText,
            ProgressBar verifyingProgress, Toolbar toolbar) {
        super(null, root, 0);
        this.verifyingOverlay = verifyingOverlay;
        this.pass0 = pass0;
        this.pass1 = pass1;
        this.pass2 = pass2;
        this.pass3 = pass3;
        this.extraButton = extraButton;
        this.messageText = messageText;
        this.errorText = errorText;
        this.verifyingProgress = verifyingProgress;
        this.toolbar = toolbar;
    }
}
