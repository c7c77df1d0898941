/*
 * Maps a page object to its WebView or its loading action by its runtime type. This lets callers
 * such as RefreshListener hold a page as Any.
 */
package app.ui

import app.account.AccountWebFragment
import app.map.MapFragment
import app.reserve.ReserveWebFragment
import app.zenrovik.MainWebViewHotelOnlyFragment
import jp.velvoto.android.CustomWebView

/** Reaches the WebView and the loading image of any of the five WebView pages. */
object PageViews {

    /**
     * Checks the five page types in turn. Any other object throws IllegalArgumentException instead
     * of returning null.
     */
    @JvmStatic
    fun webViewOf(page: Any): CustomWebView = when (page) {
        is MainWebViewFragment -> page.webView
        is MainWebViewHotelOnlyFragment -> page.webView
        is MapFragment -> page.webView
        is ReserveWebFragment -> page.webView
        is AccountWebFragment -> page.webView
        else -> throw IllegalArgumentException("$page is not a WebView page")
    }

    /** Shows the page's turning loading image. */
    @JvmStatic
    fun showLoading(page: Any) {
        // MainWebViewFragment names this method showLoading while the other four name it
        // showProgress; this when bridges the two names.
        when (page) {
            is MainWebViewFragment -> page.showLoading()
            is MainWebViewHotelOnlyFragment -> page.showProgress()
            is MapFragment -> page.showProgress()
            is ReserveWebFragment -> page.showProgress()
            is AccountWebFragment -> page.showProgress()
            else -> throw IllegalArgumentException("$page is not a WebView page")
        }
    }
}
