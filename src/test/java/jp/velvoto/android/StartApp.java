package jp.velvoto.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import app.layout.ContentBinding;
import jp.quavalor.popinfo.sdk.PopinfoUtils;
import testsupport.AppTestBase;

/**
 * The README's start command (mvn -B -q test -Dtest=StartApp): starts the app under Robolectric
 * with the Popinfo server stand-in running, then taps the four bottom tabs in turn and prints what
 * the screen shows each time. Its name is outside surefire's test patterns, so plain mvn test
 * leaves it out.
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        // The user answers the search page's location request with "allow".
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentBinding content = activity.binding.content;
        idle();
        print(activity, "start");
        View[] tabs = {content.layout2, content.layout3, content.layout4, content.layout1};
        for (View tab : tabs) {
            tab.performClick();
            idle();
            print(activity, "tab " + (activity.viewPage2.getCurrentItem() + 1));
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void print(MainActivity activity, String step) {
        int page = activity.viewPage2.getCurrentItem() + 1;
        View view = activity.getSupportFragmentManager().findFragmentByTag("f" + (page - 1)).getView();
        WebView webView = view.findViewById(R.id.web_view);
        String shows = webView != null ? "loaded " + shadowOf(webView).getLastLoadedUrl()
                : "notifications list, " + ((ListView) view.findViewById(android.R.id.list)).getCount() + " rows";
        boolean badge = activity.binding.content.notificationBadge.getVisibility() == View.VISIBLE;
        System.out.println("[" + step + "] toolbar: " + activity.binding.content.toolbar.getTitle());
        System.out.println("  page " + page + " of " + MainActivity.PAGE_COUNT + ": " + shows);
        System.out.println("  unread: " + PopinfoUtils.getUnreadMessagesCount(activity)
                + (badge ? " (badge shown)" : " (no badge)"));
    }
}
