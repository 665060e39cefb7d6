// Stand-in for eu.davidea:flexible-adapter 5.1.0 (the served AAR is Java 21 bytecode, unreadable by this JDK 17
// build): a header item; headers are not selectable.
package eu.davidea.flexibleadapter.items;

import eu.davidea.viewholders.FlexibleViewHolder;

public abstract class AbstractHeaderItem<VH extends FlexibleViewHolder> extends AbstractFlexibleItem<VH> implements IHeader<VH> {
    public AbstractHeaderItem() {
        setSelectable(false);
    }
}
