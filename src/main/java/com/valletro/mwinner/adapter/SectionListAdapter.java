/*
 * Declares a list adapter that is also a section indexer and groups rows under section headers,
 * with one backing adapter per section. Header views have view types of their own.
 * getSectionHeaderState takes the first visible row's position and answers with one of the three
 * HEADER_ constants.
 */
package com.valletro.mwinner.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

public interface SectionListAdapter<T> extends ListAdapter, SectionIndexer {

	public static final int HEADER_GONE = 0;
	public static final int HEADER_STAY = 1;
	public static final int HEADER_RISE = 2;

	void addHeader(int sectionPosition, T header);

	void clearSection();

    boolean isHeader(int position);

    int getUniqueSectionId(int sectionIndex, int positionInSection);

    int getSectionPositionForPosition(int position);

    int getSectionCount();

    int getSectionHeaderViewTypeCount();

    int getSectionHeaderViewType(int sectionIndex);

    int getSectionHeaderState(int firstVisibleItemPosition);

    View getSectionHeaderView(int sectionIndex, View convertView, ViewGroup parent);

    ListAdapter getAdapter(int sectionIndex);

}
