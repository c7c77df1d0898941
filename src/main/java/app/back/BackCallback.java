/*
 * Handles the back gesture (start, progress, press and cancel) in one of three ways, chosen by
 * kind: it finishes a lock screen with a cancelled result, it moves through MainActivity's drawer,
 * pager pages and web views, or it drives a FragmentManager's predictive-back transition. The
 * constructors set kind and target together, and each handler casts target according to kind. For
 * the fragment-manager kind, the methods share state through fm.mTransitioningOp. onBackStarted
 * enqueues a PrepareBackStackTransitionState action. onBackProgressed feeds progress to the
 * effects of the entry while it is set. onBackPressed completes that entry and cancel rolls it
 * back, and both leave it null.
 */
package app.back;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.activity.BackEventCompat;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.BackStackChangeCancelledRunnable;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.SpecialEffectsController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import app.account.AccountWebFragment;
import app.binding.ActivityBinding;
import app.ui.MainWebViewFragment;
import app.zenrovik.MainWebViewHotelOnlyFragment;
import util.TagBuilder;
import jp.velvoto.android.LockScreen;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;

import casts.NoInstanceCast;

/**
 * 戻るボタン制御
 *
 */
public final class BackCallback {
    /* 0:ロックスクリーン用 1:MainActivity用  2:その他 */
    public int kind = 0;
    /**
     * Its type must match kind: a LockScreen for 0, a MainActivity for 1, and a FragmentManager for any other
     * kind. Each handler casts it without checking, so a mismatch throws ClassCastException.
     */
    public Object target = null;
    /**
     * For the fragment-manager kind, onBackPressed reads this flag on fm.mOnBackPressedCallback to
     * choose between popping the back stack and forwarding the press to the dispatcher.
     */
    public boolean enabled;
    public Function0 listener;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    /**
     * Sets only enabled, so kind stays 0 and target stays null until a caller assigns them.
     */
    public BackCallback(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts enabled. Use kind 0 or 1 here, because any other kind makes onBackPressed cast the
     * target to FragmentManager.
     */
    public BackCallback(AppCompatActivity target, int kind) {
        this(true);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Builds a kind-2 callback that starts disabled, unlike the activity constructor, which starts
     * enabled.
     */
    public BackCallback(FragmentManager fragmentManager) {
        this(false);
        this.kind = 2;
        this.target = fragmentManager;
    }

    public final void onBackStartedEmpty() {
      // Do nothing by default
    }

    /**
     * Chooses the action by kind: kind 0 cancels and closes the lock screen, kind 1 walks
     * MainActivity's drawer and page state, and any other kind completes the pending fragment
     * transition or pops the back stack.
     */
    public final void onBackPressed() {
        switch (this.kind) {
            case 0:
                // The result is set before finish, so the activity that started the lock screen
                // receives RESULT_CANCELED.
                LockScreen ls = (LockScreen)target;
                ls.setResult(Activity.RESULT_CANCELED);
                ls.finish();
                break;
            case 1:
                MainActivity ma = (MainActivity)target;
                ActivityBinding b = ma.binding;
                // A null binding, pager, web view or myApp is never skipped: Intrinsics.throwJavaNpe
                // raises a NullPointerException and back handling stops.
                if(b == null) {
                    Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                    throw null;
                }
                // An open start drawer takes priority: closing it uses up the press, and no page
                // change happens.
                View drawer = b.drawerLayout.findDrawerWithGravity(Gravity.START);
                if(drawer != null ? DrawerLayout.isDrawerOpen(drawer) : false) {
                    // The binding is read again and checked before closeDrawers, with the same
                    // NullPointerException when it is missing.
                    b = ma.binding;
                    if (b == null) {
                        Intrinsics.throwJavaNpe("lateinit property binding has not been initialized");
                        throw null;
                    }
                    b.drawerLayout.closeDrawers();
                }else{
                    if(ma.viewPage2 == null){
                        Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                        throw null;
                    }
                    // On page 0 the press never leaves the page. It only scrolls the account web
                    // view to the top, and only when the page's fragment is an AccountWebFragment
                    // whose web view is not null.
                    if(ma.viewPage2.getCurrentItem() == 0){
                        if(ma.viewPage2 == null){
                            Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                            throw null;
                        }
                        // Looks up the fragment of the current page by a tag built from "f" and
                        // the page index.
                        String tag = TagBuilder.build("f", ma.viewPage2.getCurrentItem());
                        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(tag);

                        if(fragment instanceof AccountWebFragment)
                        {
                            AccountWebFragment fg = (AccountWebFragment)fragment;
                            if(fg != null){
                                WebView webView = fg.webView;
                                if (webView != null) {
                                    webView.evaluateJavascript("window.scrollTo(0, 0);", null);
                                }
                            }
                        }
                    }else{
                        if(ma.viewPage2 == null){
                            Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                            throw null;
                        }
                        // When the current page is 1, control goes to the final else, which
                        // selects page 1 again.
                        if(ma.viewPage2.getCurrentItem() != 1){
                            if(ma.viewPage2 == null){
                                Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                throw null;
                            }
                            // Page 2 goes to the key that myApp.findLargestBelow(3) returns. A
                            // null, 0 or negative result falls back to page 1: for example, null
                            // selects page 1 and 2 selects page 2.
                            if(ma.viewPage2.getCurrentItem() == 2){
                                Integer largestKey = ma.myApp.findLargestBelow(3);
                                if(largestKey == null || largestKey <= 0){
                                    ma.selectPage(1);
                                }else{
                                    ma.selectPage(largestKey);
                                }
                            }else{
                                if(ma.viewPage2 == null){
                                    Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                    throw null;
                                }
                                // Page 3 follows the same rule as page 2, with bound 4 and the
                                // same fallback to page 1.
                                if(ma.viewPage2.getCurrentItem() == 3){
                                    Integer largestKey = ma.myApp.findLargestBelow(4);
                                    if(largestKey == null || largestKey <= 0){
                                        ma.selectPage(1);
                                    }else{
                                        ma.selectPage(largestKey);
                                    }
                                }else{
                                    if(ma.viewPage2 == null){
                                        Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                        throw null;
                                    }
                                    // Page 4 first tries the history of its web view and only
                                    // changes page when there is nothing to go back to.
                                    if(ma.viewPage2.getCurrentItem() == 4){
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("f");
                                        if(ma.viewPage2 == null){
                                            Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                            throw null;
                                        }
                                        // For page 4 the tag becomes "f4".
                                        sb.append(ma.viewPage2.getCurrentItem());
                                        String tag = sb.toString();
                                        Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(tag);
                                        // When no fragment is found under the tag, or it is of
                                        // another type, the press has no effect.
                                        if(fragment instanceof MainWebViewFragment)
                                        {
                                            MainWebViewFragment mf = (MainWebViewFragment)fragment;
                                            if(mf.webView == null){
                                                Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                                                throw null;
                                            }
                                            if(mf.webView.canGoBack()){
                                                WebBackForwardList l = mf.webView.copyBackForwardList();
                                                Intrinsics.checkNotNullExpressionValue(l, "copyBackForwardList(...)");
                                                // The current history index decides whether two back
                                                // steps are possible in the pending-URL case below.
                                                int currentIndex = l.getCurrentIndex();

                                                if(mf.myApp == null){
                                                    Intrinsics.throwJavaNpe("lateinit property myApp has not been initialized");
                                                    throw null;
                                                }
                                                // When the current URL is in myApp.pendingItems, the
                                                // view steps back two entries if the index is above
                                                // 1, so index 3 lands on index 1. At index 0 or 1 it
                                                // instead selects page 1 through mf.callback, cast
                                                // to MainActivity. String.valueOf turns a null URL
                                                // into the text "null" before the lookup.
                                                if(MyApp.containsUrl(String.valueOf(mf.webView.getUrl()), mf.myApp.pendingItems)){
                                                    if(currentIndex > 1){
                                                        mf.webView.goBackOrForward(-2);
                                                    }else{
                                                        if(mf.callback != null)
                                                        {
                                                            ((MainActivity) mf.callback).selectPage(1);
                                                        }
                                                    }
                                                }else{
                                                    // A URL that is not pending gets an ordinary single
                                                    // step back.
                                                    mf.webView.goBack();
                                                }
                                            }else{
                                                Integer largestKey = null;
                                                // With no web history, a messageCount of 1, 2 or 3
                                                // selects that page directly. Any other count,
                                                // including 0 or a negative one, uses
                                                // findLargestBelow(5) and falls back to page 1 when
                                                // the result is null, 0 or negative.
                                                switch(ma.myApp.messageCount){
                                                    case 1:
                                                        ma.selectPage(1);
                                                        break;
                                                    case 2:
                                                        ma.selectPage(2);
                                                        break;
                                                    case 3:
                                                        ma.selectPage(3);
                                                        break;
                                                    default:
                                                        largestKey = ma.myApp.findLargestBelow(5);
                                                        if(largestKey == null || largestKey <= 0){
                                                            ma.selectPage(1);
                                                        }else{
                                                            ma.selectPage(largestKey);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                    }else{
                                        if(ma.viewPage2 == null){
                                            Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                            throw null;
                                        }
                                        // Page 5 repeats the page 4 logic for a
                                        // MainWebViewHotelOnlyFragment under tag "f5", using bound
                                        // 6 in the default case.
                                        if(ma.viewPage2.getCurrentItem() == 5){
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("f");
                                            if(ma.viewPage2 == null){
                                                Intrinsics.throwJavaNpe("lateinit property viewPage2 has not been initialized");
                                                throw null;
                                            }
                                            sb.append(ma.viewPage2.getCurrentItem());
                                            String tag = sb.toString();
                                            Fragment fragment = ma.getSupportFragmentManager().findFragmentByTag(tag);
                                            if(fragment instanceof MainWebViewHotelOnlyFragment)
                                            {
                                                MainWebViewHotelOnlyFragment mf = (MainWebViewHotelOnlyFragment)fragment;
                                                if(mf.webView == null){
                                                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                                                    throw null;
                                                }
                                                if(mf.webView.canGoBack()){
                                                    WebBackForwardList l = mf.webView.copyBackForwardList();
                                                    Intrinsics.checkNotNullExpressionValue(l, "copyBackForwardList(...)");
                                                    int currentIndex = l.getCurrentIndex();

                                                    if(mf.myApp == null){
                                                        Intrinsics.throwJavaNpe("lateinit property myApp has not been initialized");
                                                        throw null;
                                                    }
                                                    // The same pending-URL rule as page 4: two steps
                                                    // back above index 1, otherwise page 1 through
                                                    // mf.callback.
                                                    if(MyApp.containsUrl(String.valueOf(mf.webView.getUrl()), mf.myApp.pendingItems)){
                                                        if(currentIndex > 1){
                                                            mf.webView.goBackOrForward(-2);
                                                        }else{
                                                            if(mf.callback != null)
                                                            {
                                                                ((MainActivity) mf.callback).selectPage(1);
                                                            }
                                                        }
                                                    }else{
                                                        mf.webView.goBack();
                                                    }
                                                }else{
                                                    Integer largestKey = null;
                                                    // Counts 1 to 3 select that page directly. Other
                                                    // counts use findLargestBelow(6), with page 1 as the
                                                    // fallback.
                                                    switch(ma.myApp.messageCount){
                                                        case 1:
                                                            ma.selectPage(1);
                                                            break;
                                                        case 2:
                                                            ma.selectPage(2);
                                                            break;
                                                        case 3:
                                                            ma.selectPage(3);
                                                            break;
                                                        default:
                                                            largestKey = ma.myApp.findLargestBelow(6);
                                                            if(largestKey == null || largestKey <= 0){
                                                                ma.selectPage(1);
                                                            }else{
                                                                ma.selectPage(largestKey);
                                                            }
                                                            break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }else{
                            // Reached only on page 1, so the press reselects the current page.
                            ma.selectPage(1);
                        }
                    }
                }
                break;
            // Fragment manager path. When fm.mTransitioningOp is set, back completes that entry instead of
            // popping the back stack.
            default:
                // Each log call is guarded by Log.isLoggable, so with debug logging off no message
                // strings are built.
                boolean isLoggable = Log.isLoggable("FragmentManager", Log.DEBUG);

                FragmentManager fm = (FragmentManager)this.target;
                if(isLoggable) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                // Runs queued actions, such as the PrepareBackStackTransitionState enqueued by
                // onBackStarted, before mTransitioningOp is read.
                fm.execPendingActions(true);
                BackStackRecord backStackEntry = fm.mTransitioningOp;
                // The callback is read once here. The else-if below and the final log both use
                // this reference.
                BackCallback onBackPressedCallback = fm.mOnBackPressedCallback;
                if(backStackEntry != null) {
                    ArrayList backStackListeners = fm.mBackStackChangeListeners;
                    if(!backStackListeners.isEmpty()) {
                        Set fragments = FragmentManager.fragmentsFromRecord(fm.mTransitioningOp);
                        for(Object entry : backStackListeners) {
                            NoInstanceCast.cast(entry);
                            Iterator iterator = fragments.iterator();
                            if(iterator.hasNext()) {
                                Fragment fragment = (Fragment) iterator.next();
                                throw null;
                            }
                        }
                    }

                    // The flag mTransitioning is cleared on every fragment of the entry before its operations
                    // are completed.
                    for(FragmentTransaction.Op op : fm.mTransitioningOp.mOps) {
                        Fragment fragment = op.mFragment;
                        if(fragment != null) {
                            fragment.mTransitioning = false;
                        }
                    }

                    // Every controller returned for the single entry fm.mTransitioningOp completes its
                    // pendingOperations: they go to processStart first and then to commitEffects.
                    for(SpecialEffectsController controller : fm.collectChangedControllers(new ArrayList<>(Collections.singletonList(fm.mTransitioningOp)), 0, 1)) {
                        if(Log.isLoggable("FragmentManager", Log.DEBUG)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ");
                        }

                        // The same operations list goes to processStart and then to commitEffects,
                        // so both steps see the same operations.
                        ArrayList operations = controller.pendingOperations;
                        controller.processStart(operations);
                        controller.commitEffects(operations);
                    }

                    // Only fragments whose mContainer is still null afterwards get
                    // fm.createOrGetFragmentStateManager(fragment).moveToExpectedState().
                    for(FragmentTransaction.Op op : fm.mTransitioningOp.mOps) {
                        Fragment fragment = op.mFragment;
                        if(fragment != null && fragment.mContainer == null) {
                            fm.createOrGetFragmentStateManager(fragment).moveToExpectedState();
                        }
                    }

                    // fm.mTransitioningOp is cleared only after all its operations have finished, and
                    // before updateOnBackPressedCallbackEnabled.
                    // Later back presses therefore take the paths without a pending entry.
                    fm.mTransitioningOp = null;
                    // Runs after the entry is cleared, so the enabled value logged just below is
                    // the one computed with no pending entry.
                    fm.updateOnBackPressedCallbackEnabled();
                    if(Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Op is being set to null");
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + onBackPressedCallback.enabled + " for  FragmentManager " + fm);
                    }
                } else if(onBackPressedCallback.enabled) {
                    if(Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback");
                    }

                    fm.popBackStackImmediate();
                } else {
                    if(Log.isLoggable("FragmentManager", Log.DEBUG)) {
                        Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback");
                    }

                    fm.mOnBackPressedDispatcher.onBackPressed();
                }
        }
    }

    /**
     * Kind 2 sends gesture progress to the effects of the pending fragment entry. Other kinds only
     * check that the event is not null.
     */
    public void onBackProgressed(BackEventCompat backEvent) {
        switch (this.kind) {
            case 2: {
                boolean isLoggable = Log.isLoggable("FragmentManager", Log.VERBOSE);

                FragmentManager fm = (FragmentManager)this.target;
                if(isLoggable) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                // Progress is ignored while fm.mTransitioningOp is null.
                if(fm.mTransitioningOp != null) {
                    // Controllers are collected for a one-element list holding the pending entry,
                    // with the range 0 to 1 covering just that entry.
                    for(SpecialEffectsController controller : fm.collectChangedControllers(new ArrayList<>(Collections.singletonList(fm.mTransitioningOp)), 0, 1)) {
                        // The null check on backEvent runs inside the loop, so it is reached only
                        // when at least one controller is returned.
                        Intrinsics.checkNotNullParameter(backEvent, "backEvent");
                        if(Log.isLoggable("FragmentManager", Log.VERBOSE)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.progress);
                        }

                        ArrayList operations = controller.pendingOperations;
                        // Changes from every pending item are merged and reduced by CollectionsKt.toSet
                        // and toList. Each resulting change then gets the event together with controller.container.
                        ArrayList changes = new ArrayList<>();
                        for(SpecialEffectsController.Operation pending : (ArrayList<SpecialEffectsController.Operation>) operations) {
                            CollectionsKt.addAll(changes, pending.effects);
                        }

                        // toSet removes duplicates in first-seen order, so an effect listed by two
                        // operations gets onProgress once. For example, effects [A, B, A] become
                        // [A, B].
                        List distinctChanges = CollectionsKt.toList(CollectionsKt.toSet(changes));
                        // The size is read once, and the list is indexed directly rather than
                        // iterated.
                        int size = distinctChanges.size();
                        for(int index = 0; index < size; index++) {
                            ((SpecialEffectsController.Effect) distinctChanges.get(index)).onProgress(backEvent, controller.container);
                        }
                    }

                    Iterator iterator = fm.mBackStackChangeListeners.iterator();
                    if(iterator.hasNext()) {
                        NoInstanceCast.cast(iterator.next());
                        throw null;
                    }
                }

                return;
            }
            default:
                checkEvent(backEvent);
        }
    }

    /**
     * Throws when b is null. Otherwise it does nothing.
     */
    public final void checkEvent(BackEventCompat b) {
        Intrinsics.checkNotNullParameter(b, "backEvent");
    }

    /**
     * Kind 2 runs endAnimatingAwayFragments and then enqueueAction on the fragment
     * manager. Other kinds only check the event.
     */
    public void onBackStarted(BackEventCompat backEvent) {
        switch (this.kind) {
            case 2: {
            boolean isLoggable = Log.isLoggable("FragmentManager", Log.DEBUG);
            FragmentManager fm = (FragmentManager)this.target;
            if(isLoggable) {
                Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager " + fm);
            }

            // Animations of fragments that are still going away are ended before the prepare
            // action is queued. The action is queued with false as its second argument.
            fm.endAnimatingAwayFragments();
            fm.enqueueAction(new FragmentManager.PrepareBackStackTransitionState(fm), false);
            break;
            }
            default:
                // Kinds other than 2 only check the event for null.
                checkStart(backEvent);
        }
    }

    /**
     * Only kind 2 does anything on cancel. For kinds 0 and 1 the switch has no matching case and
     * the call does nothing.
     */
    public void cancel() {
        switch (this.kind) {
            case 2:{
                boolean isLoggable = Log.isLoggable("FragmentManager", Log.DEBUG);
                FragmentManager fm = (FragmentManager)this.target;
                if(isLoggable) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                // When an entry is pending, its mCommitted is reset and
                // BackStackChangeCancelledRunnable(13, fm) is appended to its mCommitRunnables list,
                // which is created on first use. Then commitInternal(false), execPendingActions(true)
                // and forcePostponedTransactions run in that order.
                if(fm.mTransitioningOp != null) {
                    fm.mTransitioningOp.mCommitted = false;
                    BackStackChangeCancelledRunnable seekCallback = new BackStackChangeCancelledRunnable(13, fm);
                    if(fm.mTransitioningOp.mCommitRunnables == null) {
                        fm.mTransitioningOp.mCommitRunnables = new ArrayList();
                    }

                    fm.mTransitioningOp.mCommitRunnables.add(seekCallback);
                    fm.mTransitioningOp.commitInternal(false);
                    fm.execPendingActions(true);
                    fm.forcePostponedTransactions();
                }

                // fm.mTransitioningOp is cleared even when it was already null. The next back press then takes a
                // path without a pending entry.
                fm.mTransitioningOp = null;
            }
            break;
        }
    }

    /**
     * Throws when b is null. Otherwise it does nothing.
     */
    public final void checkStart(BackEventCompat b) {
        Intrinsics.checkNotNullParameter(b, "backEvent");
    }
}
