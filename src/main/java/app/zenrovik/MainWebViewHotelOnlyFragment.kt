/*
 * Shows a web page in a CustomWebView with the same layout, host check and WebView setup as the
 * map fragment, plus history handling after a pull-to-refresh. onCreateView wires the listeners
 * and also observes the application's backgroundState through an ActionCallback wrapping a
 * FinishRefreshAction. finishRefresh ends the refresh indicator and hides the spinner. When
 * refreshing is set, it also clears the WebView history and resets the flag. binding is set in
 * onCreateView and cleared in onDestroyView, and every helper skips its view work while it is
 * null.
 */
package app.zenrovik

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import app.back.AppWebChromeClient
import app.back.BaseWebFragment
import app.back.FragmentCallback
import app.back.JsBridge
import app.databinding.FragmentLayoutBinding
import app.lifecycle.LifecycleDispatcher
import app.overscroll.OverScrollListener
import app.ui.ActionCallback
import app.ui.DispatchingWebViewClient
import app.ui.RefreshListener
import app.ui.TouchListener
import app.util.WebUtils
import jp.velvoto.android.CustomWebView
import jp.velvoto.android.MyApp

class MainWebViewHotelOnlyFragment : BaseWebFragment() {
    /**
     * Null before onCreateView and after onDestroyView; the companion helpers and showProgress do
     * nothing while it is null.
     */
    @JvmField var binding: FragmentLayoutBinding? = null;
    lateinit var webView: CustomWebView
    lateinit var myApp: MyApp
    @JvmField var callback: FragmentCallback? = null;
    var loaded = false
    /**
     * When true, the next finishRefresh that finds a binding clears the WebView back history and
     * sets this back to false.
     */
    var refreshing: Boolean = false
    var className = "jp.velvoto.android.mainwebviewhotelonly.MainWebViewHotelOnlyFragment"

    override fun onViewCreated(view: View) {
        val component = viewLifecycleOwner

        component.lifecycle.addObserver(LifecycleDispatcher(2, this))
    }

    /**
     * Both overrides only delegate to BaseWebFragment with the same arguments.
     */
    override fun loadUrl(title: String) = super.loadUrl(title)

    override fun loadTitledUrl(title: String, url: String) = super.loadTitledUrl(title, url)

    /**
     * Makes the loading image visible and starts its rotation; showMessage and finishRefresh undo
     * both steps.
     */
    fun showProgress() {
        if (binding != null) {
            val imageView = binding!!.loadingImage
            imageView.alpha = 1f
            app.back.ImageRotator.startRotation(imageView)
        }
    }

    companion object{

        /**
         * Replaces the spinner with the message group showing the given text; a call after the
         * view is destroyed does nothing.
         */
        fun showMessage(fragment: MainWebViewHotelOnlyFragment, message: String)  {
            if (fragment.binding != null){
                val binding = fragment.binding!!;
                binding.loadingImage?.alpha = 0.0f;
                app.back.ImageRotator.stopRotation();
                binding.group.visibility = View.VISIBLE
                binding.messageText.text = message
            }
        }

        fun finishRefresh(fragment: MainWebViewHotelOnlyFragment){
            if (fragment.binding != null) {
                val binding = fragment.binding!!;

                binding.swipeRefresh.isRefreshing = false;

                if (fragment.binding != null) {
                    binding.loadingImage?.alpha = 0.0f;
                    app.back.ImageRotator.stopRotation();
                }
                // Clearing the history right after a refresh makes the reloaded page the start of
                // back navigation. The flag is reset first, so a later finishRefresh clears
                // nothing unless refreshing is set again.
                if (fragment.refreshing) {
                    fragment.refreshing = false;
                    binding.webView.clearHistory();
                }
            }
        }
    }
    /**
     * Throws unless the host implements FragmentCallback, so a successful attach always leaves
     * callback set.
     */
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
        // Called only after binding is assigned, since showProgress returns early while it is
        // null.
        showProgress()
        val context = context
        // 최대한 applicationContext를 사용하자
        myApp = context?.applicationContext as MyApp

        webView = binding!!.webView
        // Transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.webViewClient = DispatchingWebViewClient(this, 1);
        val chromeClient = AppWebChromeClient();
        webView.webChromeClient = chromeClient;

        webView.addJavascriptInterface(JsBridge(this), "Android");
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();

        // Runs before the explicit settings below, so those values win over anything it sets for
        // the same options.
        WebUtils.setUpWebView(webView, requireActivity())

        val webSettings: WebSettings = webView.settings
        webSettings.loadWithOverviewMode = true;
        webSettings.useWideViewPort = true
        webSettings.builtInZoomControls = true
        webSettings.javaScriptEnabled = true;
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setSupportZoom(true);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webSettings.setDisplayZoomControls(false);

        binding!!.retryButton.setOnClickListener(app.back.ActionClickListener(2, this));

        binding!!.swipeRefresh.setOnRefreshListener(RefreshListener(this, 0));

        binding!!.swipeRefresh.setOnRefreshListener(RefreshListener(this, 1));


        binding!!.swipeRefresh.setOnChildScrollUpCallback(RefreshListener(this, 2));

        webView.setOnOverScrolledListener(OverScrollListener(2, this));

        webView.setOnTouchListener(TouchListener(1, this));

        // Registered with viewLifecycleOwner, so the observer is bound to this view's lifetime
        // rather than the fragment's; each change is handed to an ActionCallback wrapping a
        // FinishRefreshAction for this fragment.
        myApp.backgroundState.observe(viewLifecycleOwner,
            ActionCallback(
                1,
                FinishRefreshAction(0, this)
            )
        );

        return view
    }

    /**
     * binding is cleared before the WebView is destroyed, so helper calls arriving afterwards skip
     * all view work.
     */
    override fun onDestroyView() {
        super.onDestroyView();
        binding = null;
        webView.destroy()
    }
}
