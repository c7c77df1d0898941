package app.back;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.account.AccountWebFragment;
import app.binding.ActivityBinding;
import app.ui.MainWebViewFragment;
import app.zenrovik.MainWebViewHotelOnlyFragment;
import util.TagBuilder;
import jp.velvoto.android.LockScreen;
import jp.velvoto.android.MainActivity;
import jp.velvoto.android.MyApp;

import l0.Q_2;
import l0.S_2;
import l0.Z_2;
import l0.c0;
import l0.d0_2;
import l0.z_2;

/**
 * 戻るボタン制御
 *
 */
public final class BackCallback {
    /* 0:ロックスクリーン用 1:MainActivity用  2:その他 */
    public int kind = 0;
    /**
     * Its type must match kind: a LockScreen for 0, a MainActivity for 1, and an S_2 for any other
     * kind. Each handler casts it without checking, so a mismatch throws ClassCastException.
     */
    public Object target = null;
    public boolean enabled;
    public h4.a_2 listener;
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList<>();

    public BackCallback(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Starts enabled. Use kind 0 or 1 here, because any other kind makes onBackPressed cast the
     * target to S_2.
     */
    public BackCallback(AppCompatActivity target, int kind) {
        this(true);
        this.kind = kind;
        this.target = target;
    }

    /**
     * Starts disabled and always takes the fragment manager path as kind 2.
     */
    public BackCallback(S_2 fragmentManager) {
        this(false);
        this.kind = 2;
        this.target = fragmentManager;
    }

    /**
     * Kept empty, so it has no effect for any kind.
     */
    public final void onBackStartedEmpty() {
      // Do nothing by default
    }

    /**
     * Dispatches on kind. Kind 0 closes the lock screen as cancelled, kind 1 walks MainActivity's
     * pages, and every other kind drives the fragment manager.
     */
    public final void onBackPressed() {
        switch (this.kind) {
            case 0:
                LockScreen ls = (LockScreen)target;
                // The result is set before finish so that the caller receives RESULT_CANCELED.
                ls.setResult(Activity.RESULT_CANCELED);
                ls.finish();
                break;
            case 1:
                MainActivity ma = (MainActivity)target;
                ActivityBinding b = ma.binding;
                // A null binding, pager, web view or myApp is never skipped. i4.h_2.i is called,
                // then throw null raises a NullPointerException and back handling stops.
                if(b == null) {
                    i4.h_2.i("binding");
                    throw null;
                }
                View drawer = b.drawerLayout.findDrawerWithGravity(Gravity.START);
                // An open drawer takes priority: back only closes it and the current page stays.
                if(drawer != null ? DrawerLayout.isDrawerOpen(drawer) : false) {
                    b = ma.binding;
                    if (b == null) {
                        i4.h_2.i("binding");
                        throw null;
                    }
                    b.drawerLayout.closeDrawers();
                }else{
                    if(ma.viewPage2 == null){
                        i4.h_2.i("viewPage2");
                        throw null;
                    }
                    // Page 0 never changes page. Back only scrolls its web view to the top, and
                    // only when the fragment is an AccountWebFragment with a web view.
                    if(ma.viewPage2.getCurrentItem() == 0){
                        if(ma.viewPage2 == null){
                            i4.h_2.i("viewPage2");
                            throw null;
                        }
                        String tag = TagBuilder.build("f", ma.viewPage2.getCurrentItem());
                        z_2 fragment = ma.getSupportFragmentManager().F(tag);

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
                            i4.h_2.i("viewPage2");
                            throw null;
                        }
                        // On page 1 back reselects page 1. Indexes above 5 match no branch, so
                        // back does nothing there.
                        if(ma.viewPage2.getCurrentItem() != 1){
                            if(ma.viewPage2 == null){
                                i4.h_2.i("viewPage2");
                                throw null;
                            }
                            if(ma.viewPage2.getCurrentItem() == 2){
                                // The bound is always one more than the current page: 3 on page 2,
                                // 4 on page 3, 5 on page 4 and 6 on page 5. A null or non-positive
                                // result falls back to page 1.
                                Integer largestKey = ma.myApp.findLargestBelow(3);
                                if(largestKey == null || largestKey <= 0){
                                    ma.selectPage(1);
                                }else{
                                    ma.selectPage(largestKey);
                                }
                            }else{
                                if(ma.viewPage2 == null){
                                    i4.h_2.i("viewPage2");
                                    throw null;
                                }
                                if(ma.viewPage2.getCurrentItem() == 3){
                                    Integer largestKey = ma.myApp.findLargestBelow(4);
                                    if(largestKey == null || largestKey <= 0){
                                        ma.selectPage(1);
                                    }else{
                                        ma.selectPage(largestKey);
                                    }
                                }else{
                                    if(ma.viewPage2 == null){
                                        i4.h_2.i("viewPage2");
                                        throw null;
                                    }
                                    if(ma.viewPage2.getCurrentItem() == 4){
                                        // On page 4 this builds the tag "f4".
                                        StringBuilder sb = new StringBuilder();
                                        sb.append("f");
                                        if(ma.viewPage2 == null){
                                            i4.h_2.i("viewPage2");
                                            throw null;
                                        }
                                        sb.append(ma.viewPage2.getCurrentItem());
                                        String tag = sb.toString();
                                        z_2 fragment = ma.getSupportFragmentManager().F(tag);
                                        if(fragment instanceof MainWebViewFragment)
                                        {
                                            MainWebViewFragment mf = (MainWebViewFragment)fragment;
                                            if(mf.webView == null){
                                                i4.h_2.i("webView");
                                                throw null;
                                            }
                                            // Web history comes first. The page only changes once
                                            // the web view cannot go back.
                                            if(mf.webView.canGoBack()){
                                                WebBackForwardList l = mf.webView.copyBackForwardList();
                                                i4.h_2.d("copyBackForwardList(...)", l);
                                                int currentIndex = l.getCurrentIndex();

                                                if(mf.myApp == null){
                                                    i4.h_2.i("myApp");
                                                    throw null;
                                                }
                                                // When the current URL is in myApp.pendingItems,
                                                // back skips two history entries instead of one.
                                                // With currentIndex 0 or 1 there are not two entries
                                                // behind, so page 1 is shown instead, and only if
                                                // mf.callback is set.
                                                if(MyApp.containsUrl(String.valueOf(mf.webView.getUrl()), mf.myApp.pendingItems)){
                                                    if(currentIndex > 1){
                                                        // From currentIndex 3 this lands on entry 1.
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
                                                // A messageCount of 1, 2 or 3 selects that page
                                                // directly. Any other count, including 0, uses the
                                                // key below 5 with the usual fallback to page 1.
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
                                            i4.h_2.i("viewPage2");
                                            throw null;
                                        }
                                        // Page 5 repeats the page 4 logic for
                                        // MainWebViewHotelOnlyFragment, with the tag "f5" and the
                                        // bound 6.
                                        if(ma.viewPage2.getCurrentItem() == 5){
                                            StringBuilder sb = new StringBuilder();
                                            sb.append("f");
                                            if(ma.viewPage2 == null){
                                                i4.h_2.i("viewPage2");
                                                throw null;
                                            }
                                            sb.append(ma.viewPage2.getCurrentItem());
                                            String tag = sb.toString();
                                            z_2 fragment = ma.getSupportFragmentManager().F(tag);
                                            if(fragment instanceof MainWebViewHotelOnlyFragment)
                                            {
                                                MainWebViewHotelOnlyFragment mf = (MainWebViewHotelOnlyFragment)fragment;
                                                if(mf.webView == null){
                                                    i4.h_2.i("webView");
                                                    throw null;
                                                }
                                                if(mf.webView.canGoBack()){
                                                    WebBackForwardList l = mf.webView.copyBackForwardList();
                                                    i4.h_2.d("copyBackForwardList(...)", l);
                                                    int currentIndex = l.getCurrentIndex();

                                                    if(mf.myApp == null){
                                                        i4.h_2.i("myApp");
                                                        throw null;
                                                    }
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
                            ma.selectPage(1);
                        }
                    }
                }
                break;
            // Fragment manager path. When fm.h is set, back completes that entry instead of
            // popping the back stack.
            default:
                boolean isLoggable = Log.isLoggable("FragmentManager", 3);

                S_2 fm = (S_2)this.target;
                if(isLoggable) {
                    Log.d("FragmentManager", "handleOnBackPressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }
                fm.B(true);
                l0.a_2 backStackEntry = fm.h;
                BackCallback onBackPressedCallback = fm.i_2;
                if(backStackEntry != null) {
                    ArrayList backStackListeners = fm.m;
                    if(!backStackListeners.isEmpty()) {
                        Set fragments = new LinkedHashSet<>(S_2.H(fm.h));
                        for(Object entry : backStackListeners) {
                            A.i.u(entry);
                            Iterator iterator = fragments.iterator();
                            if(iterator.hasNext()) {
                                z_2 fragment = (z_2) iterator.next();
                                throw null;
                            }
                        }
                    }

                    // The flag A_3 is cleared on every fragment of the entry before its operations
                    // are completed.
                    for(Z_2 op : (ArrayList<Z_2>) fm.h.a) {
                        z_2 fragment = op.b;
                        if(fragment != null) {
                            fragment.A_3 = false;
                        }
                    }

                    // Every operation returned for the single entry fm.h is completed. Its list c
                    // goes to o first and then to c.
                    for(l0.m_2 operation : (HashSet<l0.m_2>) fm.f(new ArrayList<>(Collections.singletonList(fm.h)), 0, 1)) {
                        if(Log.isLoggable("FragmentManager", 3)) {
                            Log.d("FragmentManager", "SpecialEffectsController: Completing Back ");
                        }

                        ArrayList operations = operation.c;
                        operation.o(operations);
                        operation.c(operations);
                    }

                    // Only fragments whose S is still null afterwards get fm.g(fragment).k().
                    for(Z_2 op : (ArrayList<Z_2>) fm.h.a) {
                        z_2 fragment = op.b;
                        if(fragment != null && fragment.S == null) {
                            fm.g(fragment).k();
                        }
                    }

                    // fm.h is cleared only after all its operations have finished, and before j0.
                    // Later back presses therefore take the paths without a pending entry.
                    fm.h = null;
                    fm.j0();
                    if(Log.isLoggable("FragmentManager", 3)) {
                        Log.d("FragmentManager", "Op is being set to null");
                        Log.d("FragmentManager", "OnBackPressedCallback enabled=" + onBackPressedCallback.enabled + " for  FragmentManager " + fm);
                    }
                } else if(onBackPressedCallback.enabled) {
                    if(Log.isLoggable("FragmentManager", 3)) {
                        Log.d("FragmentManager", "Calling popBackStackImmediate via onBackPressed callback");
                    }

                    fm.T();
                } else {
                    if(Log.isLoggable("FragmentManager", 3)) {
                        Log.d("FragmentManager", "Calling onBackPressed via onBackPressed callback");
                    }

                    fm.g.c();
                }
        }
    }

    /**
     * Only kind 2 reacts to progress. Other kinds only pass the event to checkEvent.
     */
    public void onBackProgressed(c.b_2 backEvent) {
        switch (this.kind) {
            case 2: {
                boolean isLoggable = Log.isLoggable("FragmentManager", 2);

                S_2 fm = (S_2)this.target;
                if(isLoggable) {
                    Log.v("FragmentManager", "handleOnBackProgressed. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                // Progress is ignored while fm.h is null.
                if(fm.h != null) {
                    for(l0.m_2 operation : (HashSet<l0.m_2>) fm.f(new ArrayList<>(Collections.singletonList(fm.h)), 0, 1)) {
                        i4.h_2.e("backEvent", backEvent);
                        if(Log.isLoggable("FragmentManager", 2)) {
                            Log.v("FragmentManager", "SpecialEffectsController: Processing Progress " + backEvent.c_3);
                        }

                        ArrayList operations = operation.c;
                        // Changes from every pending item are merged and reduced by X3.f_2.H and
                        // F. Each resulting change then gets the event together with operation.a.
                        ArrayList changes = new ArrayList<>();
                        for(d0_2 pending : (ArrayList<d0_2>) operations) {
                            X3.l_2.x(changes, pending.k);
                        }

                        List distinctChanges = X3.f_2.F(X3.f_2.H(changes));
                        int size = distinctChanges.size();
                        for(int index = 0; index < size; index++) {
                            ((c0) distinctChanges.get(index)).c(backEvent, operation.a);
                        }
                    }

                    Iterator iterator = fm.m.iterator();
                    if(iterator.hasNext()) {
                        A.i.u(iterator.next());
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
     * Kinds other than 2 do nothing with the event beyond this call.
     */
    public final void checkEvent(c.b_2 b) {
        i4.h_2.e("backEvent", b);
    }

    /**
     * Kind 2 runs y and then z on the fragment manager. Other kinds only check the event.
     */
    public void onBackStarted(c.b_2 backEvent) {
        switch (this.kind) {
            case 2: {
            boolean isLoggable = Log.isLoggable("FragmentManager", 3);
            S_2 fm = (S_2)this.target;
            if(isLoggable) {
                Log.d("FragmentManager", "handleOnBackStarted. PREDICTIVE_BACK = true fragment manager " + fm);
            }

            fm.y();
            fm.z(new Q_2(fm), false);
            break;
            }
            default:
                checkStart(backEvent);
        }
    }

    /**
     * Only kind 2 does anything on cancel.
     */
    public void cancel() {
        switch (this.kind) {
            case 2:{
                boolean isLoggable = Log.isLoggable("FragmentManager", 3);
                S_2 fm = (S_2)this.target;
                if(isLoggable) {
                    Log.d("FragmentManager", "handleOnBackCancelled. PREDICTIVE_BACK = true fragment manager " + fm);
                }

                // When an entry is pending, its r is reset and E.a_2(13, fm) is appended to its p
                // list, which is created on first use. Then d(false), B(true) and G run in that
                // order.
                if(fm.h != null) {
                    fm.h.r = false;
                    E.a_2 seekCallback = new E.a_2(13, fm);
                    if(fm.h.p == null) {
                        fm.h.p = new ArrayList();
                    }

                    fm.h.p.add(seekCallback);
                    fm.h.d(false);
                    fm.B(true);
                    fm.G();
                }

                // fm.h is cleared even when it was already null. The next back press then takes a
                // path without a pending entry.
                fm.h = null;
            }
            break;
        }
    }

    public final void checkStart(c.b_2 b) {
        i4.h_2.e("backEvent", b);
    }
}
