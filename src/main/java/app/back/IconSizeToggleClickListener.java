/*
 * Handles a click that switches MainActivity's page and then resets its four expandable sections.
 * It first closes every section marked open in expandedFlags. It then opens section 0 or section 1
 * when the matching shared request flag is set, and clears that request so it acts on one click
 * only. The request flags are Ref.BooleanRef objects held by whoever built the listener, so the
 * reset is visible through those same objects.
 */
package app.back;

import android.view.View;
import android.widget.LinearLayout;

import app.binding.ActivityBinding;
import app.layout.ContentBinding;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;

public final class IconSizeToggleClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final Ref.BooleanRef isChangeIconSize0;
    public final Ref.BooleanRef isChangeIconSize1;

    public IconSizeToggleClickListener(Ref.BooleanRef iconSize0, Ref.BooleanRef iconSize1, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.isChangeIconSize0 = iconSize0;
        this.isChangeIconSize1 = iconSize1;
    }

    /**
     * Needs activity.myApp and activity.binding to be set. A null myApp throws before any state
     * changes, while a null binding throws partway through, after some flags have already been
     * flipped. Example: expandedFlags {true,false,false,true} with isChangeIconSize0 true and
     * isChangeIconSize1 false ends as {true,false,false,false}. Along the way layout1 and layout4
     * scale down, layout1 scales up again, and isChangeIconSize0 becomes false.
     */
    @Override
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(mainActivity, "this$0");
        Ref.BooleanRef isChangeIconSize0 = this.isChangeIconSize0;
        Intrinsics.checkNotNullParameter(isChangeIconSize0, "$isChangeIconSize0");
        Ref.BooleanRef isChangeIconSize1 = this.isChangeIconSize1;
        Intrinsics.checkNotNullParameter(isChangeIconSize1, "$isChangeIconSize1");
        MyApp myApp = mainActivity.myApp;
        if (myApp == null) {
            Intrinsics.throwJavaNpe("lateinit property myApp has not been initialized");
            throw null;
        }
        // The page index is myApp.messageCount as it stands at click time, and the page changes
        // before any section is touched.
        mainActivity.selectPage(myApp.messageCount);
        // Collapse every expanded section first, then re-expand the ones flagged for an icon size change.
        boolean[] flags = mainActivity.expandedFlags;
        // Index i goes with layout(i+1) in each block. Only sections currently marked open get a
        // scale-down call and have their flag cleared.
        if (flags[0]) {
            flags[0] = !flags[0];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout1;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout1");
            MainActivity.animateScaleDown(linearLayout);

        }
        if (flags[1]) {
            flags[1] = !flags[1];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout2;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout2");
            MainActivity.animateScaleDown(linearLayout);

        }
        if (flags[2]) {
            flags[2] = !flags[2];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout3;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout3");
            MainActivity.animateScaleDown(linearLayout);

        }
        if (flags[3]) {
            flags[3] = !flags[3];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout4;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout4");
            MainActivity.animateScaleDown(linearLayout);

        }
        // If flags[0] was set, the block above has already cleared it, so this toggle always
        // leaves it true and acts as an open, never a close.
        if (isChangeIconSize0.element) {
            flags[0] = !flags[0];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout1;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout1");
            MainActivity.animateScaleUp(linearLayout);

            // The request is cleared only after the animation call. If binding is null, flags[0]
            // is already true but isChangeIconSize0 stays set.
            isChangeIconSize0.element = false;
        }
        if (isChangeIconSize1.element) {
            flags[1] = !flags[1];
            ActivityBinding activityBinding = mainActivity.binding;
            if (activityBinding == null) {
                Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                throw null;
            }
            ContentBinding contentBinding = activityBinding.content;
            LinearLayout linearLayout = contentBinding.layout2;
            Intrinsics.checkNotNullExpressionValue(linearLayout, "layout2");
            MainActivity.animateScaleUp(linearLayout);

            isChangeIconSize1.element = false;
        }
    }
}
