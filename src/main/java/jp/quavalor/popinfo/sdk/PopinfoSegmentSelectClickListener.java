/*
 * Routes a view click to one of two static handlers on PopinfoSegmentSelect, chosen by the action
 * code fixed at construction, and passes along the owner and the clicked view.
 */
package jp.quavalor.popinfo.sdk;

import android.view.View;

public final class PopinfoSegmentSelectClickListener implements View.OnClickListener {
    public final int action;
    public final PopinfoSegmentSelect owner;

    public PopinfoSegmentSelectClickListener(PopinfoSegmentSelect owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                PopinfoSegmentSelect.onFirstButtonClick(owner, v);
                break;
            // Every code except 0 lands here, so 1, 7 or -3 all reach the second handler.
            default:
                PopinfoSegmentSelect.onSecondButtonClick(owner, v);
                break;
        }
    }
}
