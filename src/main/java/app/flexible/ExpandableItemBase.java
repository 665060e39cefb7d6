/*
 * Base for expandable items: its constructor overrides FlexibleItemBase's defaults so that items
 * start expanded and unpinned.
 */
package app.flexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class ExpandableItemBase<VH extends FlexibleViewHolder> extends FlexibleItemBase<VH> implements ExpandableFlexibleItem<VH> {
    public ExpandableItemBase() {
        setExpandedState(true);
        setPinned(false);
    }
}
