/*
 * Runs one of many MainActivity actions from a single listener, chosen by the actionId fixed at
 * construction. Most ids toggle the drawer and hand an address to setPendingUrl. Several switch
 * the page with selectPage and reshape the four expandable sections so that exactly one, or none,
 * is left open. Two ids start other screens. Section state lives in MainActivity.expandedFlags,
 * also used by IconSizeToggleClickListener, where index i goes with binding.content.layout(i+1)
 * and each flag change is paired with animateScaleDown or animateScaleUp.
 */
package app.back;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import app.binding.ActivityBinding;
import app.layout.ContentBinding;
import kotlin.jvm.internal.Intrinsics;
import jp.velvoto.android.LockScreen;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.R;

// Shared click listener for the drawer and menu entries; actionId picks the action to run.
public final class NavigationClickListener implements View.OnClickListener {

    /**
     * Ids 0 to 23 have their own cases. Any other value, negative ones included, falls through to
     * default.
     */
    public final int actionId;
    public final MainActivity activity;

    public NavigationClickListener(MainActivity mainActivity, int actionId) {
        this.actionId = actionId;
        this.activity = mainActivity;
    }

    /**
     * Every case begins with checkNotNullParameter on the activity. The constructor does no such
     * check, so a listener built with a null activity fails only when clicked.
     */
    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MainActivity mainActivity = this.activity;
        switch (this.actionId) {
            // toggleDrawer runs before setPendingUrl here and in every other drawer-and-address
            // case. The address is only passed to setPendingUrl; nothing in this method loads it.
            case 0: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/season");
                return;
            }
            // Same steps as case 0 with a different address.
            case 1: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/spot");
                return;
            }
            case 2: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/column");
                return;
            }
            case 3: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/campaign");
                return;
            }
            // Shows page 2 with only section 1 (layout2) open and leaves the drawer alone. Case 13
            // selects the same page but toggles the drawer and keeps the sections as they are.
            case 4: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // selectPage is called before any section changes, so a null binding throws only
                // after the page switch has been requested.
                mainActivity.selectPage(2);
                boolean[] flags = mainActivity.expandedFlags;
                // Example: {true,true,false,true} ends as {false,true,false,false}. layout1 and
                // layout4 scale down, while layout2, already open, gets no second scale-up.
                if (flags[0]) {
                    flags[0] = !flags[0];
                    ActivityBinding activityBinding = mainActivity.binding;
                    // binding must be set before any section is touched. If it is null,
                    // Intrinsics.throwJavaNpe raises a NullPointerException.
                    // flags[0] was already flipped one line earlier and stays flipped.
                    if (activityBinding == null) {
                        Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                        throw null;
                    }
                    ContentBinding contentBinding = activityBinding.content;
                    LinearLayout linearLayout = contentBinding.layout1;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "layout1");
                    MainActivity.animateScaleDown(linearLayout);

                }
                // The test is inverted for the target section. It is flipped and scaled up only
                // when closed, so repeated taps never close it.
                if (!flags[1]) {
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

                }
                // Section 2 is closed the same way as section 0 when it is open.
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
                // An early return when section 3 is already closed, which has the same effect as
                // the if-blocks above it.
                if (!flags[3]) {
                    return;
                }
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

                return;
            }
            // Same drawer-then-address steps as case 0.
            case 5: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/pickup");
                return;
            }
            // Opens LockScreen through lockScreenLauncher and leaves the drawer and sections
            // alone. The mode extra is 0 when setting_passcode is true and 1 when it is false or
            // missing.
            case 6: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intent intent = new Intent(mainActivity, LockScreen.class);
                // The Intent is built first, but a null myPrefs throws here, before anything is
                // launched.
                SharedPreferences sharedPreferences = mainActivity.myPrefs;
                if (sharedPreferences == null) {
                    Intrinsics.throwJavaNpe("lateinit property myPrefs has not been initialized");
                    throw null;
                }
                if (sharedPreferences.getBoolean("setting_passcode", false)) {
                    intent.putExtra("mode", 0);
                } else {
                    intent.putExtra("mode", 1);
                }
                // Any result goes to the callback registered for lockScreenLauncher, not to this
                // listener.
                mainActivity.lockScreenLauncher.launch(intent);
                return;
            }
            // Case 7 opens the system settings of the app's notifications. The package name is
            // sent under both "app_package" and android.provider.extra.APP_PACKAGE, and the uid
            // under "app_uid".
            case 7: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                Intent intent = new Intent();
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("app_package", mainActivity.getPackageName());
                // getApplicationInfo().uid is this app's Linux user id.
                intent.putExtra("app_uid", mainActivity.getApplicationInfo().uid);
                intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
                // startActivity throws ActivityNotFoundException if no activity on the device
                // handles this action, and this case does not catch it.
                mainActivity.startActivity(intent);
                return;
            }
            // Same drawer-then-address steps as case 0.
            case 8: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/android-privacy-policy");
                return;
            }
            // Shows page 3 with only section 2 (layout3) open. Sections 0, 1 and 3 are closed if
            // set, and section 2 is opened only if it was closed.
            case 9: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.selectPage(3);
                boolean[] flags = mainActivity.expandedFlags;
                // Example: {false,false,false,false} ends as {false,false,true,false}, with one
                // scale-up of layout3 and no scale-down calls.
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
                if (!flags[2]) {
                    flags[2] = !flags[2];
                    ActivityBinding activityBinding = mainActivity.binding;
                    if (activityBinding == null) {
                        Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                        throw null;
                    }
                    ContentBinding contentBinding = activityBinding.content;
                    LinearLayout linearLayout = contentBinding.layout3;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "layout3");
                    MainActivity.animateScaleUp(linearLayout);

                }
                if (!flags[3]) {
                    return;
                }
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

                return;
            }
            // Sets the toolbar title from settings_header_1, then shows page 4 with only section 3
            // (layout4) open. Here the last block opens rather than closes, because section 3 is
            // the target.
            case 10: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                // The string is checked for null before it reaches setToolbarTitle, and the title
                // is set before selectPage(4) runs.
                String title = mainActivity.getString(R.string.settings_header_1);
                Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
                mainActivity.setToolbarTitle(title);
                mainActivity.selectPage(4);
                boolean[] flags = mainActivity.expandedFlags;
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
                // Example: {true,false,false,true} scales layout1 down and leaves layout4 alone,
                // ending as {false,false,false,true}. Both exits of this block return the same
                // way.
                if (!flags[3]) {
                    flags[3] = !flags[3];
                    ActivityBinding activityBinding = mainActivity.binding;
                    if (activityBinding == null) {
                        Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                        throw null;
                    }
                    ContentBinding contentBinding = activityBinding.content;
                    LinearLayout linearLayout = contentBinding.layout4;
                    Intrinsics.checkNotNullExpressionValue(linearLayout, "layout4");
                    MainActivity.animateScaleUp(linearLayout);

                    return;
                }
                return;
            }
            // Toggles the drawer and closes all four sections without changing the page, so
            // expandedFlags ends all false. Sections that were already closed get no animation.
            case 11: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                // Example: {false,true,true,false} scales layout2 and layout3 down and ends as
                // {false,false,false,false}.
                boolean[] flags = mainActivity.expandedFlags;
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
                if (!flags[3]) {
                    return;
                }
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

                return;
            }
            // Only toggles the drawer. The page and expandedFlags are untouched.
            case 12: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                return;
            }
            // toggleDrawer runs before selectPage(2), and the sections keep their current state,
            // unlike case 4.
            case 13: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.selectPage(2);
                return;
            }
            // Cases 14 to 16 and 19 to 23 repeat the drawer-then-address steps of case 0, each
            // with its own address.
            case 14: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-hotelareas");
                return;
            }
            case 15: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-routes");
                return;
            }
            case 16: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-spots");
                return;
            }
            // Shows page 1 with only section 0 (layout1) open and leaves the drawer alone. Case 18
            // has an identical body, so both ids give the same result, and editing one does not
            // change the other.
            case 17: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.selectPage(1);
                boolean[] flags = mainActivity.expandedFlags;
                // Opening comes first because section 0 is the target, and the other sections are
                // closed afterwards. Example: {false,false,true,false} ends as
                // {true,false,false,false}, with layout1 scaling up and layout3 scaling down.
                if (!flags[0]) {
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
                if (!flags[3]) {
                    return;
                }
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

                return;
            }
            // Same steps as case 17: page 1, section 0 opened if closed, and sections 1 to 3
            // closed if open.
            case 18: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.selectPage(1);
                boolean[] flags = mainActivity.expandedFlags;
                if (!flags[0]) {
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
                if (!flags[3]) {
                    return;
                }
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

                return;
            }
            case 19: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-roads");
                return;
            }
            case 20: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-coupons");
                return;
            }
            case 21: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/prefectures/via-reservations");
                return;
            }
            case 22: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/themes");
                return;
            }
            case 23: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/hotel-groups");
                return;
            }
            // Reached for any actionId outside 0 to 23, so an unlisted id still toggles the drawer
            // and stores this address instead of failing.
            default: {
                Intrinsics.checkNotNullParameter(mainActivity, "this$0");
                mainActivity.toggleDrawer();
                mainActivity.setPendingUrl("https://hotel-guide.example/articles/recommended");
                return;
            }
        }
    }
}
