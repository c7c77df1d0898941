package tasks

import app.back.BaseWebFragment
import app.ui.PageViews

/** Runs on the UI thread for BaseWebFragment.loadUrl; kind 7 loads [url] into the page's WebView. */
class LoadUrlRunnable(
    @JvmField val url: String,
    @JvmField val kind: Int,
    @JvmField val page: BaseWebFragment,
) : Runnable {

    override fun run() {
        when (kind) {
            7 -> PageViews.webViewOf(page).loadUrl(url)
            else -> throw IllegalStateException("Unknown LoadUrlRunnable kind $kind")
        }
    }
}
