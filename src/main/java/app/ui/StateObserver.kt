package app.ui

import androidx.lifecycle.Observer

/**
 * Observer of a Boolean LiveData that hands each value to [action]. Kind 0 is the only kind: a
 * missing value counts as false.
 */
class StateObserver(
    @JvmField val kind: Int,
    @JvmField val action: (Boolean) -> Unit,
) : Observer {

    override fun onChanged(value: Any?) {
        when (kind) {
            0 -> action(value == true)
            else -> throw IllegalStateException("Unknown StateObserver kind $kind")
        }
    }
}
