/*
 * Runs one rotation task for an ImageView on the main thread. startRotation posts a BlinkRunnable
 * seeded with the view's current rotation, and stopRotation removes it from the same handler.
 */
package app.back;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import util.BlinkRunnable;
import kotlin.jvm.internal.Ref;

public abstract class ImageRotator {
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Non-null while a task is registered, and startRotation does nothing until stopRotation sets
     * it back to null.
     */
    public static BlinkRunnable pendingRotation;

    // Starts the repeating rotation unless one is already scheduled.
    public static void startRotation(ImageView imageView) {
        if (pendingRotation != null) {
            return;
        }
        Ref.FloatRef rotationRef = new Ref.FloatRef();
        rotationRef.element = imageView.getRotation();
        BlinkRunnable blinkRunnable = new BlinkRunnable(rotationRef, 11, imageView);
        pendingRotation = blinkRunnable;
        mainHandler.post(blinkRunnable);
    }

    public static void stopRotation() {
        BlinkRunnable blinkRunnable = pendingRotation;
        if (blinkRunnable != null) {
            mainHandler.removeCallbacks(blinkRunnable);
        }
        pendingRotation = null;
    }
}
