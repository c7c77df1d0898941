package app.util;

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
 * The app's own web helpers: setUpWebView sets up a page's WebView, dial dials a tel: URL,
 * isOwnSiteUrl tells whether a URL belongs to the app's own site.
 */
public final class WebUtils {
    public static final String SITE_HOST = "app.example";
    public static final String USER_AGENT_NAME = "VelvotoApp";

    private WebUtils() {
    }

    /**
     * Sets up what every page's WebView shares: DOM storage and databases for the site's scripts,
     * cookies (third-party ones too, for the login pages), and a user agent that names the app and
     * its version so the site can tell the app from a browser.
     */
    public static void setUpWebView(WebView webView, Activity activity) {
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
    public static void dial(Context context, String telUrl) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(telUrl));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** True for an https URL on the app's own site, which the app's pages show themselves. */
    public static boolean isOwnSiteUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return "https".equalsIgnoreCase(uri.getScheme()) && SITE_HOST.equalsIgnoreCase(uri.getHost());
    }
}
