package app.back

import android.webkit.JavascriptInterface
import androidx.fragment.app.Fragment
import jp.velvoto.android.MyApp

/**
 * The object a page's scripts reach as window.Android. The site reports through it whether the
 * user opted in to push messages; MainWebViewFragment starts or stops the push service on it.
 */
class JsBridge(private val page: Fragment) {

    /** Called from the page's script thread, so the value is posted to the main thread. */
    @JavascriptInterface
    fun setPushOptIn(optIn: Boolean) {
        val app = page.context?.applicationContext as? MyApp ?: return
        app.pushOptIn.postValue(optIn)
    }
}
