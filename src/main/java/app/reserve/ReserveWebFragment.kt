/*
 * Hosts a web page in a CustomWebView inside a swipe-to-refresh layout, with a rotating loading
 * image and an error group that has a retry button. onCreateView binds the layout, starts the
 * loading image, configures the WebView, and hands this fragment to the web client, the JavaScript
 * bridge and the retry, refresh, overscroll and touch listeners. showProgress, stopRefreshing and
 * showError are the UI helpers for the loading and error states. Everything tied to the view is
 * set up in onCreateView and released in onDestroyView.
 */
package app.reserve

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.back.ActionClickListener
import app.back.AppWebChromeClient
import app.back.BaseWebFragment
import app.back.FragmentCallback
import app.back.ImageRotator
import app.back.JsBridge
import app.databinding.FragmentLayoutBinding
import app.lifecycle.LifecycleDispatcher
import app.overscroll.OverScrollListener
import app.ui.DispatchingWebViewClient
import app.ui.RefreshListener
import app.ui.TouchListener
import app.util.WebUtils
import jp.velvoto.android.CustomWebView
import jp.velvoto.android.MyApp

class ReserveWebFragment : BaseWebFragment() {

    /**
     * Set in onCreateView by casting the application context; it throws if there is no activity or
     * the application is not MyApp.
     */
    lateinit var myApp: MyApp

    /**
     * Assigned in onCreateView; onDestroyView calls destroy on it, so it must not be reused after
     * that.
     */
    lateinit var webView: CustomWebView

    @JvmField var binding: FragmentLayoutBinding? = null

    var screenName: String = "jp.velvoto.android.reserve.ReserveFragment"

    var callback: FragmentCallback? = null

    var pageLoaded = false

    override fun onViewCreated(view: View) {
        val owner = viewLifecycleOwner
        owner.initialize()
        owner.mLifecycleRegistry.addObserver(LifecycleDispatcher(5, this))
    }

    fun showProgress() {
        // All UI helpers do nothing while binding is null, before onCreateView binds it or after
        // onDestroyView clears it.
        val bind = binding ?: return
        val image = bind.loadingImage
        // Full alpha makes the image visible again after stopRefreshing or showError set it to 0.
        image.alpha = 1f
        ImageRotator.startRotation(image)
    }

    fun stopRefreshing() {
        val bind = binding ?: return
        val swipeRefresh = bind.swipeRefresh
        swipeRefresh.isRefreshing = false
        bind.loadingImage.alpha = 0f
        ImageRotator.stopRotation()
    }

    fun showError(errorMessage: String) {
        val bind = binding ?: return
        bind.loadingImage.alpha = 0f
        ImageRotator.stopRotation()

        val group = bind.group
        // The web view stays in place; the error group is only made visible on top of the layout.
        group.visibility = View.VISIBLE

        bind.messageText.text = errorMessage
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? FragmentCallback ?: throw RuntimeException("$context must implement MyFragmentCallback")
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val bind = FragmentLayoutBinding.inflate(inflater, container)
        binding = bind
        val root = bind.root
        // Runs right after binding is set, so the loading image shows before the page starts
        // loading.
        showProgress()

        myApp = activity?.applicationContext as MyApp
        webView = bind.webView
        // Transparent, so the layout behind shows through until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT)

        val webViewClient = DispatchingWebViewClient(this, 3)
        webView.webViewClient = webViewClient
        webView.webChromeClient = AppWebChromeClient()
        val jsBridge = JsBridge(this)
        // The page's JavaScript reaches the bridge's annotated methods through a global object
        // named Android.
        webView.addJavascriptInterface(jsBridge, "Android")

        webView.isFocusableInTouchMode = true
        // Focus lets the page take keyboard input, for example in form fields.
        webView.requestFocus()

        // Runs before the settings below, so any setting both touch ends with the value set here.
        WebUtils.setUpWebView(webView, requireActivity())

        val settings = webView.settings
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = true
        settings.builtInZoomControls = true
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(false)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        settings.setSupportZoom(true)
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.displayZoomControls = false

        val retryButton = bind.retryButton
        retryButton.setOnClickListener(ActionClickListener(4, this))

        val swipeRefresh = bind.swipeRefresh
        swipeRefresh.setOnRefreshListener(RefreshListener(this))
        // The refresh gesture starts only when this callback says the web view cannot scroll
        // further up.
        swipeRefresh.setOnChildScrollUpCallback(RefreshListener(this))

        webView.setOnOverScrolledListener(OverScrollListener(4, this))
        webView.setOnTouchListener(TouchListener(3, this))

        return root
    }

    override fun onDestroyView() {
        mCalled = true
        // Cleared first so that any later helper call returns early instead of touching views that
        // no longer exist.
        binding = null
        webView.destroy()
    }
}
