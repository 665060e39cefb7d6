/*
 * Combines FlexibleItem with FlexibleAdapter's IExpandable contract, redeclaring the sub-item list
 * and count, the expanded-state setter and the expandability check.
 */
package app.flexible;

import java.util.List;

import eu.davidea.flexibleadapter.items.IExpandable;
import eu.davidea.flexibleadapter.items.IFlexible;
import eu.davidea.viewholders.ExpandableViewHolder;

public interface ExpandableItem<VH extends ExpandableViewHolder, S extends IFlexible> extends FlexibleItem<VH>, IExpandable<VH, S> {
    List<S> getSubItems();

    int getSubItemCount();

    void setExpanded(boolean expanded);

    boolean isExpandable();
}
