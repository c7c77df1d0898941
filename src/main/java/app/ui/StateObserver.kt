package app.ui

import androidx.lifecycle.A_2

/**
 * Observer of a Boolean LiveData that hands each value to [action]. Kind 0 is the only kind: a
 * missing value counts as false.
 */
class StateObserver(
    @JvmField val kind: Int,
    @JvmField val action: (Boolean) -> Unit,
) : A_2 {

    override fun a(value: Any?) {
        when (kind) {
            0 -> action(value == true)
            else -> throw IllegalStateException("Unknown StateObserver kind $kind")
        }
    }
}
