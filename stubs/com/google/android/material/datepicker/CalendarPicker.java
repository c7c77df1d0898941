// Stand-in for com.google.android.material.datepicker.MaterialCalendar (readable name CalendarPicker): a click toggles between the day grid and the year list.
package com.google.android.material.datepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CalendarPicker extends FrameLayout {
    public static final int SELECTOR_DAY = 0;
    public static final int SELECTOR_YEAR = 1;

    private int selector = SELECTOR_DAY;
    private View dayFrame;
    private View yearFrame;

    public CalendarPicker(Context context) {
        super(context);
    }

    public CalendarPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelectorViews(View dayFrame, View yearFrame) {
        this.dayFrame = dayFrame;
        this.yearFrame = yearFrame;
        setSelector(selector);
    }

    public int getSelector() {
        return selector;
    }

    public void setSelector(int selector) {
        this.selector = selector;
        if (dayFrame != null) {
            dayFrame.setVisibility(selector == SELECTOR_DAY ? View.VISIBLE : View.GONE);
        }
        if (yearFrame != null) {
            yearFrame.setVisibility(selector == SELECTOR_YEAR ? View.VISIBLE : View.GONE);
        }
    }

    public void handleClick() {
        setSelector(selector == SELECTOR_YEAR ? SELECTOR_DAY : SELECTOR_YEAR);
    }
}
