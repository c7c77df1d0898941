/*
 * Routes lifecycle events from several screens through one observer, whose integer kind picks both
 * the handler and the type that target is cast to. Kind 0 only tracks whether its owner is
 * started. The other kinds drive web view and list screens: they mostly reload a page on ON_RESUME
 * and record a level number on ON_PAUSE. The handlers share state through the app object reached
 * as myApp (app for kind 4): flags such as optInDone, inBackground, tokenRegistered,
 * locationEnabled and popinfoReady are set on one event and consumed on a later one.
 */
package app.lifecycle

import android.Manifest
import android.graphics.drawable.VectorDrawable
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.account.AccountWebFragment
import app.back.IconSizeToggleClickListener
import app.back.ImageRotator
import app.zenrovik.MainWebViewHotelOnlyFragment
import app.map.MapFragment
import app.popinfo.PopinfoListFragment
import app.reserve.ReserveWebFragment
import app.ui.MainWebViewFragment
import app.util.DelayedTask
import jp.velvoto.android.MainActivity
import jp.velvoto.android.R
import kotlin.jvm.internal.Ref

// Shared lifecycle observer; `kind` selects which screen `target` is and how its events are handled.
class LifecycleDispatcher(
    val kind: Int,
    val target: Any,
) : LifecycleEventObserver {

    /**
     * Dispatches on kind first, then on the event. Events a branch does not name fall to else ->
     * Unit and are ignored, so kind 0 reacts only to ON_START and ON_STOP, and every other kind
     * only to ON_RESUME and ON_PAUSE.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            // foreground is true only between ON_START and ON_STOP, so it stays true while the
            // owner is merely paused.
            0 -> with(target as ForegroundState) {
                when (event) {
                    Lifecycle.Event.ON_START -> foreground = true
                    Lifecycle.Event.ON_STOP -> foreground = false
                    else -> Unit
                }
            }
            1 -> with(target as MainWebViewFragment) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        // Calling invalidate and requestLayout together makes the web view redraw
                        // and re-measure each time the screen returns.
                        webView.invalidate()
                        webView.requestLayout()
                        val currentUrl = webView.url
                        // An empty page or about:blank sets optInDone, so the loadPendingUrl call
                        // on the next line reloads the URL saved at the last ON_PAUSE. A page
                        // still showing content leaves the flag unchanged.
                        if (currentUrl.isNullOrEmpty() || webView.url == "about:blank") {
                            myApp.optInDone = true
                        }
                        loadPendingUrl(this)
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        ImageRotator.stopRotation()
                        // Each screen records its own number on pause: 5 here, 6 for kind 2, 2 for
                        // the map, 4 for the list, 3 for reservations and 1 for the account
                        // screen.
                        myApp.addLevel(5)
                        // The URL saved here is the one restored by the ON_RESUME branch above
                        // when a reload is triggered; a page with no URL saves "", which loads nothing.
                        myApp.currentUrl = webView.url ?: ""
                    }
                    else -> Unit
                }
            }
            2 -> with(target as MainWebViewHotelOnlyFragment) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        webView.invalidate()
                        webView.requestLayout()
                        (callback as MainActivity?)?.let { host ->
                            val activityBinding = host.binding
                            val contentBinding = activityBinding.content
                            val flags = host.expandedFlags
                            // expandedFlags has one entry per layout1 to layout4; each set entry
                            // is cleared and its layout animated down. For example, flags true,
                            // false, true, false collapse layout1 and layout3 and leave all four
                            // false.
                            if (flags[0]) { flags[0] = false; MainActivity.animateScaleDown(contentBinding.layout1) }
                            if (flags[1]) { flags[1] = false; MainActivity.animateScaleDown(contentBinding.layout2) }
                            if (flags[2]) { flags[2] = false; MainActivity.animateScaleDown(contentBinding.layout3) }
                            if (flags[3]) { flags[3] = false; MainActivity.animateScaleDown(contentBinding.layout4) }
                            // The drawable is cast to VectorDrawable, so a resource of any other
                            // drawable type throws ClassCastException here.
                            val inboxIcon = ContextCompat
                                .getDrawable(host, R.drawable.baseline_inbox_24) as VectorDrawable
                            // Converts 14 dp to pixels and truncates: density 2.0 gives 28, and
                            // density 1.5 gives 21.
                            val px = TypedValue
                                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, host.resources.displayMetrics)
                                .toInt()
                            inboxIcon.setBounds(0, 0, px, px)
                            contentBinding.iconView.setImageDrawable(inboxIcon)
                            // These two mutable holders are handed to the click listener and
                            // record which title was chosen; at most one of them becomes true.
                            val isMsg4 = Ref.BooleanRef()
                            val isMsg5 = Ref.BooleanRef()
                            // A count of 5 shows barMessage5 with neither holder set, and 2 shows
                            // barMessage2 with isMsg5 set. Any other count, such as 0 or 3, shows
                            // barMessage4 with isMsg4 set.
                            when (host.myApp.messageCount) {
                                5 -> contentBinding.titleText.text = host.getString(R.string.barMessage5)
                                2 -> {
                                    contentBinding.titleText.text = host.getString(R.string.barMessage2)
                                    isMsg5.element = true
                                }
                                else -> {
                                    contentBinding.titleText.text = host.getString(R.string.barMessage4)
                                    isMsg4.element = true
                                }
                            }
                            // setOnClickListener replaces the previous listener, so each resume
                            // installs one that holds this resume's holders.
                            contentBinding.layout1.setOnClickListener(
                                IconSizeToggleClickListener(isMsg4, isMsg5, host)
                            )
                        }
                        val currentUrl = webView.url
                        // Uses the same blank-page test as kind 1, but sets inBackground, which
                        // the next block consumes straight away.
                        if (currentUrl.isNullOrEmpty() || webView.url == "about:blank") {
                            myApp.inBackground = true
                        }
                        // The flag is cleared before the URL check, so it triggers at most one
                        // reload. An empty lastMessageUrl still shows progress but loads nothing.
                        if (myApp.inBackground) {
                            showProgress()
                            myApp.inBackground = false
                            if (myApp.lastMessageUrl != "") {
                                myApp.addUrl(myApp.lastMessageUrl)
                                // Loading the logout URL resets popinfoReady, tokenRegistered and
                                // locationEnabled, so the account, map and reservation screens
                                // take their first-visit branch on their next resume.
                                if (myApp.lastMessageUrl == "https://app.example/logout") {
                                    myApp.popinfoReady = false
                                    myApp.tokenRegistered = false
                                    myApp.locationEnabled = false
                                }
                                webView.loadUrl(myApp.lastMessageUrl)
                                refreshing = true
                                webView.scrollY = 0
                            }
                        }
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        ImageRotator.stopRotation()
                        myApp.addLevel(6)
                        // This is the kind 2 counterpart of currentUrl: it is kept in
                        // lastMessageUrl for the inBackground reload above.
                        myApp.lastMessageUrl = webView.url ?: ""
                    }
                    else -> Unit
                }
            }
            3 -> with(target as MapFragment) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        webView.invalidate()
                        webView.requestLayout()
                        // Both tests read tokenRegistered before either changes it, so exactly one
                        // runs. A registered map loads the search page only into an empty view; an
                        // unregistered one sets the flag and requests fine and coarse location
                        // instead of loading.
                        if (myApp.tokenRegistered) {
                            val currentUrl = webView.url
                            if (currentUrl.isNullOrEmpty()) {
                                showProgress()
                                webView.loadUrl("https://app.example/locations/search")
                                webView.scrollY = 0
                            }
                        }
                        if (!myApp.tokenRegistered) {
                            myApp.tokenRegistered = true
                            resultLauncher.launch(
                                arrayOf(
                                    Manifest.permission.ACCESS_FINE_LOCATION,
                                    Manifest.permission.ACCESS_COARSE_LOCATION
                                )
                            )
                        }
                        // Whichever path ran, urls ends up holding only the search URL.
                        myApp.urls.clear()
                        myApp.addUrl("https://app.example/locations/search")
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        ImageRotator.stopRotation()
                        myApp.addLevel(2)
                    }
                    else -> Unit
                }
            }
            4 -> with(target as PopinfoListFragment) {
                when (event) {
                    // The toolbar title is set again and the list refreshed every time this screen
                    // returns.
                    Lifecycle.Event.ON_RESUME -> {
                        (callback as MainActivity?)?.setToolbarTitle("通知")
                        refreshPopinfoList()
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        app.addLevel(4)
                        // DelayedTask receives 2 and this fragment and runs on the main looper 500
                        // ms after the pause.
                        Handler(Looper.getMainLooper()).postDelayed(DelayedTask(2, this), 500)
                    }
                    else -> Unit
                }
            }
            5 -> with(target as ReserveWebFragment) {
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        webView.invalidate()
                        webView.requestLayout()
                        // Unlike the map, the first resume here loads the page directly and
                        // without showProgress. Setting the flag means later resumes reload only
                        // an empty view.
                        if (myApp.locationEnabled) {
                            val currentUrl = webView.url
                            if (currentUrl.isNullOrEmpty()) {
                                showProgress()
                                webView.loadUrl("https://app.example/reservation")
                                webView.scrollY = 0
                            }
                        }
                        if (!myApp.locationEnabled) {
                            myApp.locationEnabled = true
                            webView.loadUrl("https://app.example/reservation")
                            webView.scrollY = 0
                        }
                        // The urls list ends up holding only the reservation URL.
                        myApp.urls.clear()
                        myApp.addUrl("https://app.example/reservation")
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        ImageRotator.stopRotation()
                        myApp.addLevel(3)
                    }
                    else -> Unit
                }
            }
            else -> with(target as AccountWebFragment) {
                // Every kind other than 0 to 5, including negative values, lands here, so target
                // must be an AccountWebFragment or the cast throws ClassCastException.
                when (event) {
                    Lifecycle.Event.ON_RESUME -> {
                        webView.invalidate()
                        webView.requestLayout()
                        // levels is emptied on every resume of this screen, before the page check.
                        myApp.levels.clear()
                        if (myApp.popinfoReady) {
                            val currentUrl = webView.url
                            if (currentUrl.isNullOrEmpty()) {
                                showProgress()
                                webView.loadUrl("https://app.example/")
                                webView.scrollY = 0
                            }
                        }
                        // Follows the same first-visit pattern as reservations but is keyed on
                        // popinfoReady, which a logout load resets.
                        if (!myApp.popinfoReady) {
                            myApp.popinfoReady = true
                            webView.loadUrl("https://app.example/")
                            webView.scrollY = 0
                        }
                        // The urls list ends up holding only the start URL.
                        myApp.urls.clear()
                        myApp.addUrl("https://app.example/")
                    }
                    Lifecycle.Event.ON_PAUSE -> {
                        ImageRotator.stopRotation()
                        myApp.addLevel(1)
                    }
                    else -> Unit
                }
            }
        }
    }

    companion object {
        /** Page 5's load on resume, also run when a drawer link is chosen while page 5 shows. */
        @JvmStatic
        fun loadPendingUrl(page: MainWebViewFragment): Unit = with(page) {
            // optInDone is a one-shot trigger cleared before the URL check, so an empty currentUrl
            // still consumes it, showing loading but loading nothing.
            if (myApp.optInDone) {
                showLoading()
                myApp.optInDone = false
                if (myApp.currentUrl != "") {
                    myApp.addUrl(myApp.currentUrl)
                    // Reaching logout here resets the same three flags as in kind 2, sending those
                    // screens back to their first-visit branch.
                    if (myApp.currentUrl == "https://app.example/logout") {
                        myApp.popinfoReady = false
                        myApp.tokenRegistered = false
                        myApp.locationEnabled = false
                    }
                    webView.loadUrl(myApp.currentUrl)
                    // Only set here, together with the load; this method never clears it.
                    clearHistoryPending = true
                    webView.scrollY = 0
                }
            }
        }
    }
}
