package app.ui

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.account.AccountWebFragment
import app.map.MapFragment
import app.reserve.ReserveWebFragment
import app.zenrovik.MainWebViewHotelOnlyFragment

/**
 * Touch listener of a page's WebView; kind says which page [target] is: 0 MainWebViewFragment,
 * 1 MainWebViewHotelOnlyFragment, 2 MapFragment, 3 ReserveWebFragment, 4 AccountWebFragment.
 * Each touch enables the pull to refresh around the WebView only while the page is at its top;
 * the touch itself is left to the WebView.
 */
class TouchListener(
    @JvmField val kind: Int,
    @JvmField val target: Any,
) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val webView = when (kind) {
            0 -> (target as MainWebViewFragment).webView
            1 -> (target as MainWebViewHotelOnlyFragment).webView
            2 -> (target as MapFragment).webView
            3 -> (target as ReserveWebFragment).webView
            4 -> (target as AccountWebFragment).webView
            else -> throw IllegalStateException("Unknown TouchListener kind $kind")
        }
        val refreshLayout = webView.parent as? SwipeRefreshLayout ?: return false
        refreshLayout.isEnabled = webView.scrollY == 0
        return false
    }
}
