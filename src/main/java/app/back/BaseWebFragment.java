/*
 * Base fragment that posts its URL loads to its activity's UI thread as runnables, so callers may
 * invoke them from any thread. While the fragment is not attached to an activity, the request is
 * dropped silently.
 */
package app.back;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import kotlin.jvm.internal.Intrinsics;

import tasks.LoadTitledUrlRunnable;
import tasks.LoadUrlRunnable;

public abstract class BaseWebFragment extends Fragment {
    public void loadUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadUrlRunnable(url, 7, this));
        }
    }

    public void loadTitledUrl(String title, String url) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadTitledUrlRunnable(title, this, url, 4));
        }
    }
}
