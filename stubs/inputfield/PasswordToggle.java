// Stand-in for com.google.android.material.textfield.PasswordToggleEndIconDelegate (readable name inputfield.PasswordToggle): the toggle icon is activated while the password is shown.
package inputfield;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class PasswordToggle {
    public EditText textView;
    public final View toggleIcon;

    public PasswordToggle(EditText textView, View toggleIcon) {
        this.textView = textView;
        this.toggleIcon = toggleIcon;
        refresh();
    }

    public boolean isPasswordShown() {
        return textView != null && !(textView.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public void refresh() {
        if (toggleIcon != null) {
            toggleIcon.setActivated(isPasswordShown());
        }
    }
}
