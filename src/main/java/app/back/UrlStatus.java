/*
 * Pairs a URL with an integer status code as an immutable value, with equality and hashing based
 * on both fields and a toString that shows both.
 */
package app.back;

import kotlin.jvm.internal.Intrinsics;

public final class UrlStatus {
    public final int statusCode;
    public final String url;

    public UrlStatus(String url, int statusCode) {
        this.url = url;
        this.statusCode = statusCode;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UrlStatus)) {
            return false;
        }
        UrlStatus urlStatus = (UrlStatus) obj;
        return Intrinsics.areEqual(this.url, urlStatus.url) && this.statusCode == urlStatus.statusCode;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the code itself, so url "a" with status 200 hashes to 97*31+200
        // = 3207. url must be non-null here because url.hashCode() is called directly.
        return Integer.hashCode(this.statusCode) + (this.url.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "UrlStatus(url=" + this.url + ", statusCode=" + this.statusCode + ")";
    }
}
