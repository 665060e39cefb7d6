/*
 * Marker interface for a FlexibleItem on a FlexibleViewHolder; it adds no members.
 */
package app.flexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public interface ExpandableFlexibleItem<VH extends FlexibleViewHolder> extends FlexibleItem<VH>{

}
