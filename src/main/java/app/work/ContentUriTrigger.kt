/*
 * Value type pairing a content Uri with whether changes to its descendant URIs also count; two
 * triggers are equal only when both fields match.
 */
package app.work

import android.net.Uri

class ContentUriTrigger(
    val uri: Uri,
    val isTriggerForDescendants: Boolean,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ContentUriTrigger
        if (uri != other.uri) return false
        return isTriggerForDescendants == other.isTriggerForDescendants
    }

    override fun hashCode(): Int {
        return uri.hashCode() * 31 + isTriggerForDescendants.hashCode()
    }
}
