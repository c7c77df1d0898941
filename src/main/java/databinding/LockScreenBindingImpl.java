/*
 * Binds the lock screen's keypad to a KeypadListener. The constructor stores the ten digit keys
 * and the clear key. Each executeBindings pass reads the pending dirty bits, takes the current
 * listener and puts KeyClick handlers on every key. hasPendingBindings and executeBindings share
 * dirtyFlags and touch it only under this object's lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.back.KeypadListener;
import jp.velvoto.android.R;

/**
 * The lock screen's binding. The keys 1..9 and 0 (boundText1..boundText10, tagged binding_1 ..
 * binding_10 in the layout) and the clear key (boundText11) are bound to the keypad listener:
 * each rebind hands a digit key to listener.inputNumber and the clear key to listener.inputClear.
 */
public class LockScreenBindingImpl extends LockScreenBinding {
    /** Dirty bit: the listener changed. */
    public static final long DIRTY_LISTENER = 1L;
    /** Dirty bit: everything must be bound again (set once the views are wired up). */
    public static final long DIRTY_ALL = 2L;

    /** Binding index of each view that the layout names by id. */
    public static final SparseIntArray VIEWS_WITH_IDS;

    static {
        // Maps each named layout id to its own binding index, 12 to 29 in the order listed.
        SparseIntArray ids = new SparseIntArray();
        ids.put(R.id.lock_app_bar, 12);
        ids.put(R.id.lock_toolbar, 13);
        ids.put(R.id.lock_body, 14);
        ids.put(R.id.lock_message, 15);
        ids.put(R.id.lock_digits, 16);
        ids.put(R.id.lock_pass0, 17);
        ids.put(R.id.lock_pass1, 18);
        ids.put(R.id.lock_pass2, 19);
        ids.put(R.id.lock_pass3, 20);
        ids.put(R.id.lock_error, 21);
        ids.put(R.id.lock_forgot, 22);
        ids.put(R.id.lock_keys_1, 23);
        ids.put(R.id.lock_keys_2, 24);
        ids.put(R.id.lock_keys_3, 25);
        ids.put(R.id.lock_keys_4, 26);
        ids.put(R.id.lock_key_blank, 27);
        ids.put(R.id.lock_verifying_progress, 28);
        ids.put(R.id.lock_verifying_overlay, 29);
        VIEWS_WITH_IDS = ids;
    }

    public final ConstraintLayout lockScreenLayout;
    public final TextView boundText1;
    public final TextView boundText2;
    public final TextView boundText3;
    public final TextView boundText4;
    public final TextView boundText5;
    public final TextView boundText6;
    public final TextView boundText7;
    public final TextView boundText8;
    public final TextView boundText9;
    /** The 0 key. */
    public final TextView boundText10;
    /** The clear key. */
    public final TextView boundText11;
    /**
     * Read once per binding pass; while it is null, every key is left without a click handler.
     */
    public KeypadListener listener;
    /**
     * Holds DIRTY_LISTENER and DIRTY_ALL bits; the methods below read and clear it only while
     * holding this object's lock.
     */
    public long dirtyFlags;

    public LockScreenBindingImpl(View root, ConstraintLayout lockScreenLayout, TextView verifyingOverlay,
            EditText pass0, EditText pass1, EditText pass2, EditText pass3, TextView key0, TextView key1,
            TextView key2, TextView key3, TextView key4, TextView key5, TextView key6, TextView key7,
            TextView key8, TextView key9, TextView clearKey, TextView extraButton, TextView messageText,
            TextView errorText, ProgressBar verifyingProgress, Toolbar toolbar) {
        super(root, verifyingOverlay, pass0, pass1, pass2, pass3, extraButton, messageText, errorText,
                verifyingProgress, toolbar);
        this.lockScreenLayout = lockScreenLayout;
        // The 0 key goes to boundText10 and key1 to key9 go to boundText1 to boundText9, so the
        // digit fields run 1 to 9 and then 0.
        this.boundText10 = key0;
        this.boundText1 = key1;
        this.boundText2 = key2;
        this.boundText3 = key3;
        this.boundText4 = key4;
        this.boundText5 = key5;
        this.boundText6 = key6;
        this.boundText7 = key7;
        this.boundText8 = key8;
        this.boundText9 = key9;
        this.boundText11 = clearKey;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Takes and clears the pending bits in one locked step, so a listener change that lands
        // during this pass sets a bit again and is bound on the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0L;
        }
        // When neither bit is set, for example when flags is 0, there is nothing to rebind.
        if ((flags & (DIRTY_LISTENER | DIRTY_ALL)) == 0L) {
            return;
        }
        // Copied into a local so the whole pass installs handlers for one listener, even if the
        // field changes meanwhile.
        KeypadListener keypad = listener;
        // One handler serves all ten digit keys, and the pressed key arrives as the View, so the
        // listener tells the digits apart. A null listener gives null handlers, which removes
        // those set by an earlier pass.
        View.OnClickListener digitClick = keypad == null ? null : new KeyClick(keypad, false);
        View.OnClickListener clearClick = keypad == null ? null : new KeyClick(keypad, true);
        TextView[] digitKeys = {boundText1, boundText2, boundText3, boundText4, boundText5, boundText6,
                boundText7, boundText8, boundText9, boundText10};
        for (TextView key : digitKeys) {
            key.setOnClickListener(digitClick);
        }
        // The handler built with clear true sends this key's press to inputClear.
        boundText11.setOnClickListener(clearClick);
    }

    /** Hands a key press to the keypad listener: the clear key to inputClear, a digit to inputNumber. */
    public static final class KeyClick implements View.OnClickListener {
        public final KeypadListener listener;
        public final boolean clear;

        public KeyClick(KeypadListener listener, boolean clear) {
            this.listener = listener;
            this.clear = clear;
        }

        @Override
        public void onClick(View view) {
            // The flag fixed at construction picks the method, and the pressed view is passed on
            // unchanged.
            if (clear) {
                listener.inputClear(view);
            } else {
                listener.inputNumber(view);
            }
        }
    }
}
