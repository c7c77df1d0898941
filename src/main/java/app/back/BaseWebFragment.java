package app.back;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import intrinsics.KotlinIntrinsics;

import tasks.LoadTitledUrlRunnable;
import tasks.LoadUrlRunnable;

public abstract class BaseWebFragment extends Fragment {
    public void loadUrl(String url) {
        KotlinIntrinsics.checkNotNullParameter("url", url);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadUrlRunnable(url, 7, this));
        }
    }

    public void loadTitledUrl(String title, String url) {
        KotlinIntrinsics.checkNotNullParameter("title", title);
        KotlinIntrinsics.checkNotNullParameter("url", url);
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new LoadTitledUrlRunnable(title, this, url, 4));
        }
    }
}
