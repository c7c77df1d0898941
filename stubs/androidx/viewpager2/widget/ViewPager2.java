// Stand-in for androidx.viewpager2.widget.ViewPager2: shows one page of a FragmentStateAdapter at a time, each page's fragment created when it is first shown.
package androidx.viewpager2.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Every page shown once keeps its container and fragment and is only hidden with GONE, whereas the
 * library's RecyclerView detaches and recycles pages away from the current one.
 */
public class ViewPager2 extends FrameLayout {
    private final Map<Long, FrameLayout> pageContainers = new HashMap<>();
    private FragmentStateAdapter adapter;
    private int currentItem;
    private boolean userInputEnabled = true;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentStateAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.onDetachedFromViewPager();
        }
        for (FrameLayout container : pageContainers.values()) {
            removeView(container);
        }
        pageContainers.clear();
        this.adapter = adapter;
        if (adapter == null) {
            return;
        }
        adapter.onAttachedToViewPager();
        int count = adapter.getItemCount();
        if (count == 0) {
            currentItem = 0;
            return;
        }
        currentItem = Math.max(0, Math.min(currentItem, count - 1));
        showPage();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /** Shows the page at once; there is no scroll animation to smooth. */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null) {
            currentItem = Math.max(item, 0);
            return;
        }
        int count = adapter.getItemCount();
        if (count <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        if (item == currentItem && pageContainers.containsKey(adapter.getItemId(item))) {
            return;
        }
        currentItem = item;
        showPage();
    }

    /** Whether a swipe may change the page; this stand-in changes pages only through setCurrentItem. */
    public void setUserInputEnabled(boolean enabled) {
        userInputEnabled = enabled;
    }

    private FrameLayout containerFor(long itemId) {
        FrameLayout container = pageContainers.get(itemId);
        if (container == null) {
            container = new FrameLayout(getContext());
            container.setId(View.generateViewId());
            container.setSaveEnabled(false);
            addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            pageContainers.put(itemId, container);
        }
        return container;
    }

    private void showPage() {
        long currentId = adapter.getItemId(currentItem);
        adapter.placeFragment(currentItem, containerFor(currentId));
        for (Map.Entry<Long, FrameLayout> entry : pageContainers.entrySet()) {
            entry.getValue().setVisibility(entry.getKey() == currentId ? View.VISIBLE : View.GONE);
        }
        adapter.setPrimaryItem(currentItem);
    }
}
