/*
 * Exercises MainActivity under Robolectric: the four bottom tabs and the further web pages the
 * drawer and messages open in its ViewPager2, the drawer's items, and back navigation through
 * pages and WebView history. It also checks the passcode switch as LockScreen results come back.
 * Pages are numbered from 1 here while pager items count from 0, and each page's WebView is found
 * through the fragment tagged f plus its item index. The helpers idle the main looper after each
 * action, so posted work and tab animations finish before assertions run.
 */
package jp.velvoto.android;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.Map;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import app.layout.ContentBinding;
import app.layout.DrawerBinding;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.common.PopinfoPrefs;
import testsupport.AppTestBase;

public class MainActivityTest extends AppTestBase {
    /**
     * Article the drawer's season item opens on page 5; the back tests compare WebView URLs
     * against it.
     */
    private static final String ARTICLE = "https://hotel-guide.example/articles/season";

    private MainActivity activity;
    private ContentBinding content;
    private DrawerBinding drawer;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        content = activity.binding.content;
        drawer = activity.binding.drawer;
        // Lets posted start-up work run before a test looks at pages or tabs.
        idle();
    }

    /** Runs what the main thread has posted, tab animations included. */
    private static void idle() {
        // Advances 500 ms of looper time, enough for the tab animations to complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void tap(View view) {
        view.performClick();
        idle();
    }

    private void back() {
        activity.onBackPressed();
        idle();
    }

    private int page() {
        // getCurrentItem counts from 0 and pages here from 1, so item 0 is page 1.
        return activity.viewPage2.getCurrentItem() + 1;
    }

    private String title() {
        return String.valueOf(content.toolbar.getTitle());
    }

    private WebView web(int page) {
        // The fragment holding page n is tagged f followed by n - 1, so page 5 is f4.
        return activity.getSupportFragmentManager().findFragmentByTag("f" + (page - 1)).getView().findViewById(R.id.web_view);
    }

    private String loaded(int page) {
        return shadowOf(web(page)).getLastLoadedUrl();
    }

    private boolean drawerOpen() {
        // Asks the drawer's root view whether it is open.
        return DrawerLayout.isDrawerOpen(drawer.root);
    }

    private Intent nextLockScreen() {
        // Consumes the next activity-for-result request and checks that it targets LockScreen.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(LockScreen.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void storePasscodeSetting(boolean on) {
        // Writes the passcode flag directly to the default preferences, without going through
        // LockScreen, so MainActivity reads it on start or when it rereads after an OK result.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(MainActivity.PREF_PASSCODE, on).commit();
    }

    private void assertTabScaledUp(int tab) {
        View[] tabs = {content.layout1, content.layout2, content.layout3, content.layout4};
        for (int i = 0; i < tabs.length; i++) {
            // Only the given tab, numbered from 1, is at TAB_SCALE_EXPANDED and the other three at
            // scale 1, within 0.001.
            assertEquals("tab " + (i + 1), i == tab - 1 ? MainActivity.TAB_SCALE_EXPANDED : 1f, tabs[i].getScaleX(), 0.001f);
        }
    }

    @Test
    public void startShowsTopPageAndMarksUnreadMessages() throws Exception {
        // Waits until the SDK has an id, since the server message is addressed to it.
        waitFor(() -> PopinfoPrefs.getPopinfoId(app()) != null);
        long id = server.addMessage(PopinfoPrefs.getPopinfoId(app()), new JSONObject().put("title", "Spring sale"));
        Bundle push = new Bundle();
        // Copies the server's push payload into a Bundle so it reaches the SDK's FCM handler as a
        // RemoteMessage, giving an unread message before MainActivity starts.
        for (Map.Entry<String, String> entry : server.getPushPayload(id).entrySet()) {
            push.putString(entry.getKey(), entry.getValue());
        }
        assertTrue(Popinfo.fcmMessageHandler(app(), new RemoteMessage(push)));

        start();
        assertEquals(1, page());
        assertEquals(app().getString(R.string.app_name), title());
        assertEquals("https://app.example/", loaded(1));
        assertTabScaledUp(1);
        // The badge may show only after start, so the test polls for it.
        waitFor(() -> content.notificationBadge.getVisibility() == View.VISIBLE);
    }

    @Test
    public void tabsShowTheirPagesAndScaleTheirTab() {
        // Answers the search page's location request with allow.
        shadowOf(app()).grantPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        start();
        tap(content.layout2);
        assertEquals(2, page());
        assertEquals("検索", title());
        assertEquals("https://app.example/locations/search", loaded(2));
        assertTabScaledUp(2);
        tap(content.layout3);
        assertEquals(3, page());
        assertEquals("予約", title());
        assertEquals("https://app.example/reservation", loaded(3));
        assertTabScaledUp(3);
        tap(content.layout4);
        assertEquals(4, page());
        assertEquals("通知", title());
        // Page 4 has no URL check; only its title and tab scale are asserted.
        assertTabScaledUp(4);
        tap(content.layout1);
        assertEquals(1, page());
        assertTabScaledUp(1);
    }

    @Test
    public void drawerOpensClosesAndRunsItsItems() {
        start();
        tap(content.menuButton);
        assertTrue(drawerOpen());
        tap(content.menuButton);
        assertFalse(drawerOpen());

        tap(content.menuButton);
        // The article item closes the drawer and loads the article into page 5; the themes item
        // loads into the same page.
        tap(drawer.articleSeason);
        assertFalse(drawerOpen());
        assertEquals(5, page());
        assertEquals(ARTICLE, loaded(5));
        tap(content.menuButton);
        tap(drawer.themes);
        assertEquals("https://hotel-guide.example/themes", loaded(5));

        // With no passcode stored the passcode item requests set mode (1); once the preference is
        // on, the same item requests remove mode (0).
        tap(drawer.passcode);
        assertEquals(1, nextLockScreen().getIntExtra("mode", -1));
        storePasscodeSetting(true);
        tap(drawer.passcode);
        assertEquals(0, nextLockScreen().getIntExtra("mode", -1));

        // The location item opens the system notification settings for this app's package.
        tap(drawer.location);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void settingsMenuOpensPopinfoSettings() {
        start();
        content.toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The toolbar's settings action starts the SDK's settings activity, matched by class name.
        assertEquals("jp.quavalor.popinfo.sdk.PopinfoSettings", intent.getComponent().getClassName());
    }

    @Test
    public void backClosesDrawerThenWalksBackThroughPages() {
        start();
        tap(content.menuButton);
        // Back first closes an open drawer and stays on page 1.
        back();
        assertFalse(drawerOpen());
        assertEquals(1, page());

        tap(content.layout2);
        back();
        assertEquals(1, page());

        tap(content.layout2);
        tap(content.layout3);
        back();
        assertEquals(2, page());
        tap(content.layout4);
        // Back from page 4 gives page 3 here, though page 2 was showing when tab 4 was tapped.
        back();
        assertEquals(3, page());

        tap(content.menuButton);
        tap(drawer.articleSeason);
        // Two finished loads give page 5's WebView a history. The first back returns within it to
        // the article; the next leaves page 5 for page 3, the page shown before the drawer item.
        finishLoad(web(5), ARTICLE);
        finishLoad(web(5), "https://app.example/hotels/1");
        back();
        assertEquals(5, page());
        assertEquals(ARTICLE, web(5).getUrl());
        back();
        assertEquals(3, page());

        tap(content.layout1);
        back();
        assertEquals(1, page());
        // Back on page 1 scrolls its WebView to the top by JavaScript instead of leaving the page.
        assertEquals("window.scrollTo(0, 0);", shadowOf(web(1)).getLastEvaluatedJavascript());
    }

    @Test
    public void passcodeSwitchShowsStoredSettingAfterLockScreenOk() {
        start();
        assertFalse(drawer.switchView.isChecked());
        tap(drawer.passcode);
        Intent request = nextLockScreen();

        // The first child of the lock_keys_1 row, tapped eight times, enters the same code twice,
        // so set mode finishes with OK; returning that result turns the switch on.
        LockScreen lock = Robolectric.buildActivity(LockScreen.class, request).setup().get();
        View one = ((ViewGroup) lock.findViewById(R.id.lock_keys_1)).getChildAt(0);
        for (int i = 0; i < 8; i++) {
            tap(one);
        }
        assertTrue(lock.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
        shadowOf(activity).receiveResult(request, shadowOf(lock).getResultCode(), shadowOf(lock).getResultIntent());
        idle();
        assertTrue(drawer.switchView.isChecked());
    }

    @Test
    public void storedPasscodeLocksAtStartAndOnlyOkRereadsIt() {
        // The stored flag makes MainActivity request LockScreen in LOCK_MODE_VERIFY at start, and
        // the switch reads on from the start.
        storePasscodeSetting(true);
        start();
        Intent lock = nextLockScreen();
        assertEquals(MainActivity.LOCK_MODE_VERIFY, lock.getIntExtra("mode", -1));
        assertTrue(drawer.switchView.isChecked());

        // The preference is switched off before a cancelled result arrives; the switch stays on,
        // as only an OK result makes MainActivity reread it.
        storePasscodeSetting(false);
        shadowOf(activity).receiveResult(lock, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(drawer.switchView.isChecked());
    }

    @Test
    public void backOnSitePagesSkipsErrorPagesAndHotelPageRestoresHomeTab() {
        start();
        tap(content.menuButton);
        tap(drawer.articleSeason);
        WebView article = web(5);
        finishLoad(article, ARTICLE);
        finishLoad(article, "https://app.example/hotels/1");
        finishLoad(article, "https://app.example/hotels/2");
        // With hotels/2 answered by an error, back lands on the article rather than on hotels/1.
        serverError(article);
        back();
        assertEquals(ARTICLE, article.getUrl());

        finishLoad(article, "https://app.example/hotels/3");
        // After hotels/3 also fails, back leaves page 5 altogether and shows page 1.
        serverError(article);
        back();
        assertEquals(1, page());

        tap(content.layout3);
        // With the app marked as in the background and a stored message URL, selectPage(6) loads
        // that URL on page 6 and sets the title text to barMessage4. Back then returns to page 3
        // and restores the home tab's title.
        activity.myApp.inBackground = true;
        activity.myApp.lastMessageUrl = "https://app.example/hotel-details/7";
        activity.selectPage(6);
        idle();
        assertEquals("https://app.example/hotel-details/7", loaded(6));
        assertEquals(app().getString(R.string.barMessage4), content.titleText.getText().toString());
        back();
        assertEquals(3, page());
        assertEquals(app().getString(R.string.tab_home), content.titleText.getText().toString());
    }

    /**
     * A page finishing in the WebView: its client is told, and the page is the history's newest
     * entry. (ShadowWebView.clearHistory, which the client may call, also drops the current entry
     * that a real WebView keeps, so the entry is recorded after the client ran.)
     */
    private static void finishLoad(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        shadowOf(webView).pushEntryToHistory(url);
    }

    /** The site answers the WebView's current page with a server error, as the WebView reports it. */
    private static void serverError(WebView webView) {
        // Builds a main-frame GET request for the current URL and passes it to the client's
        // onReceivedHttpError with a status-500 response.
        Uri url = Uri.parse(webView.getUrl());
        WebResourceRequest request = new WebResourceRequest() {
            public Uri getUrl() { return url; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
        shadowOf(webView).getWebViewClient().onReceivedHttpError(webView, request,
                new WebResourceResponse("text/html", "utf-8", 500, "Server Error", null, null));
    }
}
