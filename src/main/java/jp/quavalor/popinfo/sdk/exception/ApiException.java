package jp.quavalor.popinfo.sdk.exception;

import java.io.IOException;

/**
 * An API request failed: refused before sending, a non-200 status, or an answer that cannot be
 * read.
 */
public class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }
}
