package jp.quavalor.popinfo.sdk.common;

/**
 * Builds configuration keys from their parts.
 */
public final class ConfigKeys {
    private ConfigKeys() {
    }

    /** Joins the parts with no separator: ("POPINFO_LOCATION_SOURCES_", "GPS") gives "POPINFO_LOCATION_SOURCES_GPS". */
    public static String join(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
