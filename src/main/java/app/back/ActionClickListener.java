/*
 * One click listener class serves many unrelated views: the integer action chosen at construction
 * selects a branch, and the stored owner is cast to the type that branch expects. Action 0 pops up
 * a forgotten-password notice over a lock screen. Actions 1 to 5 run one retry sequence on five
 * different web fragments: show the loading indicator, hide the error group, blank the message
 * text, then reload the WebView. The remaining actions drive a Material calendar and text-field
 * end icons. A mismatched action and owner pair is not caught at construction and fails with
 * ClassCastException on the first click.
 */
package app.back;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.datepicker.MaterialCalendar;
import com.google.android.material.textfield.ClearTextEndIconDelegate;
import com.google.android.material.textfield.DropdownMenuEndIconDelegate;
import com.google.android.material.textfield.PasswordToggleEndIconDelegate;

import app.account.AccountWebFragment;
import app.zenrovik.MainWebViewHotelOnlyFragment;
import app.map.MapFragment;
import app.reserve.ReserveWebFragment;
import app.ui.MainWebViewFragment;

import kotlin.jvm.internal.Intrinsics;

import jp.velvoto.android.LockScreen;

import app.databinding.FragmentLayoutBinding;

/**
 * アクションボタンの処理
 */
public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Selects the branch in onClick. Values 0 to 8 have their own cases, and every other value,
     * for example 9 or -1, falls through to the password-visibility toggle.
     */
    public final int action;
    /**
     * Object acted on when the view is clicked. Its runtime type must be the one the action
     * expects, such as a MapFragment for action 3.
     */
    public final Object owner;

    /**
     * Nothing is checked here, so a wrong pairing only shows up when the view is clicked.
     */
    public ActionClickListener(int action, Object owner) {
        this.action = action;
        this.owner = owner;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Object obj = this.owner;
        switch (action) {
            case 0:
                LockScreen lockScreen = (LockScreen) obj;
                Intrinsics.checkNotNullParameter(lockScreen, "this$0");
                // The LockScreen itself serves as the dialog's Context, so the dialog appears over
                // that screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(lockScreen);
                AlertController.AlertParams params = builder.params;
                params.title = "パスワードを忘れた場合";
                params.message = "パスワードを忘れた場合はアプリを一旦削除して、再度、インストールしてください。";
                // The only button just closes the dialog; the notice has no other effect.
                DismissClickListener dismissClickListener = new DismissClickListener();
                params.positiveText = "OK";
                params.positiveListener = dismissClickListener;
                builder.create().show();
                return;
            case 1:
                MainWebViewFragment mainWebViewFragment = (MainWebViewFragment) obj;
                Intrinsics.checkNotNullParameter(mainWebViewFragment, "this$0");
                FragmentLayoutBinding fragmentLayoutBinding2 = mainWebViewFragment.binding;
                // When the fragment's view binding is null the on-screen reset is skipped, but the
                // reload below still runs.
                if (fragmentLayoutBinding2 != null) {
                    mainWebViewFragment.showLoading();
                    Group group = fragmentLayoutBinding2.group;
                    Intrinsics.checkNotNullExpressionValue(group, "group");
                    // The error group and message are cleared before reloading so the previous
                    // failure is not left showing under the loading indicator.
                    group.setVisibility(View.GONE);
                    fragmentLayoutBinding2.messageText.setText("");
                }
                WebView webView = mainWebViewFragment.webView;
                if (webView != null) {
                    webView.reload();
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                    throw null;
                }
            // Same retry sequence as action 1, except that this fragment type shows its indicator
            // through showProgress rather than showLoading.
            case 2:
                MainWebViewHotelOnlyFragment mainWebViewHotelOnlyFragment = (MainWebViewHotelOnlyFragment) obj;
                Intrinsics.checkNotNullParameter(mainWebViewHotelOnlyFragment, "this$0");
                FragmentLayoutBinding fragmentLayoutBinding3 = mainWebViewHotelOnlyFragment.binding;
                if (fragmentLayoutBinding3 != null) {
                    mainWebViewHotelOnlyFragment.showProgress();
                    Group group2 = fragmentLayoutBinding3.group;
                    Intrinsics.checkNotNullExpressionValue(group2, "group");
                    group2.setVisibility(View.GONE);
                    fragmentLayoutBinding3.messageText.setText("");
                }
                WebView webView2 = mainWebViewHotelOnlyFragment.webView;
                if (webView2 != null) {
                    webView2.reload();
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                    throw null;
                }
            // Actions 3, 4 and 5 repeat the action 2 sequence for MapFragment, ReserveWebFragment
            // and AccountWebFragment, so a change to the retry steps has to be made in every copy.
            case 3:
                MapFragment mapFragment = (MapFragment) obj;
                Intrinsics.checkNotNullParameter(mapFragment, "this$0");
                FragmentLayoutBinding fragmentLayoutBinding4 = mapFragment.binding;
                if (fragmentLayoutBinding4 != null) {
                    mapFragment.showProgress();
                    Group group3 = fragmentLayoutBinding4.group;
                    Intrinsics.checkNotNullExpressionValue(group3, "group");
                    group3.setVisibility(View.GONE);
                    fragmentLayoutBinding4.messageText.setText("");
                }
                WebView webView3 = mapFragment.webView;
                if (webView3 != null) {
                    webView3.reload();
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                    throw null;
                }
            case 4:
                ReserveWebFragment reserveWebFragment = (ReserveWebFragment) obj;
                Intrinsics.checkNotNullParameter(reserveWebFragment, "this$0");
                FragmentLayoutBinding fragmentLayoutBinding5 = reserveWebFragment.binding;
                if (fragmentLayoutBinding5 != null) {
                    reserveWebFragment.showProgress();
                    Group group4 = fragmentLayoutBinding5.group;
                    Intrinsics.checkNotNullExpressionValue(group4, "group");
                    group4.setVisibility(View.GONE);
                    fragmentLayoutBinding5.messageText.setText("");
                }
                WebView webView4 = reserveWebFragment.webView;
                if (webView4 != null) {
                    webView4.reload();
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                    throw null;
                }
            case 5:
                AccountWebFragment accountWebFragment = (AccountWebFragment) obj;
                Intrinsics.checkNotNullParameter(accountWebFragment, "this$0");
                FragmentLayoutBinding fragmentLayoutBinding6 = accountWebFragment.binding;
                if (fragmentLayoutBinding6 != null) {
                    accountWebFragment.showProgress();
                    Group group5 = fragmentLayoutBinding6.group;
                    Intrinsics.checkNotNullExpressionValue(group5, "group");
                    group5.setVisibility(View.GONE);
                    fragmentLayoutBinding6.messageText.setText("");
                }
                WebView webView5 = accountWebFragment.webView;
                if (webView5 != null) {
                    webView5.reload();
                    return;
                } else {
                    Intrinsics.throwJavaNpe("lateinit property webView has not been initialized");
                    throw null;
                }
            case 6:
                ((MaterialCalendar) obj).toggleVisibleSelector();
                throw null;
            case 7:
                // Clears the field in place through its Editable instead of replacing the text,
                // then refreshes the end icon so it matches the now empty field. With no attached
                // field nothing happens.
                ClearTextEndIconDelegate clearableWatcher = (ClearTextEndIconDelegate) obj;
                EditText editText = clearableWatcher.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearableWatcher.refreshIconState();
                    return;
                }
                return;
            case 8:
                ((DropdownMenuEndIconDelegate) obj).showHideDropdown();
                return;
            default:
                // Every unmatched action lands here and toggles whether the attached field masks
                // its text.
                PasswordToggleEndIconDelegate passwordToggle = (PasswordToggleEndIconDelegate) obj;
                TextView textView = passwordToggle.editText;
                if (textView != null) {
                    // The cursor end is captured before the transformation changes so it can be
                    // put back afterwards.
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggle.editText;
                    // Masked text becomes visible and anything else becomes masked. For example, a
                    // field showing plain text gets PasswordTransformationMethod applied.
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggle.editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggle.editText.setTransformationMethod(null);
                    }
                    // getSelectionEnd returns -1 when the field has no selection, and then no
                    // cursor position is restored.
                    if (selectionEnd >= 0) {
                        passwordToggle.editText.setSelection(selectionEnd);
                    }
                    // Redraws the toggle icon to match the new masked or visible state.
                    passwordToggle.refreshIconState();
                    return;
                }
                return;
        }
    }
}
