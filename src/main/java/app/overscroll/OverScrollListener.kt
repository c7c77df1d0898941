package app.overscroll

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.AccountWebFragment
import app.map.MapFragment
import app.reserve.ReserveWebFragment
import app.ui.MainWebViewFragment
import app.zenrovik.MainWebViewHotelOnlyFragment
import jp.velvoto.android.CustomWebView

/**
 * Over-scroll listener of a page's WebView; kind says which page [target] is: 1 MainWebViewFragment,
 * 2 MainWebViewHotelOnlyFragment, 3 MapFragment, 4 ReserveWebFragment, 5 AccountWebFragment.
 * Over-scrolling past the top of the page enables the pull to refresh around the WebView, and
 * scrolling away from the top disables it, so a pull starts only at the top.
 */
class OverScrollListener(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : listener.OverScrollListener {

    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        val webView = webView()
        val refreshLayout = webView.parent as? SwipeRefreshLayout ?: return
        if (scrollY == 0 && clampedY) {
            refreshLayout.isEnabled = true
        } else if (scrollY > 0) {
            refreshLayout.isEnabled = false
        }
    }

    private fun webView(): CustomWebView = when (kind) {
        1 -> (target as MainWebViewFragment).webView
        2 -> (target as MainWebViewHotelOnlyFragment).webView
        3 -> (target as MapFragment).webView
        4 -> (target as ReserveWebFragment).webView
        5 -> (target as AccountWebFragment).webView
        else -> throw IllegalStateException("Unknown OverScrollListener kind $kind")
    }
}
