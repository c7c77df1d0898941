/*
 * Applies a float ValueAnimator's current value to both scale axes of a view on every frame, so
 * the view keeps its aspect ratio.
 */
package app.back

import android.animation.ValueAnimator
import android.view.View

/**
 * Scales a view uniformly to the animator's current float value.
 */
class ScaleAnimationListener(
    private val view: android.view.View,
    private val variant: Int,
) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (variant) {
            0 -> {
                // This cast throws ClassCastException unless the animator produces float values.
                val s = animation.animatedValue as Float
                view.scaleX = s
                view.scaleY = s
            }
            else -> {
                val s = animation.animatedValue as Float
                view.scaleX = s
                view.scaleY = s
            }
        }
    }
}
