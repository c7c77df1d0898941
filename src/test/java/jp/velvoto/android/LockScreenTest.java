/*
 * Drives LockScreen under Robolectric in its three modes as MainActivity requests them. Set is
 * mode 1, from the drawer with no passcode stored; remove is mode 0, from the drawer with one
 * stored; verify is mode 2, requested by MainActivity itself at start. Helpers capture
 * MainActivity's activity-for-result request, build LockScreen from that intent and press keys
 * through the binding fields. They then hand the result back so the drawer switch can be checked.
 * The passcode lives in shared preferences as setting_passcode and p0 to p3, and main-looper
 * idling drives the wrong-code blink timing.
 */
package jp.velvoto.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import databinding.LockScreenBindingImpl;
import testsupport.AppTestBase;

public class LockScreenTest extends AppTestBase {
    /**
     * Drawable a passcode box shows once its digit is entered; filled compares a box's background
     * to it by resource id.
     */
    private static final int FILLED = R.drawable.passcode_filled;

    private MainActivity main;
    /**
     * Last activity-for-result request MainActivity made; open and returnResult use its intent, so
     * startApp or fromDrawer must run first.
     */
    private ShadowActivity.IntentForResult request;

    private SharedPreferences prefs() {
        // The package name plus _preferences in private mode names the default shared preferences
        // file, where the passcode setting and digits are read and written.
        return app().getSharedPreferences(app().getPackageName() + "_preferences", 0);
    }

    private void storePasscode(int p0, int p1, int p2, int p3) {
        // commit writes synchronously, so the activity started next reads the stored passcode.
        prefs().edit().putBoolean("setting_passcode", true).putInt("p0", p0).putInt("p1", p1)
                .putInt("p2", p2).putInt("p3", p3).commit();
    }

    /** Starts the app; with a passcode stored it asks for LockScreen itself. */
    private void startApp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the request MainActivity made at start, if any; fromDrawer then takes the next
        // one, made by the drawer tap.
        request = shadowOf(main).getNextStartedActivityForResult();
    }

    /** Starts the app and taps the drawer's passcode item. */
    private ActivityController<LockScreen> fromDrawer() {
        startApp();
        main.binding.drawer.passcode.performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        return open();
    }

    private ActivityController<LockScreen> open() {
        // Fails unless the captured request targets LockScreen; setup then creates, starts and
        // resumes it with that same intent, so the mode extra reaches the screen.
        assertEquals(LockScreen.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LockScreen.class, request.intent).setup();
    }

    /** Hands the screen's result back to MainActivity, as the system does when it finishes. */
    private void returnResult(LockScreen lock) {
        assertTrue(lock.isFinishing());
        // Passes the result code LockScreen set, with no data intent, to MainActivity; idling runs
        // what it posted, such as the switch update.
        shadowOf(main).receiveResult(request.intent, shadowOf(lock).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses keys: digits, or C for the clear key. */
    private static void press(LockScreen lock, String keys) {
        LockScreenBindingImpl b = (LockScreenBindingImpl) lock.binding;
        // Index i holds the key for digit i: digit 0 is boundText10 and boundText1 to boundText9
        // are 1 to 9, so "12C" clicks boundText1, boundText2, then the clear key boundText11.
        TextView[] digits = {b.boundText10, b.boundText1, b.boundText2, b.boundText3, b.boundText4,
                b.boundText5, b.boundText6, b.boundText7, b.boundText8, b.boundText9};
        for (char c : keys.toCharArray()) {
            // c - '0' turns a digit character into its index; performClick returns true only if a
            // click listener ran, so a key without a handler fails here.
            assertTrue((c == 'C' ? b.boundText11 : digits[c - '0']).performClick());
        }
    }

    private static String text(TextView view) {
        // A null text counts as empty, so comparisons with "" work.
        return view.getText() == null ? "" : view.getText().toString();
    }

    private static boolean filled(View box) {
        // getCreatedFromResId gives the resource a background was created from, telling the filled
        // state apart without comparing drawables.
        return shadowOf(box.getBackground()).getCreatedFromResId() == FILLED;
    }

    private static void idle(long ms) {
        // Advances the main looper's clock by ms and runs callbacks due by then; idle(0) runs only
        // those due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void setPasscodeFromDrawer() {
        LockScreen lock = fromDrawer().get();
        assertEquals(1, request.intent.getIntExtra("mode", -1));
        assertEquals(lock.getString(R.string.passcode_title_set), lock.binding.toolbar.getTitle().toString());
        assertEquals(lock.getString(R.string.passcode_message_set), text(lock.binding.messageText));

        // First entry of the new code; after four digits the screen asks for it again and clears
        // the boxes.
        press(lock, "1234");
        assertEquals(lock.getString(R.string.passcode_enter_again), text(lock.binding.messageText));
        assertEquals("", text(lock.binding.pass0));
        press(lock, "567");
        assertEquals("7", text(lock.binding.pass2));
        // Second entry 5678 differs from 1234, so the mismatch error shows, the screen stays open
        // and nothing is stored.
        press(lock, "8");
        assertEquals(lock.getString(R.string.passcode_differ), text(lock.binding.errorText));
        assertFalse(lock.isFinishing());
        assertFalse(prefs().contains("p0"));

        // The first key after the mismatch does not count toward the code: the following 1234
        // entered twice stores 1 in p0 and 4 in p3.
        press(lock, "012341234");
        assertTrue(prefs().getBoolean("setting_passcode", false));
        assertEquals(1, prefs().getInt("p0", -1));
        assertEquals(4, prefs().getInt("p3", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        // The switch is still off until MainActivity receives the result in returnResult.
        assertFalse(main.binding.drawer.switchView.isChecked());
        returnResult(lock);
        assertTrue(main.binding.drawer.switchView.isChecked());
    }

    @Test
    public void removePasscodeFromDrawer() {
        storePasscode(1, 2, 3, 4);
        LockScreen lock = fromDrawer().get();
        assertEquals(0, request.intent.getIntExtra("mode", -1));
        assertTrue(main.binding.drawer.switchView.isChecked());
        View box = lock.binding.pass0;

        // A typed digit only fills its box's background; the box shows no digit text.
        press(lock, "9");
        assertTrue(filled(box));
        assertEquals("", text(lock.binding.pass0));
        press(lock, "999");
        assertEquals(lock.getString(R.string.passcode_wrong), text(lock.binding.errorText));
        // Running the callbacks due now puts back the first box's original background object;
        // assertSame checks identity.
        idle(0);
        assertSame(lock.originalBackground, box.getBackground());
        // 150 ms later the box is filled again while blinkScheduled is still true, so the blink
        // alternates backgrounds over time.
        idle(150);
        assertTrue(filled(box));
        assertTrue(lock.blinkScheduled);
        // Within a further second the blink ends: blinkScheduled is false, digitCount is back to 0
        // and the last box shows its original background.
        idle(1000);
        assertFalse(lock.blinkScheduled);
        assertEquals(0, lock.digitCount);
        assertSame(lock.originalBackground, lock.binding.pass3.getBackground());

        // Wrong again, then again while that blink is pending: one blink runs at a time.
        press(lock, "5555");
        // Keeps the first blink's runnable; a second wrong code entered while it is pending, with
        // no idling between, must replace it on the handler.
        Runnable first = lock.blinkRunnable;
        // As with the later 11234, the leading key pressed while a blink is pending does not count
        // as a digit; 6666 then makes the second wrong code.
        press(lock, "56666");
        assertFalse(lock.handler.hasCallbacks(first));
        assertTrue(lock.handler.hasCallbacks(lock.blinkRunnable));

        press(lock, "11234");
        // Removing clears setting_passcode and drops the digit keys.
        assertFalse(prefs().getBoolean("setting_passcode", true));
        assertFalse(prefs().contains("p0") || prefs().contains("p3"));
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(lock);
        assertFalse(main.binding.drawer.switchView.isChecked());
    }

    @Test
    public void verifyAtStart() {
        // With a passcode stored, MainActivity requests verify mode (2) on launch without any
        // drawer tap.
        storePasscode(4, 3, 2, 1);
        startApp();
        assertNotNull(request);
        assertEquals(2, request.intent.getIntExtra("mode", -1));
        LockScreen lock = open().get();
        // Verify mode shows no navigation icon, so there is no up arrow to leave by.
        assertNull(lock.binding.toolbar.getNavigationIcon());
        assertEquals(lock.getString(R.string.passcode_title_verify), lock.binding.toolbar.getTitle().toString());

        // A wrong code in verify mode shows the error, keeps the verifying overlay and progress
        // hidden and does not finish.
        press(lock, "4320");
        assertEquals(lock.getString(R.string.passcode_wrong), text(lock.binding.errorText));
        assertEquals(View.GONE, lock.binding.verifyingOverlay.getVisibility());
        assertEquals(View.GONE, lock.binding.verifyingProgress.getVisibility());
        assertFalse(lock.isFinishing());

        // In verify mode the extra button opens an alert dialog with the title asserted below; its
        // positive button dismisses it.
        assertEquals(View.VISIBLE, lock.binding.extraButton.getVisibility());
        lock.binding.extraButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("パスワードを忘れた場合", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // Lets the wrong-code blink finish before the right code, so every key counts.
        idle(1000);
        press(lock, "4321");
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        returnResult(lock);
        // After a successful verify MainActivity keeps running and its switch shows the stored
        // setting as on.
        assertFalse(main.isFinishing());
        assertTrue(main.binding.drawer.switchView.isChecked());
    }

    @Test
    public void clearKey() {
        LockScreen lock = fromDrawer().get();
        // C removes the last digit: 12 then C leaves only 1, and 3 then goes into the second box.
        press(lock, "12C");
        assertEquals("1", text(lock.binding.pass0));
        assertEquals("", text(lock.binding.pass1));
        press(lock, "3");
        assertEquals("3", text(lock.binding.pass1));
        press(lock, "CC");
        assertEquals("", text(lock.binding.pass0));
        // C with no digits entered cancels: the screen finishes with RESULT_CANCELED.
        press(lock, "C");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());

        storePasscode(1, 2, 3, 4);
        lock = fromDrawer().get();
        // In remove mode a full wrong code holds digitCount at 4 until the blink runs. C at that
        // point resets the count, stops the blink and restores the last box; only a second C
        // cancels.
        press(lock, "9999");
        assertEquals(4, lock.digitCount);
        press(lock, "C");
        assertEquals(0, lock.digitCount);
        assertFalse(lock.blinkScheduled);
        assertSame(lock.originalBackground, lock.binding.pass3.getBackground());
        assertFalse(lock.isFinishing());
        press(lock, "C");
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());
    }

    @Test
    public void leavingCancels() {
        LockScreen lock = fromDrawer().get();
        // Three ways of leaving, each ending in RESULT_CANCELED: back through the dispatcher, the
        // toolbar up arrow, and pausing.
        lock.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());

        // open reuses the same captured request, so this is set mode again, which shows an up
        // arrow.
        lock = open().get();
        press(lock, "12");
        // Runs what the key presses posted before the up arrow is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        navigationButton(lock).performClick();
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(lock).getResultCode());

        ActivityController<LockScreen> controller = open();
        press(controller.get(), "1");
        // Pausing mid-entry finishes the screen as cancelled.
        controller.pause();
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(controller.get()).getResultCode());
    }

    @Test
    public void everyDigitMustMatch() {
        storePasscode(1, 2, 3, 4);
        // A remove-mode screen from the drawer, then a second MainActivity start yields a
        // verify-mode screen; both are checked the same way.
        LockScreen remove = fromDrawer().get();
        startApp();
        LockScreen verify = open().get();
        for (LockScreen lock : new LockScreen[]{verify, remove}) {
            // Each wrong code differs from 1234 in exactly one position, first to last, so every
            // digit's comparison is exercised.
            for (String wrong : new String[]{"2234", "1334", "1244", "1235"}) {
                press(lock, wrong);
                assertEquals(wrong, lock.getString(R.string.passcode_wrong), text(lock.binding.errorText));
                assertFalse(wrong, lock.isFinishing());
                idle(1000);
                assertEquals(0, lock.digitCount);
            }
            // Remove mode shows the verify title and message, the same as verify mode.
            assertEquals(lock.getString(R.string.passcode_title_verify), lock.binding.toolbar.getTitle().toString());
            assertEquals(lock.getString(R.string.passcode_message_verify), text(lock.binding.messageText));
            press(lock, "1234");
            assertTrue(lock.isFinishing());
        }

        // With the preferences cleared, the drawer opens set mode again.
        prefs().edit().clear().commit();
        LockScreen set = fromDrawer().get();
        // 1234 then 1235 differ only in the last digit and give the mismatch error; C returns to
        // the first-entry message, and 1235 twice stores it, p3 becoming 5.
        press(set, "12341235");
        assertEquals(set.getString(R.string.passcode_differ), text(set.binding.errorText));
        press(set, "C");
        assertEquals(set.getString(R.string.passcode_message_set), text(set.binding.messageText));
        press(set, "1235");
        assertEquals(set.getString(R.string.passcode_enter_again), text(set.binding.messageText));
        press(set, "1235");
        assertTrue(set.isFinishing());
        assertEquals(5, prefs().getInt("p3", -1));
    }

    /**
     * Finds the toolbar's navigation button by scanning its children for an ImageButton, after
     * asserting an icon is set; fails if no such child exists.
     */
    private static View navigationButton(LockScreen lock) {
        ViewGroup toolbar = lock.binding.toolbar;
        assertNotNull(lock.binding.toolbar.getNavigationIcon());
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no up arrow");
    }
}
