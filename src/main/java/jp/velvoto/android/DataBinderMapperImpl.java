/*
 * Maps an inflated lock_screen root view to a new LockScreenBindingImpl, and hands other layouts
 * to the base adapters mapper. getDataBinder checks the root's tag and gathers the layout's views
 * into an array indexed by binding slot. It then builds the binding from those slots, tags the
 * root with it, marks every field dirty and requests the first rebind. The class initializer fills
 * the lookup table before getDataBinder can run.
 */
package jp.velvoto.android;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import databinding.LockScreenBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Maps a layout resource to an internal case number; only lock_screen is registered, as case
     * 1.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray(1);
        INTERNAL_LAYOUT_ID_LOOKUP = sparseIntArray;
        sparseIntArray.put(R.layout.lock_screen, 1);
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        ArrayList arrayList = new ArrayList(1);
        // Lets the data binding framework also consult the base adapters mapper.
        arrayList.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return arrayList;
    }

    @Override
    public final ViewDataBinding getDataBinder(View view) {
        // The key is the lock_screen resource, so i is the 1 stored above whatever view is passed
        // in; 0 would mean no entry.
        int i = INTERNAL_LAYOUT_ID_LOOKUP.get(R.layout.lock_screen);
        if (i > 0) {
            Object tag = view.getTag();
            // Without a tag the view cannot be matched to a layout variant, so this throws instead
            // of returning null.
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            if (i != 1) {
                return null;
            }
            // Only the tag layout/lock_screen_0 is accepted; any other tag falls through to the
            // IllegalArgumentException below.
            if ("layout/lock_screen_0".equals(tag)) {
                // Collect the layout's views by binding index, then attach a fresh binding to the root
                SparseIntArray viewsWithIds = LockScreenBindingImpl.VIEWS_WITH_IDS;
                // 30 slots cover the highest index read below, 29; a smaller array would make
                // those reads throw ArrayIndexOutOfBoundsException.
                Object[] bindings = new Object[30];
                ViewDataBinding.mapBindings(view, bindings, viewsWithIds, true);
                // Each cast assumes the view type at that slot in lock_screen; if a layout edit
                // changes a view's type, the cast throws ClassCastException.
                AppBarLayout appBarLayout = (AppBarLayout) bindings[12];
                ConstraintLayout constraintLayout = (ConstraintLayout) bindings[0];
                TextView textView29 = (TextView) bindings[29];
                LinearLayout linearLayout14 = (LinearLayout) bindings[14];
                EditText editText17 = (EditText) bindings[17];
                EditText editText18 = (EditText) bindings[18];
                EditText editText19 = (EditText) bindings[19];
                EditText editText20 = (EditText) bindings[20];
                TextView textView10 = (TextView) bindings[10];
                TextView textView1 = (TextView) bindings[1];
                TextView textView2 = (TextView) bindings[2];
                TextView textView3 = (TextView) bindings[3];
                TextView textView4 = (TextView) bindings[4];
                TextView textView5 = (TextView) bindings[5];
                TextView textView6 = (TextView) bindings[6];
                TextView textView7 = (TextView) bindings[7];
                TextView textView8 = (TextView) bindings[8];
                TextView textView9 = (TextView) bindings[9];
                TextView textView27 = (TextView) bindings[27];
                TextView textView11 = (TextView) bindings[11];
                TextView textView22 = (TextView) bindings[22];
                TextView textView15 = (TextView) bindings[15];
                TextView textView21 = (TextView) bindings[21];
                LinearLayout linearLayout16 = (LinearLayout) bindings[16];
                ProgressBar progressBar = (ProgressBar) bindings[28];
                Toolbar toolbar = (Toolbar) bindings[13];
                LinearLayout linearLayout23 = (LinearLayout) bindings[23];
                LinearLayout linearLayout24 = (LinearLayout) bindings[24];
                LinearLayout linearLayout25 = (LinearLayout) bindings[25];
                LinearLayout linearLayout26 = (LinearLayout) bindings[26];
                LockScreenBindingImpl binding = new LockScreenBindingImpl(view, constraintLayout, textView29,
                        editText17, editText18, editText19, editText20, textView10, textView1, textView2, textView3,
                        textView4, textView5, textView6, textView7, textView8, textView9, textView11, textView22,
                        textView15, textView21, progressBar, toolbar);
                // -1 sets every dirty bit while the views are wired up. It is replaced by DIRTY_ALL under
                // the lock before the first rebind.
                binding.dirtyFlags = -1L;
                // Clears the tags of the root and the bound text views now that they have been
                // gathered into the binding.
                binding.lockScreenLayout.setTag(null);
                binding.boundText10.setTag(null);
                binding.boundText1.setTag(null);
                binding.boundText2.setTag(null);
                binding.boundText3.setTag(null);
                binding.boundText4.setTag(null);
                binding.boundText5.setTag(null);
                binding.boundText6.setTag(null);
                binding.boundText7.setTag(null);
                binding.boundText8.setTag(null);
                binding.boundText9.setTag(null);
                binding.boundText11.setTag(null);
                // Stores the binding on the root under R.id.dataBinding so later lookups on this
                // view find it.
                view.setTag(R.id.dataBinding, binding);
                // Written under the binding's monitor so the value is visible to code that reads
                // dirtyFlags while holding the same lock.
                synchronized (binding) {
                    binding.dirtyFlags = LockScreenBindingImpl.DIRTY_ALL;
                }
                // Schedules the first evaluation of the bound values with every flag set.
                binding.requestRebind();
                return binding;
            }
            throw new IllegalArgumentException("The tag for lock_screen is invalid. Received: " + tag);
        }
        return null;
    }
}
