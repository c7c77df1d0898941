// Stand-in for com.google.android.material.datepicker.MaterialCalendar: a click toggles between the day grid and the year list.
package com.google.android.material.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaterialCalendar extends FrameLayout {
    public static final int SELECTOR_DAY = 0;
    public static final int SELECTOR_YEAR = 1;

    private int selector = SELECTOR_DAY;

    public MaterialCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggleVisibleSelector() {
        selector = selector == SELECTOR_YEAR ? SELECTOR_DAY : SELECTOR_YEAR;
    }
}
