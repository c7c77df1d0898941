package jp.quavalor.popinfo.sdk;

/**
 * The user's answer to the privacy control (data use consent). Stored as its int, which equals its
 * ordinal. Any status but Accepted keeps the SDK's ids hidden and its requests and events blocked
 * when the app uses privacy control.
 */
public enum PopinfoPrivacyControlStatus {
    /** Not asked yet. */
    NotDetermined(0),
    /** The user agreed. */
    Accepted(1),
    /** The user refused without having agreed before. */
    Denied(2),
    /** The user took back an earlier agreement. */
    Withdrawn(3);

    private final int value;

    PopinfoPrivacyControlStatus(int value) {
        this.value = value;
    }

    public int getInt() {
        return value;
    }
}
