/*
 * Declares a list adapter that is also a SectionIndexer and mixes header rows with item rows:
 * implementers report header positions and counts, map positions within sections, replace items
 * and build header views.
 */
package app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

public interface IndexedListAdapter<T> extends ListAdapter, SectionIndexer {

    public boolean isHeaderPosition(int position);

    public int getPositionInSection(int section, int position);

    public void setItemAt(int position, T object);

    public int getHeaderCount();

    public int getHeaderIndex(int position);

    public View getHeaderView(int section, View convertView, ViewGroup parent);
}
