package jp.quavalor.popinfo.sdk.exception;

/**
 * A public SDK method was given an argument it cannot use.
 */
public class InvalidArgumentException extends Exception {
    public InvalidArgumentException(String message) {
        super(message);
    }
}
