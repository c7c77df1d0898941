package util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import kotlin.jvm.internal.Ref;

import app.back.ImageRotator;
import jp.velvoto.android.LockScreen;
import jp.velvoto.android.R;

/**
 * A runnable that repeats itself on a handler; kind picks what it animates.
 * Kind 10 (owner LockScreen, target the four digit boxes) blinks the boxes and then clears the
 * entry; LockScreen.clearDigitViews removes it and so ends it early.
 * Kind 11 (owner the rotation holder Ref.FloatRef, target an ImageView) turns the loading image until
 * ImageRotator.stopRotation removes it.
 */
public final class BlinkRunnable implements Runnable {
    /** Background changes of one blink run: empty, filled, empty, filled, empty, filled. */
    public static final int BLINK_STEPS = 6;
    public static final long BLINK_INTERVAL_MS = 150L;
    public static final float ROTATION_STEP_DEGREES = 30f;
    public static final long ROTATION_INTERVAL_MS = 50L;
    /** The filled-slot drawable LockScreen gives an entered digit. */
    public static final int FILLED_SLOT = R.drawable.passcode_filled;

    public final Object owner;
    public final int kind;
    public final Object target;
    public int step;

    public BlinkRunnable(Object owner, int kind, Object target) {
        this.owner = owner;
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 10:
                blink();
                return;
            case 11:
                rotate();
                return;
            default:
                throw new IllegalStateException("Unknown BlinkRunnable kind " + kind);
        }
    }

    private void blink() {
        LockScreen lockScreen = (LockScreen) owner;
        List<?> digitViews = (List<?>) target;
        if (step >= BLINK_STEPS) {
            // Clearing the entry also removes this runnable and lets the next failure blink again.
            lockScreen.resetInput();
            return;
        }
        boolean filled = step % 2 == 1;
        Drawable empty = lockScreen.originalBackground;
        for (Object item : digitViews) {
            View view = (View) item;
            if (filled) {
                view.setBackgroundResource(FILLED_SLOT);
            } else {
                view.setBackground(empty);
            }
        }
        step++;
        lockScreen.handler.postDelayed(this, BLINK_INTERVAL_MS);
    }

    private void rotate() {
        if (ImageRotator.pendingRotation != this) {
            return;
        }
        Ref.FloatRef rotation = (Ref.FloatRef) owner;
        ImageView imageView = (ImageView) target;
        rotation.element = (rotation.element + ROTATION_STEP_DEGREES) % 360f;
        imageView.setRotation(rotation.element);
        ImageRotator.mainHandler.postDelayed(this, ROTATION_INTERVAL_MS);
    }
}
