/*
 * Presents a wrapped ListAdapter with section header rows inserted among its items, for sectioned
 * or pinned-header lists. Header objects sit in a sorted map keyed by their position in the
 * combined list. A combined position is either a key of that map or maps to a wrapped position by
 * subtracting the headers before it. addHeader keeps those keys consistent as headers are
 * inserted. Each per-position method first checks isHeader, then either serves the header or
 * forwards to the wrapped adapter at the translated position. When the wrapped adapter is itself a
 * SectionListAdapter, header state, header views, unique ids and section counts are combined with
 * its own.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class HashSectionListAdapter<Y, T> extends BaseAdapter implements SectionListAdapter<T>, WrapperListAdapter {

    public final String TAG = getClass().getSimpleName();
    /**
     * Held weakly, so getContext returns null once the context has been garbage collected.
     */
    private WeakReference<Context> mContext;
    private LayoutInflater mInflater;
    private int mHeaderLayoutId;
    private ListAdapter mWrappedAdapter;
    /**
     * Keys are positions in the combined list of headers plus wrapped items; any position absent
     * from the map is a wrapped item.
     */
    private SortedMap<Integer, T> mMapSection = new TreeMap<Integer, T>();

    public HashSectionListAdapter(Context context, ListAdapter wrappedAdapter, int headerLayoutId) {
        mContext = new WeakReference<Context>(context);
        mInflater = LayoutInflater.from(context);
        mWrappedAdapter = wrappedAdapter;
        mHeaderLayoutId = headerLayoutId;
    }

    public HashSectionListAdapter(Context context, ListAdapter wrappedAdapter) {
        this(context, wrappedAdapter, R.layout.list_item_header);
    }

    @Override
    public void addHeader(int position, T header) {
        // The incoming position is a wrapped-adapter item position; anything past the end is
        // clamped so the header goes after the last item.
        position = position > mWrappedAdapter.getCount() ? mWrappedAdapter.getCount() : position;
        // Shift the position past every header that lies before it, including headers passed while shifting
        int adjustPosition = position + mMapSection.headMap(position).size();
        // Example with headers at 0 and 1 and position 1: adjust starts at 2, the range 1 to 2
        // holds header 1 so adjust becomes 3, the range 2 to 3 holds none, and the loop stops at
        // combined position 3, the slot of wrapped item 1.
        while (adjustPosition - position > 0) {
            int tempPosition = adjustPosition;
            adjustPosition += mMapSection.subMap(position, adjustPosition).size();
            position = tempPosition;
        }
        position = adjustPosition;

        // If a header already sits at the computed slot, the new header goes after it and after
        // any headers directly following it.
        while (isHeader(position)) {
            position++;
        }

        // Keys at or after the slot move up by one, highest first, so each put lands on a key
        // already vacated and no header is overwritten.
        Set<Integer> adjustSet = new TreeSet<Integer>(mMapSection.tailMap(position).keySet()).descendingSet();
        for (Integer adjustKey : adjustSet) {
            mMapSection.put(adjustKey + 1, mMapSection.remove(adjustKey));
        }

        mMapSection.put(position, header);
    }

    public void clear() {
        clearSection();
        ListAdapter wrappedAdapter = mWrappedAdapter;
        // Unwraps nested wrapper adapters to the innermost one; only an ArrayAdapter there is
        // cleared, otherwise only the headers go.
        while (wrappedAdapter instanceof WrapperListAdapter) {
            wrappedAdapter = ((WrapperListAdapter) wrappedAdapter).getWrappedAdapter();
        }

        if (wrappedAdapter instanceof ArrayAdapter<?>) {
            ArrayAdapter<?> arrayAdapter = (ArrayAdapter<?>) wrappedAdapter;
            arrayAdapter.clear();
        }

    }

    @SuppressWarnings("unchecked")
    public void addAll(Collection<? extends Y> collection) {
        ListAdapter wrappedAdapter = mWrappedAdapter;
        while (wrappedAdapter instanceof WrapperListAdapter) {
            wrappedAdapter = ((WrapperListAdapter) wrappedAdapter).getWrappedAdapter();
        }

        // Items go one by one into an innermost ArrayAdapter and are dropped otherwise; header
        // keys are not moved, so headers keep their combined positions.
        if (wrappedAdapter instanceof ArrayAdapter<?>) {
            ArrayAdapter<Y> arrayAdapter = (ArrayAdapter<Y>) wrappedAdapter;
            for (Y item : collection) {
                arrayAdapter.add(item);
            }
        }

    }

    @Override
    public void clearSection() {
        mMapSection.clear();
    }

    @Override
    public ListAdapter getAdapter(int index) {
        return mWrappedAdapter;
    }

    public Context getContext() {
        return mContext.get();
    }

    @Override
    public int getCount() {
        return mWrappedAdapter.getCount() + mMapSection.size();
    }

    @Override
    public Object getItem(int position) {
        return isHeader(position) ? mMapSection.get(position) : mWrappedAdapter.getItem(getSectionPositionForPosition(position));
    }

    @Override
    public long getItemId(int position) {
        // Ids are combined positions, so an item's id changes whenever a header is added before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows use type 0 and wrapped types are shifted up by the header type count,
        // matching getViewTypeCount.
        return isHeader(position) ? getSectionHeaderViewType(position) : getSectionHeaderViewTypeCount() + mWrappedAdapter.getItemViewType(getSectionPositionForPosition(position));
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // With no header at position 0, the rows before the first header form section 0, so
        // section indexes run one ahead of header indexes; that leading section has no header and
        // yields -1, and an index past the last header throws ArrayIndexOutOfBoundsException.
        sectionIndex = sectionIndex - (mMapSection.containsKey(0) ? 0 : 1);
        if (sectionIndex < 0) {
            return -1;
        }

        return mMapSection.keySet().toArray(new Integer[0])[sectionIndex];
    }

    @Override
    public int getSectionForPosition(int position) {
        // Counts headers before the position, adds one for a headerless leading section, and
        // subtracts one for item rows so they share their header's index. With headers at 0 and 3,
        // positions 0 to 2 give section 0 and positions 3 and 4 give section 1.
        return mMapSection.headMap(position).size() + (mMapSection.containsKey(0) ? 0 : 1) - (isHeader(position) ? 0 : 1);
    }

    @Override
    public int getSectionHeaderState(int position) {
        int sectionIndex = getSectionForPosition(position);
        // Returns 2 when the next row starts another section, else a non-zero state from the
        // wrapped adapter, else 1 if any header lies at or before the position and 0 if none does;
        // the last row goes straight to that final test.
        if (position + 1 < getCount()) {
            int nextSectionIndex = getSectionForPosition(position + 1);
            if (sectionIndex != nextSectionIndex) {
                return 2;
            }

            if (mWrappedAdapter instanceof SectionListAdapter) {
                int state = ((SectionListAdapter) mWrappedAdapter).getSectionHeaderState(getSectionPositionForPosition(position));
                if (state != 0) {
                    return state;
                }
            }
        }

        return mMapSection.headMap(position + 1).size() > 0 ? 1 : 0;
    }

    @Override
    public final View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
        // A header row of a nested section adapter wins for item rows, and its view becomes the
        // convert view for the test below.
        if (!isHeader(position) && mWrappedAdapter instanceof SectionListAdapter) {
            if (((SectionListAdapter) mWrappedAdapter).isHeader(getSectionPositionForPosition(position))) {
                convertView = ((SectionListAdapter) mWrappedAdapter).getSectionHeaderView(getSectionPositionForPosition(position), convertView, parent);
            }
        }
        // An own header row always gets getHeaderView; an item row gets it only when no nested
        // header view was produced, its state is non-zero and a header precedes it; otherwise the
        // possibly null convert view is returned.
        return isHeader(position) || (convertView == null && getSectionHeaderState(position) != 0 && !mMapSection.headMap(position + 1).isEmpty()) ? getHeaderView(position, convertView, parent) : convertView;
    }

    @Override
    public int getSectionHeaderViewType(int position) {
        return 0;
    }

    @Override
    public int getSectionHeaderViewTypeCount() {
        return 1;
    }

    @Override
    public int getSectionPositionForPosition(int position) {
        // Headers map to -1; with headers at 0 and 3, combined position 4 maps to wrapped position
        // 2.
        return isHeader(position) ? -1 : position - mMapSection.headMap(position).size();
    }

    @Override
    public Object[] getSections() {
        return mMapSection.values().toArray(new Object[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return isHeader(position) ? getSectionHeaderView(position, convertView, parent) : mWrappedAdapter.getView(getSectionPositionForPosition(position), convertView, parent);
    }

    @Override
    public int getViewTypeCount() {
        return getSectionHeaderViewTypeCount() + mWrappedAdapter.getViewTypeCount();
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return mWrappedAdapter;
    }

    @Override
    public boolean isEmpty() {
        return mWrappedAdapter.isEmpty() && mMapSection.isEmpty();
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows are never clickable.
        return isHeader(position) ? false : mWrappedAdapter.isEnabled(getSectionPositionForPosition(position));
    }

    @Override
    public boolean isHeader(int position) {
        return mMapSection.containsKey(position);
    }

    protected View getHeaderView(int position, View recycleView, ViewGroup parent) {
        View view = recycleView;
        if (view == null) {
            view = mInflater.inflate(mHeaderLayoutId, parent, false);
        }

        // Takes the nearest header at or before the position, so an item row shows its section's
        // header; lastKey throws if none precedes it, which the callers in this class rule out.
        int sectionPosition = mMapSection.headMap(position + 1).lastKey();
        try {
            // The header's toString is split on semicolons: the first part fills the title, a
            // second part fills the subtitle, further parts are ignored. A failed TextView cast is
            // only printed, leaving the view as it was.
            String[] header = mMapSection.get(sectionPosition).toString().split(";");

            TextView tv = (TextView) view.findViewById(R.id.text_view_header);
            tv.setText(header[0]);

            if (header.length > 1) {
                tv = (TextView) view.findViewById(R.id.text_view_sub_title);
                tv.setText(header[1]);
            }
        } catch (ClassCastException cce) {
            cce.printStackTrace();
        }
        // The view is made visible whether it was inflated or reused.
        view.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public int getUniqueSectionId(int position, int expectId) {
        // Returns the local section index when it matches expectId or when no nested adapter can
        // refine it; otherwise the id becomes this adapter's header count plus the nested id,
        // asked for with expectId reduced by that count.
        int sectionId = getSectionForPosition(position);
        if (sectionId == expectId) {
            return sectionId;
        }

        int subPos = getSectionPositionForPosition(position);
        if (subPos < 0 || !(mWrappedAdapter instanceof SectionListAdapter)) {
            return sectionId;
        }

        sectionId = mMapSection.size();
        sectionId += ((SectionListAdapter) mWrappedAdapter).getUniqueSectionId(subPos, expectId - sectionId);
        return sectionId;
    }

    @Override
    public int getSectionCount() {
        // Own headers plus the sections of a nested section adapter.
        int sectionCount = mMapSection.size();
        if (mWrappedAdapter instanceof SectionListAdapter) {
            sectionCount += ((SectionListAdapter) mWrappedAdapter).getSectionCount();
        }
        return sectionCount;
    }

    public void changeLayout(int layoutId) {
        // Only newly inflated header views use the new layout; recycled ones keep the layout they
        // were built from.
        mHeaderLayoutId = layoutId;
    }
}
