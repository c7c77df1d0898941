/*
 * Shows web content on a swipe-to-refresh screen with a rotating loading image and an error
 * message group. onCreateView inflates the binding, starts the loading image, sets up the web
 * view, and wires listeners plus two app-level observers tied to the view lifecycle. The binding
 * exists only between onCreateView and onDestroyView, so the display helpers read it once and do
 * nothing when it is null. resetRefresh also handles a one-time request to clear navigation
 * history.
 */
package app.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import app.back.ActionClickListener
import app.back.AppWebChromeClient
import app.back.BaseWebFragment
import app.back.ImageRotator
import app.back.JsBridge
import app.back.FragmentCallback
import app.databinding.FragmentLayoutBinding
import app.lifecycle.LifecycleDispatcher
import app.overscroll.OverScrollListener
import app.util.WebUtils
import jp.velvoto.android.CustomWebView
import jp.velvoto.android.MyApp

class MainWebViewFragment : BaseWebFragment() {

    /**
     * Non-null only while the view exists; onDestroyView sets it back to null.
     */
    @JvmField var binding: FragmentLayoutBinding? = null

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var webView: CustomWebView
    lateinit var myApp: MyApp
    /**
     * Set in onAttach, which fails unless the host context implements FragmentCallback.
     */
    @JvmField var callback: FragmentCallback? = null
    var isReady: Boolean = false
    var defaultTag = "jp.velvoto.android.mainwebview.MainWebViewFragment"

    /**
     * One-shot flag: the next resetRefresh clears the web view history and sets this back to
     * false.
     */
    var clearHistoryPending = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentCallback) {
            callback = context
        } else {
            throw RuntimeException("$context must implement MyFragmentCallback")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = FragmentLayoutBinding.inflate(inflater, container, false)
        val root = binding!!.root
        // Safe to call here because binding was assigned on the line above, so the loading image
        // starts before the web view is configured.
        showLoading()

        // Throws if the fragment has no context or the application object is not a MyApp.
        myApp = context?.applicationContext as MyApp

        webView = binding!!.webView
        webView.setBackgroundColor(Color.TRANSPARENT)
        val webViewClient = DispatchingWebViewClient(this, 0)
        webView.setWebViewClient(webViewClient)
        val chromeClient = AppWebChromeClient()
        webView.setWebChromeClient(chromeClient)
        // Exposes the bridge to page scripts as the global object "Android"; it is only reachable
        // because JavaScript is enabled below.
        webView.addJavascriptInterface(JsBridge(this), "Android")
        webView.setFocusableInTouchMode(true)
        webView.requestFocus()
        WebUtils.setUpWebView(webView, requireActivity())

        val settings = webView.settings
        settings.setLoadWithOverviewMode(true)
        settings.setUseWideViewPort(true)
        settings.setBuiltInZoomControls(true)
        settings.setJavaScriptEnabled(true)
        settings.setSupportMultipleWindows(false)
        settings.setJavaScriptCanOpenWindowsAutomatically(true)
        settings.setGeolocationEnabled(true)
        settings.setSupportZoom(true)
        // With built-in zoom on and display controls off, pinch zoom works but no on-screen zoom
        // buttons appear.
        settings.setDisplayZoomControls(false)

        // Observers bound to the view lifecycle stop when the view is destroyed, even if the
        // fragment itself survives.
        val lifecycleOwner: LifecycleOwner = viewLifecycleOwner

        // True runs push setup; the early return keeps the disable call for false values only.
        val pushObserver = StateObserver(0) { opt ->
            if (opt) {
                initOneSignal()
                return@StateObserver
            }
            disableOneSignalPush()
        }
        myApp.pushOptIn.observe(lifecycleOwner, pushObserver)
        binding!!.retryButton.setOnClickListener(ActionClickListener(1, this))
        binding!!.swipeRefresh.setOnRefreshListener(RefreshListener(this, 0))
        // Replaces the refresh listener set just above
        binding!!.swipeRefresh.setOnRefreshListener(RefreshListener(this, 1))
        binding!!.swipeRefresh.setOnChildScrollUpCallback(RefreshListener(this, 2))
        webView.setOnOverScrolledListener(OverScrollListener(1, this))
        webView.setOnTouchListener(TouchListener(0, this))

        // Any change in foreground state, whatever its value, stops the refresh indicator and the
        // loading image.
        val hideObserver = StateObserver(0) { _ ->
            this@MainWebViewFragment.resetRefresh()
        }
        myApp.foregroundState.observe(lifecycleOwner, hideObserver)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewLifecycleOwner.lifecycle.addObserver(LifecycleDispatcher(1, this))
    }

    fun showLoading() {
        val currentBinding = this.binding
        if (currentBinding != null) {
            val loadingImage = currentBinding.loadingImage
            loadingImage.setAlpha(1.0f)
            ImageRotator.startRotation(loadingImage)
        }
    }

    fun showMessage(message: String) {
        val currentBinding = this.binding
        if (currentBinding != null) {
            if (currentBinding != null) {
                currentBinding.loadingImage.setAlpha(0.0f)
                ImageRotator.stopRotation()
            }
            val errorGroup = currentBinding.group
            errorGroup.setVisibility(View.VISIBLE)
            currentBinding.messageText.setText(message)
        }
    }

    /**
     * Example: with clearHistoryPending true, the first call clears history and resets the flag,
     * so a second call leaves history untouched.
     */
    fun resetRefresh() {
        val currentBinding = this.binding
        if (currentBinding != null) {
            currentBinding.swipeRefresh.setRefreshing(false)
            val currentBinding2 = this.binding
            if (currentBinding2 != null) {
                currentBinding2.loadingImage.setAlpha(0.0f)
                ImageRotator.stopRotation()
            }
            if (clearHistoryPending) {
                this.clearHistoryPending = false
                currentBinding.webView.clearHistory()
            }
        }
    }

    /**
     * Nulling the binding first makes later helper calls skip UI work; the webView field still
     * holds the view, and destroy releases it.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        this.binding = null
        webView.destroy()
    }

    /**
     * Delegates unchanged to BaseWebFragment.
     */
    override fun loadUrl(title: String) {
        super.loadUrl(title)
    }

    override fun loadTitledUrl(title: String, url: String) {
        super.loadTitledUrl(title, url)
    }
}
