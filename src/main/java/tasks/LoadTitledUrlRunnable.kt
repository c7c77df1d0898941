package tasks

import app.back.BaseWebFragment
import app.ui.PageViews
import jp.velvoto.android.MainActivity

/**
 * Runs on the UI thread for BaseWebFragment.loadTitledUrl; kind 4 shows [title] in the host's
 * toolbar and loads [url] into the page's WebView.
 */
class LoadTitledUrlRunnable(
    @JvmField val title: String,
    @JvmField val page: BaseWebFragment,
    @JvmField val url: String,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            4 -> {
                (page.activity as? MainActivity)?.setToolbarTitle(title)
                PageViews.webViewOf(page).loadUrl(url)
            }
            else -> throw IllegalStateException("Unknown LoadTitledUrlRunnable kind $kind")
        }
    }
}
