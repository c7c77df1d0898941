package app.account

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

/**
 * Page 1, the site's top page (https://app.example/). LifecycleDispatcher loads it on the
 * first resume after start or logout; back on this page scrolls it to the top.
 */
class AccountWebFragment : BaseWebFragment() {

    @JvmField
    var binding: FragmentLayoutBinding? = null

    lateinit var webView: CustomWebView

    lateinit var myApp: MyApp

    var callback: FragmentCallback? = null

    /** The URL of the last finished page, sent as Referer with the page's requests. */
    var pageUrl: String = "jp.velvoto.android.account.AccountWebFragment"

    companion object {

        /** Ends the pull indicator and hides the loading image; nothing once the view is gone. */
        @JvmStatic
        fun stopRefreshing(fragment: AccountWebFragment) {
            val bind = fragment.binding ?: return
            bind.swipeRefresh.isRefreshing = false
            bind.loadingImage.alpha = 0f
            ImageRotator.stopRotation()
        }

        /** Hides the loading image and shows [message] with the retry button. */
        @JvmStatic
        fun showError(fragment: AccountWebFragment, message: String) {
            val bind = fragment.binding ?: return
            bind.loadingImage.alpha = 0f
            ImageRotator.stopRotation()
            bind.group.visibility = View.VISIBLE
            bind.messageText.text = message
        }
    }

    /** Shows the turning loading image; nothing while the view does not exist. */
    fun showProgress() {
        val bind = binding ?: return
        bind.loadingImage.alpha = 1f
        ImageRotator.startRotation(bind.loadingImage)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        callback = context as? FragmentCallback ?: throw RuntimeException("$context must implement MyFragmentCallback")
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        val bind = FragmentLayoutBinding.inflate(inflater, container)
        binding = bind
        showProgress()

        myApp = requireContext().applicationContext as MyApp

        webView = bind.webView
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.webViewClient = DispatchingWebViewClient(this, PAGE_TYPE)
        webView.webChromeClient = AppWebChromeClient()
        webView.addJavascriptInterface(JsBridge(this), "Android")
        webView.isFocusableInTouchMode = true
        webView.requestFocus()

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
        settings.displayZoomControls = false

        bind.retryButton.setOnClickListener(ActionClickListener(5, this))
        bind.swipeRefresh.setOnRefreshListener(RefreshListener(this))
        bind.swipeRefresh.setOnChildScrollUpCallback(RefreshListener(this))
        webView.setOnOverScrolledListener(OverScrollListener(5, this))
        webView.setOnTouchListener(TouchListener(4, this))

        return bind.root
    }

    override fun onViewCreated(view: View) {
        viewLifecycleOwner.lifecycle.addObserver(LifecycleDispatcher(LIFECYCLE_KIND, this))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
        webView.destroy()
    }
}

/** DispatchingWebViewClient and LifecycleDispatcher take any kind past their others as this page. */
private const val PAGE_TYPE = 4
private const val LIFECYCLE_KIND = 6
