package jp.quavalor.popinfo.sdk.common;

/**
 * The SDK cannot do what was asked because it is not set up for it (for example no app id in the
 * manifest).
 */
public class SdkException extends Exception {
    public SdkException() {
        super();
    }

    public SdkException(String message) {
        super(message);
    }
}
