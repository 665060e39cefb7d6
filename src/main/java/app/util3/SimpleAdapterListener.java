/*
 * No-op AdapterListener; a subclass can override just the callbacks it needs.
 */
package app.util3;

import android.view.View;

public class SimpleAdapterListener<T> implements AdapterListener<T> {
    @Override
    public void onItemClick(View itemView, int position, T model) {

    }

    @Override
    public void onItemChanged(int pos, T model) {

    }
}
