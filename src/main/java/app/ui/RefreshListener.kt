package app.ui

import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.back.PopinfoResponseCallback
import app.map.MapFragment
import app.popinfo.PopinfoListFragment
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback
import jp.velvoto.android.R

/**
 * Pull-to-refresh listener, scroll-up check and result callback of a page; kind says what a pull
 * does:
 * 0 reloads the page's WebView; 1 (also the kind of the one-argument form) shows the loading image
 * and reloads; 2 is given as the scroll-up check; 8 asks the server for new messages for the
 * notifications page, which is listed again when they arrive (the pull indicator stops at once).
 * As scroll-up check it reports whether the page's WebView can still scroll up, so a pull starts
 * only at the top. As the map page's result callback it loads the map's search page once the
 * location permissions have been answered.
 */
class RefreshListener(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnChildScrollUpCallback, ActivityResultCallback {

    constructor(kind: Int, target: Any) : this(target, kind)

    constructor(target: Any) : this(target, 1)

    override fun onRefresh() {
        when (kind) {
            0 -> PageViews.webViewOf(target).reload()
            8 -> {
                val fragment = target as PopinfoListFragment
                @Suppress("UNCHECKED_CAST")
                val listAgain = PopinfoResponseCallback(1, fragment) as PopinfoAsyncCallback<Boolean>
                PopinfoUtilsAsync.updateMessages(fragment.requireContext(), listAgain)
                // The list is shown again when the answer arrives; the pull itself ends here.
                fragment.view?.findViewById<SwipeRefreshLayout>(R.id.swipe_layout)?.isRefreshing = false
            }
            else -> {
                PageViews.showLoading(target)
                PageViews.webViewOf(target).reload()
            }
        }
    }

    override fun canChildScrollUp(parent: SwipeRefreshLayout, child: View?): Boolean =
        PageViews.webViewOf(target).scrollY > 0

    override fun onActivityResult(result: Any?) {
        val map = target as MapFragment
        val webView = map.webView
        if (webView.url.isNullOrEmpty()) {
            map.showProgress()
            webView.loadUrl(MAP_SEARCH_URL)
            webView.scrollY = 0
        }
    }

    companion object {
        const val MAP_SEARCH_URL = "https://app.example/locations/search"
    }
}
