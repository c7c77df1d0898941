package app.back;

import android.app.Activity;

import base.BaseFragment;

import kotlin.jvm.internal.Intrinsics;

import tasks.LoadTitledUrlRunnable;
import tasks.LoadUrlRunnable;

public abstract class BaseWebFragment extends BaseFragment {
    public void loadUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadUrlRunnable(url, 7, this));
        }
    }

    public void loadTitledUrl(String title, String url) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(url, "url");
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadTitledUrlRunnable(title, this, url, 4));
        }
    }
}
