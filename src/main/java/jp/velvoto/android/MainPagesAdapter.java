/*
 * Supplies MainActivity's pager with its pages. The pager takes the count from
 * MainActivity.PAGE_COUNT and calls createFragment once per position it needs, and each call
 * builds a new fragment. Any page state therefore lives in the fragments the pager keeps, not in
 * this adapter.
 */
package jp.velvoto.android;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import app.account.AccountWebFragment;
import app.map.MapFragment;
import app.popinfo.PopinfoListFragment;
import app.reserve.ReserveWebFragment;
import app.ui.MainWebViewFragment;
import app.zenrovik.MainWebViewHotelOnlyFragment;

/** The six pages of MainActivity's pager, by position (page number minus one). */
public final class MainPagesAdapter extends FragmentStateAdapter {

    public MainPagesAdapter(MainActivity activity) {
        super(activity);
    }

    @Override
    public int getItemCount() {
        return MainActivity.PAGE_COUNT;
    }

    @Override
    public Fragment createFragment(int position) {
        // FragmentStateAdapter tags each fragment "f" plus its item id, which by default is the
        // position, so the message list at position 3 is "f3". Any position past 5 falls to the
        // default branch and throws.
        switch (position) {
            case 0:
                return new AccountWebFragment();
            case 1:
                return new MapFragment();
            case 2:
                return new ReserveWebFragment();
            case 3:
                return new PopinfoListFragment();
            case 4:
                return new MainWebViewFragment();
            case 5:
                return new MainWebViewHotelOnlyFragment();
            default:
                throw new IllegalArgumentException("No page at position " + position);
        }
    }
}
