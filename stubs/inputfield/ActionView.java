// Stand-in for com.google.android.material.textfield.DropdownMenuEndIconDelegate (readable name inputfield.ActionView): its action shows or hides the dropdown.
package inputfield;

import android.widget.AutoCompleteTextView;

public class ActionView {
    public final AutoCompleteTextView autoCompleteTextView;

    public ActionView(AutoCompleteTextView autoCompleteTextView) {
        this.autoCompleteTextView = autoCompleteTextView;
    }

    public void performAction() {
        if (autoCompleteTextView == null) {
            return;
        }
        if (autoCompleteTextView.isPopupShowing()) {
            autoCompleteTextView.dismissDropDown();
        } else {
            autoCompleteTextView.requestFocus();
            autoCompleteTextView.showDropDown();
        }
    }
}
