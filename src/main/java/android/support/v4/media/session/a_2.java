package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The app's own helpers that R8 moved into this package: v sets up a page's WebView, d dials a
 * tel: URL, r tells whether a URL belongs to the app's own site, h clamps a long.
 */
public final class a_2 {
    public static final String SITE_HOST = "app.example";
    public static final String USER_AGENT_NAME = "VelvotoApp";

    private a_2() {
    }

    /**
     * Sets up what every page's WebView shares: DOM storage and databases for the site's scripts,
     * cookies (third-party ones too, for the login pages), and a user agent that names the app and
     * its version so the site can tell the app from a browser.
     */
    public static void v(WebView webView, Activity activity) {
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setTextZoom(100);

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setAcceptThirdPartyCookies(webView, true);

        String userAgent = settings.getUserAgentString();
        String marker = USER_AGENT_NAME + "/";
        if (userAgent == null) {
            userAgent = "";
        }
        if (!userAgent.contains(marker)) {
            String suffix = marker + versionName(activity);
            settings.setUserAgentString(userAgent.isEmpty() ? suffix : userAgent + " " + suffix);
        }
    }

    private static String versionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "0";
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** Opens the dialer with the number of a tel: URL. */
    public static void d(Context context, String telUrl) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True for an https URL on the app's own site, which the app's pages show themselves. */
    public static boolean r(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && SITE_HOST.equalsIgnoreCase(uri.getHost());
    }

    /** Clamps value into [min, max]; an empty range (max below min) is an error. */
    public static long h(long value, long min, long max) {
        if (min > max) {
            throw new IllegalArgumentException("Cannot coerce value to an empty range: maximum " + max
                    + " is less than minimum " + min + '.');
        }
        if (value < min) {
            return min;
        }
        return Math.min(value, max);
    }
}
