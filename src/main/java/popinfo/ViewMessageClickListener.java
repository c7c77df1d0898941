package popinfo;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import jp.quavalor.popinfo.sdk.PopinfoUiUtils;
import jp.quavalor.popinfo.sdk.baseui.PopinfoBaseMessageView;
import jp.quavalor.popinfo.sdk.exception.InvalidArgumentException;

/**
 * The message screen's "open" button: records the open in the message's event log and opens the
 * message's URL. A URL the SDK refuses (empty, without scheme or host) is logged and nothing opens.
 */
public final class ViewMessageClickListener implements View.OnClickListener {
    public static final String TAG = "ViewMessageClick";

    public final Activity activity;
    public final String url;
    public final long messageId;

    public ViewMessageClickListener(Activity activity, String url, long messageId) {
        this.activity = activity;
        this.url = url;
        this.messageId = messageId;
    }

    @Override
    public void onClick(View view) {
        PopinfoBaseMessageView.trackEventOpenUrl(activity, String.valueOf(messageId), url);
        try {
            PopinfoUiUtils.openUrl(activity, url, messageId);
        } catch (InvalidArgumentException e) {
            Log.w(TAG, "Cannot open the message URL: " + e.getMessage());
        }
    }
}
