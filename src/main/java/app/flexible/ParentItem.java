/*
 * An item tied to an expandable parent, with a getter and a setter named setSession for that
 * parent.
 */
package app.flexible;

import androidx.recyclerview.widget.RecyclerView;

public interface ParentItem<VH extends RecyclerView.ViewHolder, T extends ExpandableFlexibleItem> extends FlexibleItem<VH>{

    T getParent();

    void setSession(T parent);
}
