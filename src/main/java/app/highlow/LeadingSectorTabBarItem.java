/*
 * Shows a horizontally scrolling row of sector tabs, one per entry of the us_most_active_sectors
 * string array, and keeps track of which tab is selected. The holder builds the tab views once,
 * when it is created. The item holds selectedIndex and, on each bind, marks only that tab as
 * selected and attaches click handlers. A click stores the tapped tab's index, scrolls that tab
 * toward the middle, asks the adapter to rebind this row so the selection marks update, and then
 * reports the index to the listener.
 */
package app.highlow;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.dzh.R;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.flexible.ExpandableItemBase;
import app.flexible.FlexibleItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.FlexibleViewHolder;

/**
 * A FlexibleItem representing the tab bar for selecting a sector in the US Leading tab.
 */
public class LeadingSectorTabBarItem extends ExpandableItemBase<LeadingSectorTabBarItem.LeadingSectorTabBarHolder> {

    public interface LeadingSectorTabListener {
        public void onTabSelected(int index);
    }

    public static class LeadingSectorTabBarHolder extends FlexibleViewHolder {

        /**
         * Tab views in the same order as the string array, so a tab's position in this list is the
         * index passed to the listener.
         */
        ArrayList<View> tabViews;
        HorizontalScrollView scrollView;

        public LeadingSectorTabBarHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);

            scrollView = (HorizontalScrollView) itemView.findViewById(R.id.horizontal_scroll_view_tab);

            LinearLayout containerLl = (LinearLayout) itemView.findViewById(R.id.ll_label_container);

            tabViews = Lists.newArrayList();
            String [] labels = itemView.getResources().getStringArray(R.array.us_most_active_sectors);
            LayoutInflater inflater = LayoutInflater.from(itemView.getContext());
            for (String label : labels) {
                // The tab is inflated without attaching it (false) and then added explicitly, so
                // each tab sits both in the layout and in tabViews.
                View label_view = inflater.inflate(R.layout.us_leading_sector_tab_bar_item, containerLl, false);
                ((TextView)label_view.findViewById(R.id.tv_label)).setText(label);
                containerLl.addView(label_view);
                tabViews.add(label_view);
            }
        }


        /**
         * Scrolls so the tab's centre lands at the middle of the scroll view. Left plus right is
         * twice the centre, and the viewport width is taken off before halving. For a tab spanning
         * 300 to 400 in a 200-wide view, (700 - 200) / 2 = 250, which shows 250 to 450 with the
         * tab centred at 350.
         */
        private void centerTab(View tabView) {
            int tabEdges = tabView.getLeft() + tabView.getRight();
            int parentWidth = scrollView.getWidth();
            scrollView.smoothScrollTo((tabEdges - parentWidth) / 2, 0);
        }

        public void scrollTabIntoView(final View tabView) {
            // Posted to the scroll view's message queue, so the tab position and the width are
            // read when the runnable runs rather than inside the click call.
            scrollView.post(() -> centerTab(tabView));
        }
    }

    private final LeadingSectorTabListener listener;
    private final String uuid = UUID.randomUUID().toString();
    private int selectedIndex = 0;

    public LeadingSectorTabBarItem(int selectedIndex, LeadingSectorTabListener listener) {
        super();
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @SuppressWarnings("unused")
    private void onTabClicked(LeadingSectorTabBarHolder holder, FlexibleAdapter adapter, int kPosition, View view) {

        // indexOf matches the clicked view against the holder's tab list. The field is set before
        // the rebind below so that the rebind already sees the new selection.
        selectedIndex = holder.tabViews.indexOf(view);
        holder.scrollTabIntoView(view);

        adapter.notifyItemChanged(adapter.getGlobalPositionOf(LeadingSectorTabBarItem.this));

        if (listener != null) {
            listener.onTabSelected(selectedIndex);
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.us_leading_sector_tab_bar;
    }

    @Override
    public LeadingSectorTabBarHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new LeadingSectorTabBarHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, LeadingSectorTabBarHolder holder, int position, List<java.lang.Object> payloads) {

        for (int i = 0; i < holder.tabViews.size(); i++) {
            holder.tabViews.get(i).setSelected(i == selectedIndex);

            // Listeners are set again on every bind, so each one captures the adapter and holder
            // of the current bind.
            holder.tabViews.get(i).setOnClickListener(view -> onTabClicked(holder, adapter, position, view));
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests only on the random uuid made per instance; the selection and the listener
        // play no part.
        if (obj instanceof LeadingSectorTabBarItem) {
            LeadingSectorTabBarItem item = (LeadingSectorTabBarItem) obj;
            return uuid.equals(item.uuid);
        }

        return false;
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
