package jp.quavalor.popinfo.sdk.manager;

import android.os.AsyncTask;

import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

/**
 * Runs doInBackground off the main thread and hands the result to its callback on the main
 * thread. A subclass that overrides onPostExecute answers the callback itself.
 */
public abstract class PAsyncTask<Result> extends AsyncTask<Object, Void, Result> {
    protected final PopinfoAsyncCallback<Result> callback;

    public PAsyncTask(PopinfoAsyncCallback<Result> callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (callback != null) {
            callback.onResponse(result);
        }
    }
}
