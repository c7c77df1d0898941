package app.back;

import g0.c_2;
import i4.m_2;
import jp.velvoto.android.MainActivity;

/**
 * Holds the two icon-size holders and the activity, and declares no methods of its own.
 */
public final class IconSizeToggleCallback implements c_2 {
    public final m_2 isChangeIconSize0;
    public final MainActivity activity;
    public final m_2 isChangeIconSize1;

    public IconSizeToggleCallback(m_2 iconSize0, m_2 iconSize1, MainActivity mainActivity) {
        this.isChangeIconSize0 = iconSize0;
        this.activity = mainActivity;
        this.isChangeIconSize1 = iconSize1;
    }
}
