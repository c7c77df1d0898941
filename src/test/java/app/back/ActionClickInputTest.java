/*
 * Drives ActionClickListener against real Material end-icon delegates in a Robolectric activity,
 * one kind per delegate, and checks only the visible effect on each field. Kind 7 clears a text
 * field, kind 8 opens and closes a dropdown popup, and kind 9 toggles password masking without
 * moving the caret. Kind 6 on a calendar is expected to throw.
 */
package app.back;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.textfield.ClearTextEndIconDelegate;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;

import org.junit.Test;
import org.robolectric.Robolectric;

import testsupport.AppTestBase;

public class ActionClickInputTest extends AppTestBase {
    @Test
    public void inputIconsClearActOnDropdownToggleThePasswordAndCalendarClickThrowsAsWritten() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(activity);
        activity.setContentView(root);

        EditText clearField = new EditText(activity);
        View clearIcon = new View(activity);
        root.addView(clearField);
        // The field is attached to the root before its delegate is built, so the clear acts on a
        // field that is part of a laid-out window.
        ClearTextEndIconDelegate clearable = new ClearTextEndIconDelegate(clearField, clearIcon);
        clearField.setText("hotel");
        new ActionClickListener(7, clearable).onClick(clearIcon);
        assertEquals("", clearField.getText().toString());

        AutoCompleteTextView dropdown = new AutoCompleteTextView(activity);
        dropdown.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"Tokyo", "Osaka"}));
        root.addView(dropdown);
        // One listener is clicked twice on purpose: the first click must show the popup and the
        // second must hide the same popup.
        ActionClickListener action = new ActionClickListener(8, new DropdownMenuEndIconDelegate(dropdown));
        action.onClick(dropdown);
        assertTrue(dropdown.isPopupShowing());
        action.onClick(dropdown);
        assertFalse(dropdown.isPopupShowing());

        EditText password = new EditText(activity);
        password.setTransformationMethod(PasswordTransformationMethod.getInstance());
        password.setText("secret12");
        // The caret sits at 3 inside the eight-character text, so the test can see whether
        // swapping the transformation method keeps the selection. Both toggles leave it at 3.
        password.setSelection(3);
        root.addView(password);
        View toggleIcon = new View(activity);
        PasswordToggleEndIconDelegate toggle = new PasswordToggleEndIconDelegate(password, toggleIcon);
        ActionClickListener toggleClick = new ActionClickListener(9, toggle);
        toggleClick.onClick(toggleIcon);
        assertNull(password.getTransformationMethod());
        assertEquals(3, password.getSelectionEnd());
        toggleClick.onClick(toggleIcon);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(3, password.getSelectionEnd());

        MaterialCalendar picker = new MaterialCalendar(activity, null);
        // The calendar is built with a null second argument, and the click is expected to end in
        // NullPointerException. The test pins that outcome instead of a working click.
        assertThrows(NullPointerException.class, () -> new ActionClickListener(6, picker).onClick(picker));
    }
}
