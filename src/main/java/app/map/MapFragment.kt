/*
 * Shows a web page in a CustomWebView inside a fragment whose layout also holds a loading image, a
 * swipe-to-refresh container, a retry button and a message group. onAttach requires a
 * FragmentCallback host. onCreateView inflates the binding, starts the spinner, configures the
 * WebView and hands its events to listener objects built around this fragment, and onViewCreated
 * adds a lifecycle observer. The companion helpers take the fragment as an argument and leave the
 * views alone once onDestroyView has cleared binding.
 */
package app.map

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import androidx.activity.result.contract.ActivityResultContract
import app.back.AppWebChromeClient
import app.back.BaseWebFragment
import app.back.FragmentCallback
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

class MapFragment : BaseWebFragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView; showProgress and both companion helpers
     * check it for null before touching any view.
     */
    @JvmField var binding: FragmentLayoutBinding? = null
    /**
     * Assigned in onCreateView, so reading it earlier throws; after onDestroyView it still refers
     * to the destroyed WebView.
     */
    lateinit var webView: CustomWebView
    lateinit var myApp: MyApp
    var callback: FragmentCallback? = null;
    var loaded = false
    var className = "jp.velvoto.android.map.MapFragment"

    /**
     * Registered in the property initializer, during construction, because the Activity Result API
     * requires registration before the fragment is started; results go to a RefreshListener built
     * on this fragment.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContract(ActivityResultContract.REQUEST_MULTIPLE_PERMISSIONS), RefreshListener(this))

    companion object{

        // Hides the spinner by zeroing its alpha and stopping the rotation, then shows the message
        // group with the given text; does nothing once the view is gone.
        fun showMessage(fragment: MapFragment, message: String)  {
            if (fragment.binding != null) {
                val binding = fragment.binding!!
                binding.loadingImage.alpha = 0.0f;
                app.back.ImageRotator.stopRotation();
                binding.group.visibility = View.VISIBLE
                binding.messageText.text = message
            }
        }

        // Ends the swipe-refresh indicator and hides the spinner the same way showMessage does.
        fun finishRefresh(fragment: MapFragment){
            if (fragment.binding != null) {
                val binding = fragment.binding!!
                binding.swipeRefresh.isRefreshing = false;
                if (fragment.binding != null) {
                    binding.loadingImage.alpha = 0.0f;
                    app.back.ImageRotator.stopRotation();
                }
            }
        }
    }

    override fun onViewCreated(view: View) {
        val component = viewLifecycleOwner

        // Observing the view lifecycle rather than the fragment's ties the observer to this view
        // instance, so it gets no events after that view is destroyed.
        component.lifecycle.addObserver(LifecycleDispatcher(3, this))
    }

    /**
     * Counterpart of the alpha-zero and stopRotation steps in the companion helpers.
     */
    fun showProgress() {
        if (binding != null) {
            val imageView = binding!!.loadingImage
            imageView.alpha = 1f
            app.back.ImageRotator.startRotation(imageView)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentCallback) {
            callback = context as FragmentCallback
        } else {
            throw RuntimeException("$context must implement MyFragmentCallback")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?): View {
        binding = FragmentLayoutBinding.inflate(inflater, container)
        val view = binding!!.root
        showProgress()
        val context = context
        // 최대한 applicationContext를 사용하자
        myApp = context?.applicationContext as MyApp

        webView = binding!!.webView
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.webViewClient = DispatchingWebViewClient(this, 2)

        val chromeClient = AppWebChromeClient()

        webView.webChromeClient = chromeClient

        webView.addJavascriptInterface(JsBridge(this), "Android")

        webView!!.isFocusableInTouchMode = true
        webView!!.requestFocus()

        // Runs before the explicit settings below, so any setting it also touches ends up with the
        // value given here.
        WebUtils.setUpWebView(webView, requireActivity())

        val webSettings: WebSettings = webView!!.settings
        webSettings.loadWithOverviewMode = true;
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.javaScriptEnabled = true;
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportZoom(true);
        // Zoom works by pinch while the on-screen zoom buttons stay hidden.
        webSettings.setDisplayZoomControls(false);


        binding!!.retryButton.setOnClickListener(app.back.ActionClickListener(3, this))

        binding!!.swipeRefresh.setOnRefreshListener(RefreshListener(this))

        binding!!.swipeRefresh.setOnChildScrollUpCallback(RefreshListener(this))

        webView.setOnOverScrolledListener(OverScrollListener(3, this))

        webView!!.setOnTouchListener(TouchListener(2, this))

        return view
    }

    /**
     * Clearing binding before destroying the WebView makes later helper calls return early instead
     * of touching a dead view.
     */
    override fun onDestroyView() {
        super.onDestroyView();
        binding = null;
        webView.destroy()

    }


}
