package jp.quavalor.popinfo.sdk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import jp.quavalor.popinfo.sdk.baseui.PopinfoBasePopup;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

/**
 * The SDK's popup screen (layout popinfo_popup): app name, icon and the pushed text; "show"
 * records the open and opens the message, "finish" closes the popup.
 */
public class PopinfoPopup extends PopinfoBasePopup {
    @Override
    public void onInitialized(final long messageId, String text, String icon) {
        setContentView(R.layout.popinfo_popup);
        ((TextView) findViewById(R.id.app_name)).setText(PopinfoCommonUtils.getAppLabel(this));
        PopinfoUtils.setIcon(this, (ImageView) findViewById(R.id.icon), icon);
        ((TextView) findViewById(R.id.message)).setText(text);
        findViewById(R.id.show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEventPushOpen();
                PopinfoUiUtils.showMessageView(PopinfoPopup.this, messageId);
                finish();
            }
        });
        findViewById(R.id.finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
