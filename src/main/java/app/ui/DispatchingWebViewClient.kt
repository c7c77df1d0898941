/*
 * Runs one WebViewClient for five kinds of web screen, choosing behaviour per callback with a when
 * on pageType and casting fragment to the matching class: 0 MainWebViewFragment, 1
 * MainWebViewHotelOnlyFragment, 2 MapFragment, 3 ReserveWebFragment, and any other value
 * AccountWebFragment. A load starts by showing progress and hiding the message group. Commit and
 * finish stop the refresh state, and finish also stores the loaded URL on the fragment and shows a
 * message when no cellular, Wi-Fi or Ethernet network is active. shouldInterceptRequest reads that
 * stored URL back as a Referer value, so it depends on onPageFinished having run. HTTP and SSL
 * errors stop refreshing and show a message, and shouldOverrideUrlLoading maps app URLs to
 * MainActivity pages, dials tel: links and sends outside links to another app.
 */
package app.ui

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.http.SslError
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

import app.back.BaseWebFragment
import app.back.UrlStatus
import app.account.AccountWebFragment
import app.zenrovik.MainWebViewHotelOnlyFragment
import app.map.MapFragment
import app.reserve.ReserveWebFragment
import app.util.WebUtils

import jp.velvoto.android.MainActivity

/**
 * WebViewClient for BaseWebFragment subclasses.
 * One WebViewClient serves all pages, distinguished by the pageType field.
 */

class DispatchingWebViewClient(
    @JvmField val fragment: BaseWebFragment,
    @JvmField val pageType: Int
): WebViewClient() {

    /**
     * Each branch returns early when the fragment's binding is null, so nothing touches a view
     * that is gone. Otherwise it shows the indicator, hides group and empties messageText, so an
     * error message from an earlier load does not stay over the new page.
     */
    override fun onPageStarted(
        view: WebView?,
        url: String?,
        favicon: Bitmap?
    ) {
        super.onPageStarted(view,url,favicon)
        // pageType must match the real class of fragment, because each branch casts with as, and a
        // mismatch throws ClassCastException here and in every other callback.
        when(pageType) {
            0 -> {
                val f = fragment as MainWebViewFragment
                val binding = f.binding ?: return
                // Type 0 uses showLoading, while types 1, 2, 3 and the rest call showProgress on
                // their own fragment class.
                f.showLoading()
                binding.apply {
                    group.visibility = View.GONE
                    messageText.text = ""
                }
            }
            1 -> {
                val f = fragment as MainWebViewHotelOnlyFragment
                val binding = f.binding ?: return
                f.showProgress()
                binding.apply {
                    group.visibility = View.GONE
                    messageText.text = ""
                }
            }
            2 -> {
                val f = fragment as MapFragment
                val binding = f.binding ?: return
                f.showProgress()
                binding.apply {
                    group.visibility = View.GONE
                    messageText.text = ""
                }
            }
            3 -> {
                val f = fragment as ReserveWebFragment
                val binding = f.binding ?: return
                f.showProgress()
                binding.apply {
                    group.visibility = View.GONE
                    messageText.text = ""
                }
            }
            else -> {
                val f = fragment as AccountWebFragment
                val binding = f.binding ?: return
                f.showProgress()
                binding.apply {
                    group.visibility = View.GONE
                    messageText.text = ""
                }
            }
        }
    }

    /**
     * Stops the refresh state as soon as the page's content is visible. onPageFinished stops it
     * again, so the indicator also ends on a load where this callback does not fire.
     */
    override fun onPageCommitVisible(
        view: WebView?,
        url: String?
    ) {
        when(pageType) {
            0 -> {
                super.onPageCommitVisible(view,url)
                (fragment as MainWebViewFragment).resetRefresh()
            }
            1 -> {
                super.onPageCommitVisible(view,url)
                // Types 1, 2 and the else branch call helpers on the fragment class and pass the
                // fragment in, while types 0 and 3 call methods on the instance.
                MainWebViewHotelOnlyFragment.finishRefresh(fragment as MainWebViewHotelOnlyFragment)
            }
            2 -> {
                super.onPageCommitVisible(view,url)
                MapFragment.finishRefresh(fragment as MapFragment)
            }
            3 -> {
                super.onPageCommitVisible(view,url)
                (fragment as ReserveWebFragment).stopRefreshing()
            }
            else -> {
                super.onPageCommitVisible(view,url)
                AccountWebFragment.stopRefreshing(fragment as AccountWebFragment)
            }
        }
    }
    /**
     * Each branch stops refreshing, stores the finished URL in the field that
     * shouldInterceptRequest later sends as Referer, and then checks the network. Type 0 also
     * inspects the recorded URL history to clear three flags in myApp.
     */
    override fun onPageFinished(
        view: WebView?,
        url: String?
    ) {
        super.onPageFinished(view, url)
        when(pageType) {
            0 -> {
                val f = fragment as MainWebViewFragment
                f.resetRefresh()
                // A null url leaves the previous defaultTag in place, so the Referer stays the
                // last page that reported a URL.
                url?.let {
                    f.defaultTag = it
                }

                // The online test asks ConnectivityManager for the capabilities of the active
                // network. With no active network getNetworkCapabilities gives null and online
                // becomes false, and a network whose only transport is something other than
                // cellular, Wi-Fi or Ethernet also counts as offline.
                view?.let {
                    val cm = (it.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val na = cm.getNetworkCapabilities(cm.activeNetwork)
                    val online = na?.let {
                        when {
                            na.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    } ?: false
                    // The message is shown even though the page has finished loading; the other
                    // branches run the same check through their own message or error helper.
                    if(!online) f.showMessage("インターネット接続エラー")
                }
                // myApp.urls is read from its end. shouldOverrideUrlLoading passes each followed
                // URL to addUrl for types 0 and 1, and only this branch inspects the history.
                val myApp = f.myApp
                // Reset the flags when the recent history went through the login page
                if (myApp.urls.size > 2 && myApp.urls[myApp.urls.size - 1].contains("app.example")
                    && myApp.urls[myApp.urls.size - 2].contains("app.example")
                    && myApp.urls[myApp.urls.size - 3].contains("app.example")
                    && myApp.urls[myApp.urls.size - 1] == myApp.urls[myApp.urls.size - 3]
                    && myApp.urls[myApp.urls.size - 2].startsWith("https://app.example/login")
                ) {
                    // First case: the last three entries all contain app.example, the newest
                    // equals the third newest, and the middle one starts with the login URL. With
                    // a history ending in A, then a login URL, then A again, where A contains
                    // app.example, all five tests pass and the flags clear. The size check above 2
                    // makes index size - 3 valid.
                    myApp.apply {
                        popinfoReady = false
                        tokenRegistered = false
                        locationEnabled = false
                    }
                } else if (myApp.urls.size > 1 && myApp.urls[myApp.urls.size - 1].contains("app.example")
                    && myApp.urls[myApp.urls.size - 2].contains("app.example")
                    && myApp.urls[myApp.urls.size - 2].startsWith("https://app.example/login?redirect=%2Fusers%2Ftop")
                    && myApp.urls[myApp.urls.size - 1] == "https://app.example/users/top"
                ) {
                    myApp.apply {
                        popinfoReady = false
                        tokenRegistered = false
                        locationEnabled = false
                    }
                }
            }
            // Same steps as type 0, but the URL goes into className, the message goes through the
            // static showMessage, and no history check follows.
            1 -> {
                val f = fragment as MainWebViewHotelOnlyFragment
                MainWebViewHotelOnlyFragment.finishRefresh(f)
                url?.let {
                    f.className = it
                }
                view?.let {
                    val cm = (it.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val na = cm.getNetworkCapabilities(cm.activeNetwork)
                    val online = na?.let {
                        when {
                            na.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    } ?: false
                    if(!online) MainWebViewHotelOnlyFragment.showMessage(f,"インターネット接続エラー")
                }

            }
            // Type 2 also stores the URL in className, which shouldInterceptRequest sends as
            // Referer for this type.
            2 -> {
                val f = fragment as MapFragment
                MapFragment.finishRefresh(f)
                url?.let {
                    f.className = it
                }
                view?.let {
                    val cm = (it.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val na = cm.getNetworkCapabilities(cm.activeNetwork)
                    val online = na?.let {
                        when {
                            na.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    } ?: false
                    if(!online) MapFragment.showMessage(f,"インターネット接続エラー")
                }

            }
            // Type 3 keeps the URL in screenName and reports the offline state through showError
            // instead of a message helper.
            3 -> {
                val f = fragment as ReserveWebFragment
                f.stopRefreshing()
                url?.let {
                    f.screenName = it
                }
                view?.let {
                    val cm = (it.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val na = cm.getNetworkCapabilities(cm.activeNetwork)
                    val online = na?.let {
                        when {
                            na.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    } ?: false
                    if(!online) f.showError("インターネット接続エラー")
                }

            }
            else -> {
                // The else branch keeps the URL in pageUrl and reports through the static
                // AccountWebFragment.showError.
                val f = fragment as AccountWebFragment
                AccountWebFragment.stopRefreshing(f)
                url?.let {
                    f.pageUrl = it
                }
                view?.let {
                    val cm = (it.context
                        .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
                    val na = cm.getNetworkCapabilities(cm.activeNetwork)
                    val online = na?.let {
                        when {
                            na.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
                            na.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
                            else -> false
                        }
                    } ?: false
                    if(!online) AccountWebFragment.showError(f,"インターネット接続エラー")
                }

            }
        }
    }

    /**
     * Every branch answers the challenge by calling proceed with the same two arguments, so no
     * type cancels the request or asks the user. host and realm are not read.
     */
    override fun onReceivedHttpAuthRequest(
        view: WebView,
        handler: HttpAuthHandler,
        host: String,
        realm: String
    ) {
        when(pageType) {
            0 -> {
                handler.proceed("","")
            }
            1 -> {
                handler.proceed("","")
            }
            2 -> {
                handler.proceed("","")
            }
            3 -> {
                handler.proceed("","")
            }
            else -> {
                handler.proceed("","")
            }
        }
    }

    /**
     * Called for HTTP error responses of any resource, including subresources. Each branch stops
     * refreshing for every such error but shows a message only when the request is for the main
     * frame.
     */
    override fun onReceivedHttpError(
        view: WebView?,
        request: WebResourceRequest?,
        errorResponse: WebResourceResponse?
    ) {
        when(pageType) {
            0 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                val f = fragment as MainWebViewFragment
                f.resetRefresh()
                // errorResponse is dereferenced with !!, so this relies on the WebView passing a
                // response. The status, for example 503, is appended to the fixed message text.
                val code = errorResponse!!.statusCode
                if (request != null) {
                    if (request.isForMainFrame) {
                        f.showMessage("サーバが稼働していません。$code")
                        // Only types 0 and 1 queue a UrlStatus holding the WebView's current URL
                        // and the status code into myApp.pendingItems.
                        view?.let { v ->
                            val myApp = f.myApp
                            myApp.pendingItems.add(UrlStatus(v.url.toString(), code))
                        }
                    }
                }
            }
            1 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                val f = fragment as MainWebViewHotelOnlyFragment
                MainWebViewHotelOnlyFragment.finishRefresh(f)
                val code = errorResponse!!.statusCode
                if (request != null) {
                    if (request.isForMainFrame) {
                        MainWebViewHotelOnlyFragment.showMessage(f, "サーバが稼働していません。$code")
                        view?.let { v ->
                            val myApp = f.myApp
                            myApp.pendingItems.add(UrlStatus(v.url.toString(), code))
                        }
                    }
                }
            }
            2 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                val f = fragment as MapFragment
                MapFragment.finishRefresh(f)
                // Types 2, 3 and the else branch only show the message and record nothing in
                // pendingItems.
                val code = errorResponse!!.statusCode
                if (request != null) {
                    if (request.isForMainFrame) {
                        MapFragment.showMessage(f, "サーバが稼働していません。$code")
                    }
                }
            }
            3 -> {
                super.onReceivedHttpError(view, request, errorResponse)
                val f = fragment as ReserveWebFragment
                f.stopRefreshing()
                val code = errorResponse!!.statusCode
                if (request != null) {
                    if (request.isForMainFrame) {
                        f.showError("サーバが稼働していません。$code")
                    }
                }
            }
            else -> {
                super.onReceivedHttpError(view, request, errorResponse)
                val f = fragment as AccountWebFragment
                AccountWebFragment.stopRefreshing(f)
                val code = errorResponse!!.statusCode
                if (request != null) {
                    if (request.isForMainFrame) {
                        AccountWebFragment.showError(f, "サーバが稼働していません。$code")
                    }
                }
            }
        }
    }

    /**
     * Each branch first calls super, which in the default WebViewClient cancels the load. It then
     * stops refreshing and shows the fixed SSL message, and error is not read.
     */
    override fun onReceivedSslError(
        view: WebView?,
        handler: SslErrorHandler?,
        error: SslError?
    ) {
        when(pageType) {
            0 -> {
                super.onReceivedSslError(view, handler, error)
                val f = fragment as MainWebViewFragment
                f.resetRefresh()
                f.showMessage("SSLエラー")
            }
            1 -> {
                super.onReceivedSslError(view, handler, error)
                val f = fragment as MainWebViewHotelOnlyFragment
                MainWebViewHotelOnlyFragment.finishRefresh(f)
                MainWebViewHotelOnlyFragment.showMessage(f,"SSLエラー")
            }
            2 -> {
                super.onReceivedSslError(view, handler, error)
                val f = fragment as MapFragment
                MapFragment.finishRefresh(f)
                MapFragment.showMessage(f,"SSLエラー")
            }
            3 -> {
                super.onReceivedSslError(view, handler, error)
                val f = fragment as ReserveWebFragment
                f.stopRefreshing()
                f.showError("SSLエラー")
            }
            else -> {
                super.onReceivedSslError(view, handler, error)
                val f = fragment as AccountWebFragment
                AccountWebFragment.stopRefreshing(f)
                AccountWebFragment.showError(f,"SSLエラー")
            }
        }
    }
    /**
     * The WebView calls this off the UI thread for each resource request, so it reads the
     * fragment's stored URL from that thread. putIfAbsent adds the stored page URL under Referer
     * only when the header map has no Referer entry. Returning null lets the WebView fetch the
     * resource itself. Before the first onPageFinished, the value is whatever the fragment's field
     * starts with.
     */
    override fun shouldInterceptRequest(
        view: WebView,
        request: WebResourceRequest
    ): WebResourceResponse? {
        when(pageType) {
            0 -> {
                request.requestHeaders.putIfAbsent("Referer", (fragment as MainWebViewFragment).defaultTag)
                return null
            }
            1 -> {
                request.requestHeaders.putIfAbsent("Referer", (fragment as MainWebViewHotelOnlyFragment).className)
                return null
            }
            2 -> {
                request.requestHeaders.putIfAbsent("Referer", (fragment as MapFragment).className)
                return null
            }
            3 -> {
                request.requestHeaders.putIfAbsent("Referer", (fragment as ReserveWebFragment).screenName)
                return null
            }
            else -> {
                request.requestHeaders.putIfAbsent("Referer", (fragment as AccountWebFragment).pageUrl)
                return null
            }
        }
    }

    /*
     0: MainWebViewFragment
     1: MainWebViewHotelOnlyFragment
     2: MapFragment
     3: ReserveWebFragment
     else: AccountWebFragment
    */
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Returning true stops the WebView from loading the URL itself, and false lets it load.
        // Only two paths return false: type 0 for own-site URLs that are not hotel details, and
        // type 1 for any own-site URL.
        when(pageType) {
            // The order of checks matters. The three exact app URLs are matched first, then tel:,
            // then isOwnSiteUrl, then plain http(s). A URL that matches none of them, such as another
            // scheme, is consumed with true and nothing happens.
            0 -> {
                val f = fragment as MainWebViewFragment
                // Every URL goes to addUrl before any check, so even the exact page URLs and tel:
                // links enter the history that onPageFinished inspects.
                f.myApp.addUrl(request.url.toString())
                // Logout is matched by exact string, so a logout URL with a query or a trailing
                // slash leaves the flags alone. After clearing them, the URL still goes through
                // the checks below like any other.
                if(request.url.toString() == "https://app.example/logout") {
                    f.myApp.apply {
                        popinfoReady = false
                        tokenRegistered = false
                        locationEnabled = false
                    }
                }

                // The three exact URLs switch MainActivity to pages 1, 2 and 3 instead of loading.
                // When callback is null, the safe call skips the switch and the URL is still
                // consumed by return true.
                if (request.url.toString() == "https://app.example/")
                    (f.callback as MainActivity?)?.selectPage(1)
                else if (request.url.toString() == "https://app.example/locations/search")
                    (f.callback as MainActivity?)?.selectPage(2)
                else if (request.url.toString() == "https://app.example/reservation")
                    (f.callback as MainActivity?)?.selectPage(3)
                else if (request.url.toString().startsWith("tel:")) {
                    // dial gets the full string, including the tel: scheme.
                    WebUtils.dial(
                        view.context,
                        request.url.toString()
                    )
                } else if (WebUtils.isOwnSiteUrl(request.url.toString())
                ) {
                    // Hotel detail links switch to page 6 and store the URL in lastMessageUrl. Any
                    // other URL accepted by isOwnSiteUrl loads in this WebView.
                    if (request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                        || request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                    ) {
                        // The hotel URL is handed over through myApp rather than loaded here. Both
                        // fields are set before selectPage(6) runs, so page 6 already sees the new
                        // values when it is selected.
                        f.myApp.inBackground = true
                        f.myApp.lastMessageUrl = request.url.toString()
                        (f.callback as MainActivity?)?.selectPage(6)
                    } else {
                        return false
                    }
                } else if (request.url.toString()
                        .startsWith("http://")
                    || request.url.toString()
                        .startsWith("https://")
                ) {
                    // Reached only when isOwnSiteUrl was false for this URL, so every http or
                    // https link here is passed as ACTION_VIEW to another app through the view's
                    // context.
                    if (!WebUtils.isOwnSiteUrl(request.url.toString())
                    ) {
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                request.url
                            )
                        )
                    }
                }
                return true
            }
            // Same as type 0, except that every URL accepted by isOwnSiteUrl loads in place. There is no
            // hotel detail handoff.
            1 -> {
                val f = fragment as MainWebViewHotelOnlyFragment
                // Like type 0, type 1 passes every URL to addUrl and clears the flags on the exact
                // logout URL, but its own onPageFinished never reads the history.
                f.myApp.addUrl(request.url.toString())
                if(request.url.toString() == "https://app.example/logout") {
                    f.myApp.apply {
                        popinfoReady = false
                        tokenRegistered = false
                        locationEnabled = false
                    }
                }
                if (request.url.toString() == "https://app.example/")
                    (f.callback as MainActivity?)?.selectPage(1)
                else if (request.url.toString() == "https://app.example/locations/search")
                    (f.callback as MainActivity?)?.selectPage(2)
                else if (request.url.toString() == "https://app.example/reservation")
                    (f.callback as MainActivity?)?.selectPage(3)
                else if (request.url.toString().startsWith("tel:")) {
                    // tel: is tested after the exact page URLs, so a tel: link always reaches
                    // dial; none of the earlier tests can match it.
                    WebUtils.dial(
                        view.context,
                        request.url.toString()
                    )
                } else if (WebUtils.isOwnSiteUrl(request.url.toString())
                ) {
                    return false
                } else if (request.url.toString()
                        .startsWith("http://")
                    || request.url.toString()
                        .startsWith("https://")
                ) {
                    // As in type 0, only URLs that isOwnSiteUrl rejected reach this test, so each
                    // http or https link opens in another app.
                    if (!WebUtils.isOwnSiteUrl(request.url.toString())
                    ) {
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                request.url
                            )
                        )
                    }
                }
                return true
            }
            // Unlike types 0 and 1, this branch records no URL and does not reset the flags on
            // logout. It never returns false, so every URL accepted by isOwnSiteUrl leaves this WebView.
            2 -> {
                val f = fragment as MapFragment
                if (request.url.toString() == "https://app.example/")
                    (f.callback as MainActivity?)?.selectPage(1)
                else if (request.url.toString() == "https://app.example/locations/search")
                    (f.callback as MainActivity?)?.selectPage(2)
                else if (request.url.toString() == "https://app.example/reservation")
                    (f.callback as MainActivity?)?.selectPage(3)
                else if (request.url.toString().startsWith("tel:")) {
                    WebUtils.dial(
                        view.context,
                        request.url.toString()
                    )
                } else if (WebUtils.isOwnSiteUrl(request.url.toString())
                ) {
                    // An exact login URL is replaced by the fixed login URL with its redirect
                    // query, so page 5 receives that URL through currentUrl. optInDone is set true
                    // here, just as on the generic own-site path.
                    if (request.url.toString() == "https://app.example/login") {
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = "https://app.example/login?redirect=%2Fusers%2Ftop"
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    }
                    else if (request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                        || request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                    ) {
                        // Hotel detail links take the same handoff to page 6 as in type 0, setting
                        // inBackground and lastMessageUrl first.
                        f.myApp.inBackground = true
                        f.myApp.lastMessageUrl = request.url.toString()
                        (f.callback as MainActivity?)?.selectPage(6)
                    } else {
                        // Any other URL accepted by isOwnSiteUrl is handed to page 5 unchanged through
                        // currentUrl.
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = request.url.toString()
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    }
                } else if (request.url.toString()
                        .startsWith("http://")
                    || request.url.toString()
                        .startsWith("https://")
                ) {
                    // Only http or https URLs that isOwnSiteUrl rejected get here; they open
                    // through ACTION_VIEW in another app.
                    if (!WebUtils.isOwnSiteUrl(request.url.toString())
                    ) {
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                request.url
                            )
                        )
                    }
                }
                return true
            }
            // Types 3 and up follow exactly the steps of type 2: no URL history, no logout reset,
            // and every own-site URL leaves this WebView for page 5 or page 6.
            3 -> {
                val f = fragment as ReserveWebFragment
                if (request.url.toString() == "https://app.example/")
                    (f.callback as MainActivity?)?.selectPage(1)
                else if (request.url.toString() == "https://app.example/locations/search")
                    (f.callback as MainActivity?)?.selectPage(2)
                else if (request.url.toString() == "https://app.example/reservation")
                    (f.callback as MainActivity?)?.selectPage(3)
                else if (request.url.toString().startsWith("tel:")) {
                    WebUtils.dial(
                        view.context,
                        request.url.toString()
                    )
                } else if (WebUtils.isOwnSiteUrl(request.url.toString())
                ) {
                    if (request.url.toString() == "https://app.example/login") {
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = "https://app.example/login?redirect=%2Fusers%2Ftop"
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    } else if (request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                        || request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                    ) {
                        // The hotel-details prefix sends the URL to page 6 through lastMessageUrl
                        // after inBackground is set.
                        f.myApp.inBackground = true
                        f.myApp.lastMessageUrl = request.url.toString()
                        (f.callback as MainActivity?)?.selectPage(6)
                    } else {
                        // Any other own-site URL is passed to page 5 as it stands through
                        // currentUrl.
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = request.url.toString()
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    }
                } else if (request.url.toString()
                        .startsWith("http://")
                    || request.url.toString()
                        .startsWith("https://")
                ) {
                    // Reached only when isOwnSiteUrl rejected the URL, so the link is passed to
                    // another app with ACTION_VIEW.
                    if (!WebUtils.isOwnSiteUrl(request.url.toString()))
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                request.url
                            )
                        )
                }
                // Every path in this branch returns true, so a link followed from this page never
                // loads in this WebView.
                return true
            }
            else -> {
                val f = fragment as AccountWebFragment
                if (request.url.toString() == "https://app.example/")
                    (f.callback as MainActivity?)?.selectPage(1)
                else if (request.url.toString() == "https://app.example/locations/search")
                    (f.callback as MainActivity?)?.selectPage(2)
                else if (request.url.toString() == "https://app.example/reservation")
                    (f.callback as MainActivity?)?.selectPage(3)
                else if (request.url.toString().startsWith("tel:")) {
                    // The same order holds here: the exact page URLs are checked first, then tel:,
                    // then own-site URLs, and plain web links last.
                    WebUtils.dial(
                        view.context,
                        request.url.toString()
                    )
                } else if (WebUtils.isOwnSiteUrl(request.url.toString())
                ) {
                    // The exact login URL is rewritten to the fixed login URL with its redirect
                    // query before page 5 is selected; other login URLs keep their own text.
                    if (request.url.toString() == "https://app.example/login") {
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = "https://app.example/login?redirect=%2Fusers%2Ftop"
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    } else if (request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                        || request.url.toString()
                            .startsWith("https://app.example/hotel-details/")
                    ) {
                        // The hotel detail handoff matches types 0, 2 and 3: inBackground and
                        // lastMessageUrl are set, then page 6 is selected.
                        f.myApp.inBackground = true
                        f.myApp.lastMessageUrl = request.url.toString()
                        (f.callback as MainActivity?)?.selectPage(6)
                    } else {
                        // Any other own-site URL goes to page 5 through currentUrl, with optInDone
                        // set true.
                        f.myApp.apply {
                            optInDone = true
                            currentUrl = request.url.toString()
                        }
                        (f.callback as MainActivity?)?.selectPage(5)
                    }
                } else if (request.url.toString()
                        .startsWith("http://")
                    || request.url.toString()
                        .startsWith("https://")
                ) {
                    // Only web links that isOwnSiteUrl rejected reach this test; each one is
                    // started as ACTION_VIEW in another app.
                    if (!WebUtils.isOwnSiteUrl(request.url.toString()))
                        view.context.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                request.url
                            )
                        )
                }
                // Every path in this branch ends here, so a link followed from this page never
                // loads in this WebView.
                return true
            }
        }
    }
}
