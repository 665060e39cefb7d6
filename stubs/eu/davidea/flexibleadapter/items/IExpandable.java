// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): an item whose sub-items the adapter shows right below it when expanded.
package eu.davidea.flexibleadapter.items;

import java.util.List;

import eu.davidea.viewholders.ExpandableViewHolder;

public interface IExpandable<VH extends ExpandableViewHolder, S extends IFlexible> extends IFlexible<VH> {
    void setExpanded(boolean expanded);

    List<S> getSubItems();
}
