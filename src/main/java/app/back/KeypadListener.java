/*
 * Receives keypad button presses: one call clears input, another enters a number.
 */
package app.back;

import android.view.View;

/**
 * 暗証番号入力ボタンのリスナー
 */
public interface KeypadListener {
    void inputClear(View btn);
    void inputNumber(View btn);
}
