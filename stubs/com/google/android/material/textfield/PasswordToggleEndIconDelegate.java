// Stand-in for com.google.android.material.textfield.PasswordToggleEndIconDelegate: the toggle icon is activated while the password is shown.
package com.google.android.material.textfield;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class PasswordToggleEndIconDelegate {
    public EditText editText;
    public final View toggleIcon;

    public PasswordToggleEndIconDelegate(EditText editText, View toggleIcon) {
        this.editText = editText;
        this.toggleIcon = toggleIcon;
        refreshIconState();
    }

    public boolean isIconChecked() {
        // With a null editText this gives false; Material's gives true, since it negates only the
        // transformation check.
        return editText != null && !(editText.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    public void refreshIconState() {
        if (toggleIcon != null) {
            toggleIcon.setActivated(isIconChecked());
        }
    }
}
