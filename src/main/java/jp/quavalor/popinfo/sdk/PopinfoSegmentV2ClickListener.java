/*
 * Routes a view click to one of three static handlers on PopinfoSegmentV2, chosen by the action
 * code fixed at construction, and passes along the owner and the clicked view.
 */
package jp.quavalor.popinfo.sdk;

import android.view.View;

public final class PopinfoSegmentV2ClickListener implements View.OnClickListener {
    public final int action;
    public final PopinfoSegmentV2 owner;

    public PopinfoSegmentV2ClickListener(PopinfoSegmentV2 owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PopinfoSegmentV2.onFirstButtonClick(owner, v);
                break;
            case 1:
                PopinfoSegmentV2.onSecondButtonClick(owner, v);
                break;
            // Any code other than 0 or 1, such as 2, 9 or -1, falls through to the third handler.
            default:
                PopinfoSegmentV2.onThirdButtonClick(owner, v);
                break;
        }
    }
}
