/*
 * Bundles two shared Ref.BooleanRef flags with a MainActivity, keeping the same objects passed to
 * the constructor, so later changes to either flag are seen through these fields.
 */
package app.back;

import kotlin.Function;
import kotlin.jvm.internal.Ref;
import jp.velvoto.android.MainActivity;

public final class IconSizeToggleCallback implements Function<Object> {
    public final Ref.BooleanRef isChangeIconSize0;
    public final MainActivity activity;
    public final Ref.BooleanRef isChangeIconSize1;

    public IconSizeToggleCallback(Ref.BooleanRef iconSize0, Ref.BooleanRef iconSize1, MainActivity mainActivity) {
        this.isChangeIconSize0 = iconSize0;
        this.activity = mainActivity;
        this.isChangeIconSize1 = iconSize1;
    }
}
