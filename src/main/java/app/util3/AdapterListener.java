/*
 * Callbacks an adapter makes when an item is clicked or changed, each with the item's position and
 * model.
 */
package app.util3;

import android.view.View;

public interface AdapterListener<T> {
    void onItemClick(View itemView, int position, T model);
    void onItemChanged(int pos, T model);
}
