package app.util

import app.popinfo.PopinfoListFragment

/**
 * A task posted to run later. Kind 2 follows up a pause of the notifications page: by then an
 * opened message has been marked read, so the list and the unread count are read again.
 */
class DelayedTask(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : Runnable {

    override fun run() {
        when (kind) {
            2 -> {
                val fragment = target as PopinfoListFragment
                if (fragment.isAdded) {
                    fragment.refreshPopinfoList()
                }
            }
            else -> throw IllegalStateException("Unknown DelayedTask kind $kind")
        }
    }
}
