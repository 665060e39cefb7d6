/*
 * Merges several ListAdapters into one list, treating each child adapter as a section that may
 * begin with a title row added through addHeader. Every position-based call first maps the flat
 * position to a section index and to a position inside that child, with -1 marking the title row,
 * through getSectionForPosition and getSectionPositionForPosition. Row views, items, enabled state
 * and view types are then taken from the child or built from the title map. View types put the
 * title type first and each child's types after it, in child order. Children that are themselves
 * SectionListAdapters are asked about their own headers, header states and section ids, so
 * adapters can be nested.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class CompoundListAdapter extends BaseAdapter implements SectionListAdapter<String> {

	private final String TAG = getClass().getSimpleName();

	/**
	 * Held weakly, so getContext returns null once the context has been garbage collected.
	 */
	private WeakReference<Context> mContext;
	private LayoutInflater mInflater;
    /**
     * The caller's list is kept as given, not copied; changes to it affect counts and position
     * mapping on the next call.
     */
    private List<ListAdapter> mObjects;
    private int mHeaderLayoutId;
    /**
     * Maps a section index to its title; a present key gives that section one extra row, its
     * title, before its first child item. TreeMap ordering lets getPositionForSection count
     * earlier titles with headMap.
     */
    private SortedMap<Integer, String> mMapTitle = new TreeMap<Integer, String>();
    
    public CompoundListAdapter(Context context) {
    	init(context, new ArrayList<ListAdapter>(), R.layout.list_item_header);
    }

    public CompoundListAdapter(Context context, int headerLayoutId) {
    	init(context, new ArrayList<ListAdapter>(), headerLayoutId);
    }
    
    public CompoundListAdapter(Context context, List<ListAdapter> objects) {
        init(context, objects, R.layout.list_item_header);
    }
    
    public CompoundListAdapter(Context context, List<ListAdapter> objects, int headerLayoutId) {
    	init(context, objects, headerLayoutId);
    }

    /**
     * Arrays.asList gives a fixed-size list, so clear() on an adapter built from an array throws
     * UnsupportedOperationException.
     */
    public CompoundListAdapter(Context context, ListAdapter[] objects) {
        init(context, Arrays.asList(objects), R.layout.list_item_header);
    }
    
    public CompoundListAdapter(Context context, ListAdapter[] objects, int headerLayoutId) {
        init(context, Arrays.asList(objects), headerLayoutId);
    }
    
    @Override
    public void addHeader(int position, String header) {
    	if (position >= (mObjects.size())) {
    		throw new IllegalArgumentException("position : " + position + " is more than total : " + (mObjects.size()));
    	}
    	
    	mMapTitle.put(position, header);
    }

	@Override
	public boolean areAllItemsEnabled() {
		boolean ans = false;
		
		if (mMapTitle.isEmpty()) {
			ans = true;
			for (ListAdapter adapter : mObjects) {
				ans = adapter.areAllItemsEnabled();
				if (!ans) {
					break;
				}
			}
		}
		
		return ans;
	}
	
	public void clear() {
		mObjects.clear();
		mMapTitle.clear();
	}

	@Override
	public void clearSection() {
		mMapTitle.clear();
	}

	@Override
	public ListAdapter getAdapter(int position) {
		return mObjects.get(getSectionForPosition(position));
	}


	public Context getContext() {
		return mContext.get();
	}

	@Override
	public int getCount() {
		int count = 0;
		int total = mObjects.size();
		count += mMapTitle.size();
		
		for (int i=0; i<total; i++) {
			count += mObjects.get(i).getCount();
		}
		
		return count;
	}

	@Override
	public Object getItem(int position) {
		return getItem(getSectionForPosition(position), getSectionPositionForPosition(position));
	}
	
	public Object getItem(int section, int sectionPosition) {
		// A sectionPosition of -1 means the title row, whose item is the title string itself.
		return sectionPosition == -1 ? mMapTitle.get(section) : mObjects.get(section).getItem(sectionPosition);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public final int getItemViewType(int position) {
		final int sectionPosition = getSectionPositionForPosition(position);
		final int sectionId = getSectionForPosition(position);
		if (sectionPosition >= 0) {
			int typeCount = getSectionHeaderViewTypeCount();
			for (int i=0; i<sectionId; i++) {
				typeCount += mObjects.get(i).getViewTypeCount();
			}
			
			return typeCount + mObjects.get(sectionId).getItemViewType(sectionPosition);
		} else {
			int headerType = 0;
			headerType = getSectionHeaderViewType(position);

            return headerType;
		}
	}

	@Override
	public int getPositionForSection(int section) {
		int out = -1;
		
		if (!mMapTitle.containsKey(section)) {
			return -1;
		}
		
		out = 0;

		for (int i = 0; i < section; i++) {
			out += mObjects.get(i).getCount();
		}
		
		out += mMapTitle.headMap(section).size();

		return out;
	}
	
	@Override
	public int getSectionForPosition(int position) {
		int pos = position;
		int out = 0;
		if (!mObjects.isEmpty()) {
			out = -1;
			int total = 0;

			do {
				out++;
				pos -= total;

				total = mObjects.get(out).getCount() + (mMapTitle.containsKey(out) ? 1 : 0);
			} while (pos >= total);
		}

		return out;
	}
	
	@Override
	public int getSectionHeaderState(int position) {
		final int sectionId = getSectionForPosition(position);
		
		if (position + 1 < getCount()) {
			final int sectionIdNext = getSectionForPosition(position + 1);
			if (sectionId != sectionIdNext) {
				return 2;
			} else if (mObjects.get(sectionId) instanceof SectionListAdapter) {
				final int sectionHeaderState = ((SectionListAdapter<?>) mObjects.get(sectionId)).getSectionHeaderState(getSectionPositionForPosition(position));
				if (sectionHeaderState != 0) {
					return sectionHeaderState;
				}
			}
		}
		
		return mMapTitle.containsKey(sectionId) ? 1 : 0;
	}
	
	@Override
    public final View getSectionHeaderView(int position, View convertView, ViewGroup parent) {
		// For a row that is not one of this adapter's titles, a nested adapter's own header view
		// is used when the row is one of its headers.
		if (!isHeader(position)) {
			int sectionId = getSectionForPosition(position);
			if ((mObjects.get(sectionId) instanceof SectionListAdapter) && ((SectionListAdapter<?>) mObjects.get(sectionId)).isHeader(getSectionPositionForPosition(position))) {
				convertView = ((SectionListAdapter<?>) mObjects.get(sectionId)).getSectionHeaderView(getSectionPositionForPosition(position), convertView, parent);
			}
		}

        // This adapter's title view is built for its own title rows, and for other rows when no
        // view was supplied and the header state is nonzero.
        if ((isHeader(position) || (convertView == null && getSectionHeaderState(position) != 0))) {
            return getHeaderView(position, convertView, parent);
        }
        
        return convertView;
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
		int pos = position;
		int out = -1;
		int total = 0;

		do {
			out++;
			pos -= total;

			total = mObjects.get(out).getCount() + (mMapTitle.containsKey(out) ? 1 : 0);
		} while (pos >= total);

		return pos - (mMapTitle.containsKey(out) ? 1 : 0);
	}
	
	@Override
	public String[] getSections() {
        final String[] res = new String[mObjects.size()];
        
        for (int i=0; i<res.length; i++) {
        	res[i] = mMapTitle.get(i);
        }
        
        return res;
    }
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int sectionPosition = getSectionPositionForPosition(position);

		View view = sectionPosition == -1 ? 
			getSectionHeaderView(position, convertView, parent) : 
			mObjects.get(getSectionForPosition(position)).getView(sectionPosition, convertView, parent);
		
		return view;
	}

	@Override
	public final int getViewTypeCount() {
		int count = getSectionHeaderViewTypeCount();
		
		for (ListAdapter adapter : mObjects) {
			count += adapter.getViewTypeCount();
		}
		
		return count;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isEmpty() {
		// True with no children; otherwise true only when every child is empty and no title is
		// set.
		boolean ans = true;
		
		if (!mObjects.isEmpty()) {
			for (ListAdapter adapter : mObjects) {
				if (!(ans = adapter.isEmpty())) {
					break;
				}
			}
			
			ans &= mMapTitle.isEmpty();
		}
		
		return ans;
	}


	@Override
	public boolean isEnabled(int position) {
		boolean res = false;
		
		if (isHeader(position)) {
			res = false;
		} else {
			int section = getSectionForPosition(position);
			int sectionPosition = getSectionPositionForPosition(position);
			res = mObjects.get(section).isEnabled(sectionPosition);
		}

		return res;
	}
    
    @Override
	public boolean isHeader(int position) {
		boolean isHeader = false;
		
		// A row counts as a header if it is this adapter's title row or a header row of a nested
		// SectionListAdapter.
		if (getSectionPositionForPosition(position) == -1) {
			isHeader = true;
		} else {
			int section = getSectionForPosition(position);
			if (mObjects.get(section) instanceof SectionListAdapter) {
				isHeader = ((SectionListAdapter<?>) mObjects.get(section)).isHeader(getSectionPositionForPosition(position));
			} else {
				isHeader = false;
			}
		}
		
		return isHeader;
	}
    
    
	private void init(Context context, List<ListAdapter> objects, int headerLayoutId) {
		mContext = new WeakReference<Context>(context);
		mInflater = LayoutInflater.from(context);
		mObjects = objects;
		mHeaderLayoutId = headerLayoutId;
    }
    
    protected View getHeaderView(int position, View convertView, ViewGroup parent) {
    	
    	if (convertView == null) {
            convertView = mInflater.inflate(mHeaderLayoutId, parent, false);
        }
        
		// The title is split on ';': the first part fills the header text, and a second part, if
		// present and the layout has a subtitle view, fills the subtitle.
		String[] title = mMapTitle.get(getSectionForPosition(position)).split(";");
		
    	try {
    		TextView textViewHeader = (TextView) convertView.findViewById(R.id.text_view_header);
    		TextView textViewSubTitle = null;
    		if (textViewHeader != null) {
    			textViewHeader.setText(title[0]);
    		}
    		if (title.length > 1 && (textViewSubTitle = (TextView) convertView.findViewById(R.id.text_view_sub_title)) != null) {
    			textViewSubTitle.setText(title[1]);
    		}
    	} catch (ClassCastException e) {
    	}
		// Set back to VISIBLE because the view may be a recycled convertView.
		convertView.setVisibility(View.VISIBLE);
        return convertView;
    }
    
	@Override
	public int getUniqueSectionId(int position, int expectId) {
    	int res = 0;
    	
    	res = getSectionForPosition(position);
		
		if (res != expectId) {
			int sectionPosition = getSectionPositionForPosition(position);
			if (sectionPosition > 0 && mObjects.get(res) instanceof SectionListAdapter) {
				int sectionId = res;
				res = mObjects.size();
				for (int i=0; i<sectionId; i++) {
					if (mObjects.get(i) instanceof SectionListAdapter) {
						res += ((SectionListAdapter<?>) mObjects.get(i)).getSectionCount();
					}
				}
				
				int expectSectionId = expectId - res;
				
				res += ((SectionListAdapter<?>) mObjects.get(sectionId)).getUniqueSectionId(sectionPosition, expectSectionId);
			}
		}
		
    	return res;
	}

	@Override
	public int getSectionCount() {
		int res = mObjects.size();
		
		for (ListAdapter adapter : mObjects) {
			if (adapter instanceof SectionListAdapter) {
				res += ((SectionListAdapter<?>) adapter).getSectionCount();
			}
		}
		
		return res;
	}
}
