/*
 * Abstract base for the segment selection screen. Subclasses supply the segment through
 * getSegment, and onResume and onPause queue select appear and disappear events carrying its key
 * ID. A static change mask from the last onPause suppresses those events when the pause and resume
 * come from a configuration change. After creation, the Android 15 window settings are applied.
 */
package jp.quavalor.popinfo.sdk.baseui;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;
import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;
import jp.quavalor.popinfo.sdk.event.EventTracking;

public abstract class PopinfoBaseSegmentSelect extends PopinfoActivity {
    /**
     * Shared by all instances, so the activity recreated after a rotation still sees the nonzero
     * mask and skips its appear event.
     */
    private static int changingConfigs = 0;

    /**
     * Must return a non-null segment whenever onResume or onPause runs, since its keyId is read
     * there.
     */
    public abstract PopinfoSegmentModel.Segment getSegment();

    private void trackSegmentEvent(String eventName) {
        PopinfoSegmentModel.Segment segment = getSegment();
        // keyId is sent in its string form, for example 7 becomes "7".
        EventTracking.addEventTracking(this, eventName,
                EventTracking.buildEventParam("key_id", String.valueOf(segment.keyId)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * trigger event: onResume
     */
    @Override
    public void onResume() {
        super.onResume();

        // Trigger event.
        if (changingConfigs == 0) {
            trackSegmentEvent("_segment.select.appear");
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Nonzero only when the pause comes from a configuration change; the value is kept for the
        // next onResume.
        changingConfigs = getChangingConfigurations();
        // foreground to background event
        if (changingConfigs == 0) {
            // Trigger event.
            trackSegmentEvent("_segment.select.disappear");
        }

    }


    /**
     * Applies the Android 15 window settings once the activity has been created.
     */
    @Override public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and onStart, when the subclass layout is in place.
        optimizeWindowForApi35();
    }

    /**
     * Applies the status bar contrast and fitsSystemWindows settings on Android 15 and later.
     */
    public void optimizeWindowForApi35() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            getWindow().setStatusBarContrastEnforced(isStatusBarContrastEnforced());
            if (isFitsSystemWindows()) {
                try {
                    ViewGroup view = findViewById(android.R.id.content);
                    // With no layout set there is no child and nothing changes; a root that is not
                    // a ViewGroup is only logged.
                    if (view.getChildCount() > 0) {
                        ViewGroup rootView = (ViewGroup) view.getChildAt(0);
                        rootView.setFitsSystemWindows(true);
                    }
                } catch (Resources.NotFoundException e) {
                    PLog.e("Resources.NotFoundException : " + e.getLocalizedMessage());
                } catch (ClassCastException e) {
                    PLog.e("ClassCastException : " + e.getLocalizedMessage());
                }
            }
        }
    }

    /**
     * Optimize flag checker.
     */
    public boolean isFitsSystemWindows() {
        return PopinfoCommonUtils.isFitsSystemWindowsAll(this);
    }

    /**
     * Optimize flag checker.
     */
    public boolean isStatusBarContrastEnforced() {
        return PopinfoCommonUtils.isStatusbarContrastEnforced(this);
    }
}
