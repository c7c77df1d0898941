package jp.quavalor.popinfo.sdk.callback;

/**
 * Receives the result of an asynchronous SDK call, on the main thread.
 */
public abstract class PopinfoAsyncCallback<T> {
    public abstract void onResponse(T value);
}
