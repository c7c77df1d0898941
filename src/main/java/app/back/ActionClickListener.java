package app.back;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import alert.DialogParams;

import app.account.AccountWebFragment;
import app.zenrovik.MainWebViewHotelOnlyFragment;
import app.map.MapFragment;
import app.reserve.ReserveWebFragment;
import app.ui.MainWebViewFragment;

import dialogs.AlertBuilderHelper;

import inputfield.ActionView;
import inputfield.ClearableEditor;
import inputfield.PasswordToggle;

import intrinsics.KotlinIntrinsics;

import jp.velvoto.android.LockScreen;

import app.databinding.FragmentLayoutBinding;

/**
 * アクションボタンの処理
 */
public final class ActionClickListener implements android.view.View.OnClickListener {
    public final int action;
    public final Object owner;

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
                int mode = LockScreen.MODE_NONE;
                KotlinIntrinsics.checkNotNullParameter("this$0", lockScreen);
                AlertBuilderHelper builder = new AlertBuilderHelper(lockScreen);
                DialogParams params = (DialogParams) builder.params;
                params.title = "パスワードを忘れた場合";
                params.message = "パスワードを忘れた場合はアプリを一旦削除して、再度、インストールしてください。";
                DismissClickListener dismissClickListener = new DismissClickListener();
                params.positiveText = "OK";
                params.positiveListener = dismissClickListener;
                builder.create().show();
                return;
            case 1:
                MainWebViewFragment mainWebViewFragment = (MainWebViewFragment) obj;
                KotlinIntrinsics.checkNotNullParameter("this$0", mainWebViewFragment);
                FragmentLayoutBinding fragmentLayoutBinding2 = mainWebViewFragment.binding;
                if (fragmentLayoutBinding2 != null) {
                    mainWebViewFragment.showLoading();
                    Group group = fragmentLayoutBinding2.group;
                    KotlinIntrinsics.checkNotNullExpressionValue("group", group);
                    group.setVisibility(View.GONE);
                    fragmentLayoutBinding2.textView.setText("");
                }
                WebView webView = mainWebViewFragment.webView;
                if (webView != null) {
                    webView.reload();
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedProperty("webView");
                    throw null;
                }
            case 2:
                MainWebViewHotelOnlyFragment mainWebViewHotelOnlyFragment = (MainWebViewHotelOnlyFragment) obj;
                KotlinIntrinsics.checkNotNullParameter("this$0", mainWebViewHotelOnlyFragment);
                FragmentLayoutBinding fragmentLayoutBinding3 = mainWebViewHotelOnlyFragment.binding;
                if (fragmentLayoutBinding3 != null) {
                    mainWebViewHotelOnlyFragment.showProgress();
                    Group group2 = fragmentLayoutBinding3.group;
                    KotlinIntrinsics.checkNotNullExpressionValue("group", group2);
                    group2.setVisibility(View.GONE);
                    fragmentLayoutBinding3.textView.setText("");
                }
                WebView webView2 = mainWebViewHotelOnlyFragment.webView;
                if (webView2 != null) {
                    webView2.reload();
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedProperty("webView");
                    throw null;
                }
            case 3:
                MapFragment mapFragment = (MapFragment) obj;
                KotlinIntrinsics.checkNotNullParameter("this$0", mapFragment);
                FragmentLayoutBinding fragmentLayoutBinding4 = mapFragment.binding;
                if (fragmentLayoutBinding4 != null) {
                    mapFragment.showProgress();
                    Group group3 = fragmentLayoutBinding4.group;
                    KotlinIntrinsics.checkNotNullExpressionValue("group", group3);
                    group3.setVisibility(View.GONE);
                    fragmentLayoutBinding4.textView.setText("");
                }
                WebView webView3 = mapFragment.webView;
                if (webView3 != null) {
                    webView3.reload();
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedProperty("webView");
                    throw null;
                }
            case 4:
                ReserveWebFragment reserveWebFragment = (ReserveWebFragment) obj;
                KotlinIntrinsics.checkNotNullParameter("this$0", reserveWebFragment);
                FragmentLayoutBinding fragmentLayoutBinding5 = reserveWebFragment.binding;
                if (fragmentLayoutBinding5 != null) {
                    reserveWebFragment.showProgress();
                    Group group4 = fragmentLayoutBinding5.group;
                    KotlinIntrinsics.checkNotNullExpressionValue("group", group4);
                    group4.setVisibility(View.GONE);
                    fragmentLayoutBinding5.textView.setText("");
                }
                WebView webView4 = reserveWebFragment.webView;
                if (webView4 != null) {
                    webView4.reload();
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedProperty("webView");
                    throw null;
                }
            case 5:
                AccountWebFragment accountWebFragment = (AccountWebFragment) obj;
                KotlinIntrinsics.checkNotNullParameter("this$0", accountWebFragment);
                FragmentLayoutBinding fragmentLayoutBinding6 = accountWebFragment.binding;
                if (fragmentLayoutBinding6 != null) {
                    accountWebFragment.showProgress();
                    Group group5 = fragmentLayoutBinding6.group;
                    KotlinIntrinsics.checkNotNullExpressionValue("group", group5);
                    group5.setVisibility(View.GONE);
                    fragmentLayoutBinding6.textView.setText("");
                }
                WebView webView5 = accountWebFragment.webView;
                if (webView5 != null) {
                    webView5.reload();
                    return;
                } else {
                    KotlinIntrinsics.throwUninitializedProperty("webView");
                    throw null;
                }
            case 6:
                ((com.google.android.material.datepicker.CalendarPicker) obj).handleClick();
                throw null;
            case 7:
                ClearableEditor clearableWatcher = (ClearableEditor) obj;
                EditText editText = clearableWatcher.editText;
                if (editText != null) {
                    Editable text = editText.getText();
                    if (text != null) {
                        text.clear();
                    }
                    clearableWatcher.refresh();
                    return;
                }
                return;
            case 8:
                ((ActionView) obj).performAction();
                return;
            default:
                PasswordToggle passwordToggle = (PasswordToggle) obj;
                TextView textView = passwordToggle.textView;
                if (textView != null) {
                    int selectionEnd = textView.getSelectionEnd();
                    TextView textView2 = passwordToggle.textView;
                    if (textView2 == null || !(textView2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        passwordToggle.textView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        passwordToggle.textView.setTransformationMethod(null);
                    }
                    if (selectionEnd >= 0) {
                        passwordToggle.textView.setSelection(selectionEnd);
                    }
                    passwordToggle.refresh();
                    return;
                }
                return;
        }
    }
}
