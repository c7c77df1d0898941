package app.zenrovik

/**
 * An action run with each value of an observed LiveData. Kind 0 ends the refresh of a
 * MainWebViewHotelOnlyFragment: the pull indicator and the loading image stop.
 */
class FinishRefreshAction(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> MainWebViewHotelOnlyFragment.finishRefresh(target as MainWebViewHotelOnlyFragment)
            else -> throw IllegalStateException("Unknown FinishRefreshAction kind $kind")
        }
    }
}
