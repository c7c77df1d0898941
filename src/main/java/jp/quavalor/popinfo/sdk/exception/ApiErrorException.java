package jp.quavalor.popinfo.sdk.exception;

/**
 * The server answered with an error status; carries its error code.
 */
public class ApiErrorException extends ApiException {
    private final String errorCode;

    public ApiErrorException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }
}
