/*
 * Drives MainActivity under Robolectric and checks its paged WebViews: which page loads which URL
 * and when, how link clicks are routed to pages, the dialer or the browser, how error messages,
 * spinner, retry and pull-to-refresh behave, and how JavaScript dialogs and the bridge answer.
 * Each test starts a fresh activity in start. Helpers reach a page's fragment by its tag, its
 * CustomWebView through PageViews, and its clients through Robolectric shadows, then call the
 * client callbacks directly as the WebView would. Steps that post work are followed by idle, which
 * runs the main looper so posted loads and page switches have happened before the assertions.
 * State kept in myApp, such as urls, levels, flags and pending items, is set and read directly to
 * arrange and check each case.
 */
package app.ui;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.*;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.*;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.onesignal.OneSignal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.time.Duration;
import java.util.*;

import app.back.ImageRotator;
import app.back.JsBridge;
import app.back.UrlStatus;
import app.databinding.FragmentLayoutBinding;
import jp.velvoto.android.CustomWebView;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;
import jp.velvoto.android.R;
import androidx.fragment.app.Fragment;
import testsupport.AppTestBase;

/** The WebView pages as MainActivity shows them; their clients are driven as the WebView drives them. */
public class WebPagesTest extends AppTestBase {
    /**
     * Base of the app's own site; own-site URLs are built by appending paths to it, while links
     * elsewhere use other hosts.
     */
    private static final String SITE = "https://app.example/";
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MyApp myApp;

    @Before
    public void start() {
        ImageRotator.stopRotation();
        // setup takes the activity through create, start and resume, so the first page's load has
        // already been issued when each test begins.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        myApp = activity.myApp;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }
    /**
     * Fragments are found by the tag "f" plus the zero-based position, so page 1 is tag f0; pages
     * are numbered from 1 throughout the tests.
     */
    private Fragment page(int page) { return activity.getSupportFragmentManager().findFragmentByTag("f" + (page - 1)); }

    /**
     * Runs the work on a new thread and waits for it to end, so callers can check what a call made
     * off the main thread posts back; nothing queued on the main looper runs until idle is called.
     */
    private static void onAnotherThread(Runnable work) throws InterruptedException {
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }

    private Fragment show(int page) {
        activity.selectPage(page);
        idle();
        return page(page);
    }

    /**
     * ViewPager2 items are zero-based, so adding one gives the same page number that show and page
     * take.
     */
    private int shown() { return activity.viewPage2.getCurrentItem() + 1; }
    private static CustomWebView web(Fragment page) { return PageViews.webViewOf(page); }
    private static WebViewClient client(Fragment page) { return shadowOf(web(page)).getWebViewClient(); }
    private static String loaded(Fragment page) { return shadowOf(web(page)).getLastLoadedUrl(); }
    private static FragmentLayoutBinding views(Fragment page) { return FragmentLayoutBinding.bind(page.getView()); }

    /**
     * Feeds a main-frame link click to the page's WebViewClient and returns whether it was
     * consumed; true cancels the WebView's own load, meaning the app routed the URL itself.
     */
    private static boolean open(Fragment page, String url) {
        boolean consumed = client(page).shouldOverrideUrlLoading(web(page), request(url, true));
        idle();
        return consumed;
    }

    /**
     * Takes the next activity the app started and renders it as action and data, for example the
     * DIAL action followed by a tel: URI; null when nothing was started since the last call.
     */
    private String started() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }
    private static WebResourceRequest request(String url, boolean main) { return request(url, main, new HashMap<>()); }

    /**
     * Minimal GET request with a gesture; the headers map is handed back as is, so a client that
     * edits the request headers changes the caller's map, which the Referer checks rely on.
     */
    private static WebResourceRequest request(String url, boolean mainFrame, Map<String, String> headers) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return headers; }
        };
    }

    /** Transport -1: no capabilities. */
    private static void network(int transport) {
        // With transport -1 the active network gets null capabilities, which the tests expect to
        // show as a connection error; otherwise a single transport type is set, such as Wi-Fi or
        // Bluetooth.
        NetworkCapabilities capabilities = transport < 0 ? null : ShadowNetworkCapabilities.newInstance();
        if (capabilities != null) {
            shadowOf(capabilities).addTransportType(transport);
        }
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), capabilities);
    }

    /**
     * Notes the loading image's angle, advances the main looper clock by 200 ms and reports
     * whether the angle changed, that is, whether the spinner is still rotating.
     */
    private static boolean turns(FragmentLayoutBinding v) {
        float angle = v.loadingImage.getRotation();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return angle != v.loadingImage.getRotation();
    }

    /**
     * Text of the page's message view only while it is visible, else null, so a hidden leftover
     * message counts as none.
     */
    private static String message(Fragment page) {
        FragmentLayoutBinding v = views(page);
        return v.messageText.getVisibility() == View.VISIBLE ? v.messageText.getText().toString() : null;
    }

    /** JS dialog 0 alert, 1 confirm, 2 prompt (typing "Hanako"); button 0 cancels. Tells the page's first answer. */
    private String ask(int kind, int button) {
        WebView w = web(page(1));
        WebChromeClient chrome = shadowOf(w).getWebChromeClient();
        // One-slot array the lambda can write to; only the first answer is kept, so a later
        // confirm or cancel through the same receiver cannot overwrite it.
        String[] first = new String[1];
        // A prompt result answers as "ok:" plus its string result, any other result as "ok".
        JsResult.ResultReceiver answer = r -> first[0] = first[0] != null ? first[0]
                : r instanceof JsPromptResult ? "ok:" + ((JsPromptResult) r).getStringResult() : "ok";
        // The cast at the onJsPrompt call relies on kind 2 creating a JsPromptResult here.
        JsResult result = kind == 2 ? new JsPromptResult(answer) : new JsResult(answer);
        String message = "question " + kind;
        // Each handler must return true, telling the WebView that the app shows its own dialog and
        // will answer the result.
        assertTrue(kind == 0 ? chrome.onJsAlert(w, SITE, message, result)
                : kind == 1 ? chrome.onJsConfirm(w, SITE, message, result)
                : chrome.onJsPrompt(w, SITE, message, "", (JsPromptResult) result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog shown = shadowOf(dialog);
        // Title, message and icon id are joined into one string so a single assertion covers all
        // three.
        assertEquals(activity.getString(R.string.web_dialog_title) + message + R.drawable.dialog_icon,
                "" + shown.getTitle() + shown.getMessage() + shown.getIconId());
        if (kind == 2) {
            ((EditText) shadowOf(dialog).getView()).setText("Hanako");
        }
        // Button 0 matches no dialog button constant, so it stands for dismissing the dialog
        // through cancel rather than clicking a button.
        if (button == 0) {
            dialog.cancel();
        } else {
            dialog.getButton(button).performClick();
        }
        idle();
        // When no confirm reached the receiver, the answer is "cancel" if the shadow saw the
        // result cancelled, otherwise null.
        return first[0] != null ? first[0] : ((ShadowJsResult) Shadow.extract(result)).wasCancelled() ? "cancel" : null;
    }

    /**
     * Sends down at y 10, then move and up at y 600, all with one timestamp: a 590-pixel downward
     * drag on the layout.
     */
    private static void pull(View layout) {
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, action == MotionEvent.ACTION_DOWN ? 10 : 600, 0));
        }
    }

    @Test
    public void pagesLoadOnFirstResumeAndKeepLevelsAndUrls() {
        // setup already loaded the first page, and myApp.urls holds only that URL.
        assertEquals(SITE, loaded(page(1)));
        assertEquals(List.of(SITE), myApp.urls);

        Fragment map = show(2);
        // Page 2 loads nothing until the location permission request is answered.
        assertNull(loaded(map));
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION}, asked.requestedPermissions);
        // Granting both permissions, with grant results of 0, lets page 2 load its search path.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0, 0});
        assertEquals(SITE + "locations/search", loaded(map));

        assertEquals(SITE + "reservation", loaded(show(3)));
        // After page 3 loads, myApp.urls holds only the reservation URL rather than both URLs,
        // while levels holds 1 and 2.
        assertEquals(List.of(SITE + "reservation"), myApp.urls);
        assertEquals(List.of(1, 2), myApp.levels);
        show(2);
        // Returning to page 2 does not ask again: the last permission request is still the same
        // one.
        assertEquals(asked.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        // The pending URL is loaded into page 5 once the looper runs; after the logout load,
        // popinfoReady, tokenRegistered and locationEnabled are all false.
        activity.setPendingUrl(SITE + "logout");
        idle();
        Fragment page5 = page(5);
        assertEquals(SITE + "logout", loaded(page5));
        assertFalse(myApp.popinfoReady || myApp.tokenRegistered || myApp.locationEnabled);
        assertFalse(shadowOf(web(page5)).wasClearHistoryCalled());
        // History is cleared when the logout page finishes, not when its load starts.
        client(page5).onPageFinished(web(page5), SITE + "logout");
        assertTrue(shadowOf(web(page5)).wasClearHistoryCalled());

        // With the app marked as in background and a last message URL set, showing page 6 loads
        // that URL and clears history when it finishes; by now levels also contains 3 and 5.
        myApp.inBackground = true;
        myApp.lastMessageUrl = SITE + "hotel-details/7";
        Fragment page6 = show(6);
        assertEquals(SITE + "hotel-details/7", loaded(page6));
        client(page6).onPageFinished(web(page6), SITE + "hotel-details/7");
        assertTrue(shadowOf(web(page6)).wasClearHistoryCalled());
        assertEquals(List.of(1, 2, 3, 5), myApp.levels);

        show(2);
        // This time returning to page 2 makes a new permission request with a different request
        // code.
        assertNotEquals(asked.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void pagesLeftUnloadedLoadNothingOnReturnAndDestroyReleasesWebViews() {
        Fragment page5 = show(5);
        Fragment page6 = show(6);
        show(5);
        show(6);
        // Pages 5 and 6 get no URL from being shown or revisited on their own.
        assertNull(loaded(page5));
        assertNull(loaded(page6));

        CustomWebView map = web(show(2));
        // Destroying the activity destroys the page WebViews, here those of page 2 and page 5.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(map).wasDestroyCalled() && shadowOf(web(page5)).wasDestroyCalled());
    }

    @Test
    public void linksGoToPagesDialerAndBrowser() {
        // Own-site links from page 1 are routed by path: the search path shows page 2, reservation
        // shows page 3 and the site root shows page 1.
        assertTrue(open(page(1), SITE + "locations/search"));
        assertEquals(2, shown());
        assertTrue(open(page(2), SITE + "reservation"));
        assertEquals(3, shown());
        assertTrue(open(page(3), SITE));
        assertEquals(1, shown());

        // tel: links start the dialer and links to other hosts start a VIEW intent; both clicks
        // are consumed.
        assertTrue(open(page(1), "tel:0120000000"));
        assertEquals(Intent.ACTION_DIAL + " tel:0120000000", started());
        assertTrue(open(page(1), "https://other.example/a"));
        assertEquals(Intent.ACTION_VIEW + " https://other.example/a", started());

        // The login path opens page 5 with a URL-encoded redirect to /users/top added; a
        // hotel-details link from page 5 opens page 6 with the URL unchanged.
        assertTrue(open(page(1), SITE + "login"));
        assertEquals(5, shown());
        assertEquals(SITE + "login?redirect=%2Fusers%2Ftop", loaded(page(5)));
        assertTrue(open(page(5), SITE + "hotel-details/3"));
        assertEquals(6, shown());
        assertEquals(SITE + "hotel-details/3", loaded(page(6)));

        // Once page 6 has finished a page, subresource requests get that page's URL as their
        // Referer header, and null is returned so the WebView still fetches the resource itself.
        client(page(6)).onPageFinished(web(page(6)), SITE + "hotel-details/3");
        Map<String, String> headers = new HashMap<>();
        assertNull(client(page(6)).shouldInterceptRequest(web(page(6)), request(SITE + "a.png", false, headers)));
        assertEquals(SITE + "hotel-details/3", headers.get("Referer"));
    }

    @Test
    public void ownSiteLinksStayOnPages5And6AndGoToPage5Elsewhere() {
        Fragment page5 = show(5);
        // Set beforehand so the test can see that following these links on page 5 clears it.
        myApp.popinfoReady = true;
        assertFalse(open(page5, SITE + "users/top"));
        assertFalse(open(page5, SITE + "login"));
        assertFalse(open(page5, SITE + "logout"));
        assertFalse(myApp.popinfoReady);
        // Each own-site URL followed on page 5 is appended to myApp.urls after SITE from the first
        // load.
        assertEquals(List.of(SITE, SITE + "users/top", SITE + "login", SITE + "logout"), myApp.urls);
        // A mailto: link on page 5 is consumed without starting any activity.
        assertTrue(open(page5, "mailto:a@b.example"));
        assertNull(started());
        // Page 6 also lets own-site links load in its own WebView.
        assertFalse(open(show(6), SITE + "hotel-details/9"));

        // An own-site user path clicked on page 2 is sent to page 5 and loaded there.
        assertTrue(open(show(2), SITE + "users/top"));
        assertEquals(5, shown());
        assertEquals(SITE + "users/top", loaded(page5));

        // A Referer the request already carries is left unchanged.
        Map<String, String> headers = new HashMap<>(Map.of("Referer", "https://ref.example/"));
        client(page5).shouldInterceptRequest(web(page5), request(SITE + "a.js", false, headers));
        assertEquals("https://ref.example/", headers.get("Referer"));
    }

    @Test
    public void spinnerErrorsRetryAndLoginLoop() {
        assertTrue(open(page(1), SITE + "login"));
        Fragment page5 = page(5);
        WebView w = web(page5);
        WebViewClient c = client(page5);
        FragmentLayoutBinding v = views(page5);

        // Page start shows the spinner fully opaque and rotating; the first commit of visible
        // content hides it and stops the rotation.
        c.onPageStarted(w, SITE + "login", null);
        assertEquals(1f, v.loadingImage.getAlpha(), 0f);
        assertTrue(turns(v));
        c.onPageCommitVisible(w, SITE + "login");
        assertEquals(0f, v.loadingImage.getAlpha(), 0f);
        assertFalse(turns(v));

        // A main-frame HTTP error on page 5 shows the server message with the status code and
        // queues the WebView's URL with that code in myApp.pendingItems.
        c.onReceivedHttpError(w, request(SITE + "login", true),
                new WebResourceResponse("text/html", "utf-8", 503, "Unavailable", null, null));
        assertEquals("サーバが稼働していません。503", message(page5));
        assertEquals(List.of(new UrlStatus(w.getUrl(), 503)), myApp.pendingItems);
        // Retry hides the message, shows the spinner and reloads exactly once.
        v.retryButton.performClick();
        assertNull(message(page5));
        assertEquals(1f, v.loadingImage.getAlpha(), 0f);
        assertEquals(1, shadowOf(w).getReloadInvocations());

        // An SSL error replaces the message with the SSL one.
        c.onReceivedSslError(w, new SslErrorHandler() {}, null);
        assertEquals("SSLエラー", message(page5));
        // With only a Bluetooth transport, a finished page shows the connection error, so
        // Bluetooth alone counts as no internet.
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH);
        c.onPageFinished(w, SITE + "login");
        assertEquals("インターネット接続エラー", message(page5));

        // With tokenRegistered set, following /users/top and finishing that page leaves both
        // tokenRegistered and popinfoReady false.
        myApp.tokenRegistered = true;
        assertFalse(open(page5, SITE + "users/top"));
        c.onPageFinished(w, SITE + "users/top");
        assertFalse(myApp.popinfoReady || myApp.tokenRegistered);
    }

    @Test
    public void loginLoopNeedsLoginBetweenTwoVisitsOfOnePage() {
        Fragment page5 = show(5);
        // Visiting mypage, coupons, then mypage again with no login between the visits sets
        // popinfoReady once the page finishes.
        for (String url : new String[] {"users/mypage", "users/coupons", "users/mypage"}) {
            open(page5, SITE + url);
        }
        client(page5).onPageFinished(web(page5), SITE + "users/mypage");
        assertTrue(myApp.popinfoReady);

        // Passing through login before the next mypage visit clears popinfoReady when that page
        // finishes.
        for (String url : new String[] {"login?redirect=%2Fusers%2Fmypage", "users/mypage"}) {
            open(page5, SITE + url);
        }
        client(page5).onPageFinished(web(page5), SITE + "users/mypage");
        assertFalse(myApp.popinfoReady);
    }

    @Test
    public void errorsBySubresourcePageAndNetwork() {
        Fragment page5 = show(5);
        // A subresource HTTP error neither shows a message nor queues anything.
        client(page5).onReceivedHttpError(web(page5), request(SITE + "a.png", false),
                new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertNull(message(page5));
        assertTrue(myApp.pendingItems.isEmpty());

        Fragment top = show(1);
        // On page 1 a main-frame error shows the message but, unlike on page 5, queues nothing in
        // pendingItems.
        client(top).onReceivedHttpError(web(top), request(SITE, true),
                new WebResourceResponse("text/html", null, 500, "Error", null, null));
        assertEquals("サーバが稼働していません。500", message(top));
        assertTrue(myApp.pendingItems.isEmpty());

        views(top).retryButton.performClick();
        // After retry, a Wi-Fi transport lets the finished page show no message; null capabilities
        // bring the connection error back.
        network(NetworkCapabilities.TRANSPORT_WIFI);
        client(top).onPageFinished(web(top), SITE);
        assertNull(message(top));
        network(-1);
        client(top).onPageFinished(web(top), SITE);
        assertEquals("インターネット接続エラー", message(top));
    }

    @Test
    public void pullAtTheTopReloadsAndListenersFollowTheScroll() {
        CustomWebView w = web(page(1));
        // The WebView sits directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout layout = (SwipeRefreshLayout) w.getParent();
        // A pull at scroll 0 reloads, starts the refresh indicator and shows the spinner; the next
        // visible commit ends the refresh.
        pull(layout);
        assertEquals(1, shadowOf(w).getReloadInvocations());
        assertTrue(layout.isRefreshing());
        assertEquals(1f, views(page(1)).loadingImage.getAlpha(), 0f);
        client(page(1)).onPageCommitVisible(w, SITE);
        assertFalse(layout.isRefreshing());
        // Scrolled down by 300 px, the same pull does not reload and the count stays at 1.
        w.setScrollY(300);
        pull(layout);
        assertEquals(1, shadowOf(w).getReloadInvocations());

        // Over-scroll away from the top turns pull-to-refresh off, and a clamped over-scroll at y
        // 0 turns it back on; a touch-down makes the same check against the current scroll.
        w.onOverScrolled(0, 300, false, false);
        assertFalse(layout.isEnabled());
        w.onOverScrolled(0, 0, false, true);
        assertTrue(layout.isEnabled());
        long t = SystemClock.uptimeMillis();
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(layout.isEnabled());
        w.setScrollY(0);
        w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(layout.isEnabled());
    }

    @Test
    public void jsDialogsAnswerThePageAndLinksOpenOutside() {
        // The alert is answered by OK, the confirm is cancelled by its negative button, and the
        // prompt is confirmed with the typed text.
        assertEquals("ok", ask(0, BUTTON_POSITIVE));
        assertEquals("cancel", ask(1, BUTTON_NEGATIVE));
        assertEquals("ok:Hanako", ask(2, BUTTON_POSITIVE));

        WebChromeClient chrome = shadowOf(web(page(1))).getWebChromeClient();
        WebView opener = new WebView(activity) { // the engine tells the href of the node that opens the window
            public Handler getHandler() { return new Handler(Looper.getMainLooper()); }
            public void requestFocusNodeHref(Message href) { href.getData().putString("url", "https://other.example/b"); }
        };
        // Returning false creates no new window; the href the engine reports is opened outside the
        // app through a VIEW intent.
        assertFalse(chrome.onCreateWindow(opener, false, true, null));
        assertEquals(Intent.ACTION_VIEW + " https://other.example/b", started());
        boolean[] granted = new boolean[1];
        // The geolocation prompt is answered with allow set to true.
        chrome.onGeolocationPermissionsShowPrompt(SITE, (origin, allow, retain) -> granted[0] = allow);
        assertTrue(granted[0]);
    }

    @Test
    public void dismissedAndCancelledJsDialogsAnswerAsListenersSay() {
        // Dismissing an alert or clicking OK on a confirm counts as ok; dismissing a confirm, or a
        // negative click or dismissal on a prompt, counts as cancel.
        assertEquals("ok", ask(0, 0));
        assertEquals("ok", ask(1, BUTTON_POSITIVE));
        assertEquals("cancel", ask(1, 0));
        assertEquals("cancel", ask(2, BUTTON_NEGATIVE));
        assertEquals("cancel", ask(2, 0));
    }

    @Test
    public void pushOptInDrivesOneSignalAndForegroundStopsRefresh() throws InterruptedException {
        MainWebViewFragment page5 = (MainWebViewFragment) show(5);
        // The bridge is the object registered on page 5's WebView under the JavaScript name
        // Android.
        JsBridge bridge = (JsBridge) shadowOf(page5.webView).getJavascriptInterface("Android");
        // The opt-in call is made off the main thread, and idle runs what it posts; opting in
        // starts OneSignal with push on, and opting out disables push.
        onAnotherThread(() -> bridge.setPushOptIn(true));
        idle();
        assertTrue(OneSignal.isStarted());
        assertFalse(OneSignal.isPushDisabled());
        bridge.setPushOptIn(false);
        idle();
        assertTrue(OneSignal.isPushDisabled());

        // Going to the background and then coming back to the foreground each clear the refresh
        // indicator and hide the spinner that were set just before.
        for (boolean foreground : new boolean[] {false, true}) {
            page5.binding.swipeRefresh.setRefreshing(true);
            page5.showLoading();
            if (foreground) {
                controller.start();
            } else {
                controller.pause().stop();
            }
            assertFalse(page5.binding.swipeRefresh.isRefreshing());
            assertEquals(0f, page5.binding.loadingImage.getAlpha(), 0f);
        }
    }

    @Test
    public void loadUrlAndLoadTitledUrlLoadOnTheUiThread() throws InterruptedException {
        MainWebViewFragment page5 = (MainWebViewFragment) show(5);
        // loadUrl called off the main thread only posts the load, which happens once the looper
        // runs.
        onAnotherThread(() -> page5.loadUrl(SITE + "a"));
        assertNull(loaded(page5));
        idle();
        assertEquals(SITE + "a", loaded(page5));

        // loadTitledUrl also sets the toolbar title to the given text.
        onAnotherThread(() -> page5.loadTitledUrl("Title", SITE + "b"));
        idle();
        assertEquals(SITE + "b", loaded(page5));
        assertEquals("Title", activity.binding.content.toolbar.getTitle().toString());
    }
}
