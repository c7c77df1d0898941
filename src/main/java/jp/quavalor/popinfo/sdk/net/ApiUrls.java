package jp.quavalor.popinfo.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import jp.quavalor.popinfo.sdk.common.MetaDataReader;

/**
 * Maps the vendor's API URLs onto the server named by the manifest meta-data
 * POPINFO_SERVER_BASE_URL: scheme, host and port come from that setting, path and query stay the
 * vendor URL's. Without the setting the vendor URL is used as it is. The URLs may still hold
 * String.format placeholders, so they are handled as text, not parsed as URIs.
 */
public final class ApiUrls {

    public static final String META_SERVER_BASE_URL = "POPINFO_SERVER_BASE_URL";

    private ApiUrls() {
    }

    public static String resolve(Context context, String vendorUrl) {
        String base = MetaDataReader.getMetaString(context, META_SERVER_BASE_URL);
        if (TextUtils.isEmpty(base)) {
            return vendorUrl;
        }
        String origin = origin(base.trim());
        if (origin == null) {
            return vendorUrl;
        }
        return origin + pathAndQuery(vendorUrl);
    }

    /** "http://127.0.0.1:18091/x" gives "http://127.0.0.1:18091"; text without a scheme gives null. */
    static String origin(String url) {
        int schemeEnd = url.indexOf("://");
        if (schemeEnd <= 0) {
            return null;
        }
        int end = firstOf(url, schemeEnd + 3, '/', '?', '#');
        String origin = end < 0 ? url : url.substring(0, end);
        return origin.length() > schemeEnd + 3 ? origin : null;
    }

    /** "https://host/a/b?x=%s" gives "/a/b?x=%s"; a URL with no path gives "/" before its query. */
    static String pathAndQuery(String url) {
        int schemeEnd = url.indexOf("://");
        int start = schemeEnd < 0 ? 0 : schemeEnd + 3;
        int i = firstOf(url, start, '/', '?', '#');
        if (i < 0) {
            return "/";
        }
        String rest = url.substring(i);
        return rest.charAt(0) == '/' ? rest : "/" + rest;
    }

    private static int firstOf(String s, int from, char... chars) {
        int best = -1;
        for (char c : chars) {
            int i = s.indexOf(c, from);
            if (i >= 0 && (best < 0 || i < best)) {
                best = i;
            }
        }
        return best;
    }
}
