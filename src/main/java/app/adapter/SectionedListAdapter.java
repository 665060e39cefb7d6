/*
 * Wraps a ListAdapter and inserts header rows between its items, keeping a sorted map from list
 * position to section value. Each list position is either a key in that map or an item. Header
 * rows are drawn by createView and ignore clicks. An item's wrapped-adapter position is found by
 * subtracting the headers before it, so getCount, getItem, getView and the view types all route
 * through isHeaderPosition and toAdapterPosition. setItemAt takes a wrapped-adapter position and
 * shifts later headers so that item positions stay intact. When the wrapped adapter is itself an
 * IndexedListAdapter, header counts, indexes and views are combined with its own.
 */
package app.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import androidx.core.widget.TextViewCompat;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import app.theme.ThemeResourceSets;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Adapter for appending sections elegantly. It preserves the originally
 * designated position of items within the wrapped adapter, while allowing view
 * types to differentiate headers and items.
 * 
 * Items, aka "Cells" in iOS, refer to the data entries represented by the
 * underlying adapter. Sections, aka "Headers" in iOS, refer to data entries
 * that group a range of Items. Typically, a Header will be visually denoted as
 * having a different alignment, background color, style, etc. They may also 
 * contain action buttons.
 */
public class SectionedListAdapter<Item, Section> extends BaseAdapter
		implements IndexedListAdapter<Section>, WrapperListAdapter {
	public final String TAG = this.getClass().getCanonicalName();
	private ListAdapter wrappedAdapter;
	/**
	 * Keys are positions in the combined list, not in the wrapped adapter, and each key is one
	 * header row. The TreeMap ordering is what headMap, subMap and tailMap rely on to count
	 * headers before a position.
	 */
	private SortedMap<Integer, Section> sections = new TreeMap<>();
	protected LayoutInflater inflater;
	/**
	 * Held through a WeakReference so the adapter does not keep the Context reachable; getContext
	 * returns null once it has been collected.
	 */
	private WeakReference<Context> contextRef;
	/**
	 * Layout inflated by createView for headers; setHeaderLayout changes it for headers drawn
	 * afterwards.
	 */
	protected int headerLayout;
	private boolean largeText = false;
	private boolean actionSelected = false;
	/**
	 * Which of the three filter labels, 0 to 2, starts highlighted in a filter header.
	 */
	private int selectedAction;
	/**
	 * Receives clicks from header action layouts and filter labels. The filter handlers call it
	 * directly, so set it before such a header can be tapped.
	 */
	private View.OnClickListener actionClickListener;
	
	public SectionedListAdapter(Context context, ListAdapter wrappedAdapterArg, int hLayout) {
		contextRef = new WeakReference<>(context);
		inflater = LayoutInflater.from(context);
		wrappedAdapter = wrappedAdapterArg;
		headerLayout = hLayout;
	}
	
	public SectionedListAdapter(Context context, ListAdapter wrappedAdapterArg) {
		// Defaults to the list_item_header layout.
		this(context, wrappedAdapterArg, R.layout.list_item_header);
	}
	
	// Method specified by IndexedListAdapter
	@Override
	public boolean isHeaderPosition(int position) {
		return sections.containsKey(position);
	}
	
	// Method specified by IndexedListAdapter
	@Override
	public int getPositionInSection(int position, int headerIndex) {
		// Starts from the row's section number. If that is not headerIndex and the row is an item
		// of a nested IndexedListAdapter, the request is passed down with sectionCount subtracted
		// from headerIndex, and sectionCount is added back to the answer.
		int result = getSectionForPosition(position);
		if (result != headerIndex) {
			int adapterPosition = toAdapterPosition(position);
			if (adapterPosition >= 0 && wrappedAdapter instanceof IndexedListAdapter) {
				int sectionCount = sections.size();
				result =
						sectionCount +
						((IndexedListAdapter<?>) wrappedAdapter).getPositionInSection(adapterPosition, headerIndex - sectionCount);
			}
		}
		return result;
	}
	
	// Method specified by IndexedListAdapter
	@Override
	public void setItemAt(int position, Section value) {
		// position is a wrapped-adapter position. Values past the end are clamped to the count, so
		// the header lands after all items.
		if (position > wrappedAdapter.getCount()) {
			position = wrappedAdapter.getCount();
		}
		int lastPosition = position;
		// Headers before the target push its list position forward, and headers passed over by
		// that push can push it further, so the loop repeats until the newly added stretch holds
		// no header. Example: headers {0, 2} and position 2 give 2+1 = 3; the header at 2 lies in
		// [2,3), so 4; nothing lies in [3,4), so the result is 4, giving the rows A, item0, B,
		// item1, new, item2.
		int mappedPosition = sections.headMap(position).size() + position;
		while (mappedPosition - lastPosition > 0) {
			int skipped = sections.subMap(lastPosition, mappedPosition).size();
			lastPosition = mappedPosition;
			mappedPosition = skipped + mappedPosition;
		}
		// If a header already sits at that spot, the new one goes after it, directly above the
		// item.
		while (isHeaderPosition(mappedPosition)) {
			mappedPosition++;
		}
		// Every header at or after the spot moves down one row. Keys are copied first and moved
		// from the largest down, so moving a key to key+1 never overwrites a header that has not
		// moved yet. Example: headers {0, 3} and position 1 give spot 2, header 3 moves to 4, and
		// the new header takes 2.
		TreeSet<Integer> keys = new TreeSet<>(sections.tailMap(mappedPosition).keySet());
		for (Integer key : keys.descendingSet()) {
			sections.put(key + 1, sections.remove(key));
		}
		sections.put(mappedPosition, value);
	}
	
	// Method specified by IndexedListAdapter
	@Override
	public int getHeaderIndex(int position) {
		// Returns 2 when the next row is in another section and a header lies at or before this
		// row. It returns 1 when such a header exists otherwise, and 0 when none does. For rows
		// inside one section, a nonzero answer from a nested IndexedListAdapter is returned in
		// place of 1. The last row never gets 2.
		int sectionIndex = getSectionForPosition(position);
		if (position + 1 < getCount()) {
			if (sectionIndex != getSectionForPosition(position + 1)) {
				return sections.headMap(position + 1).size() > 0 ? 2 : 0;
			} else if (wrappedAdapter instanceof IndexedListAdapter) {
				int result = ((IndexedListAdapter<?>) wrappedAdapter).getHeaderIndex(toAdapterPosition(position));
				if (result != 0) {
					return result;
				}
			}
		}
		return sections.headMap(position + 1).size() > 0 ? 1 : 0;
	}
	
	@SuppressWarnings("unchecked")
	public void addAllToAdapter(Collection<? extends Item> collection) {
		
		// Items go to the innermost adapter, found by unwrapping every WrapperListAdapter layer;
		// if that adapter is not an ArrayAdapter, nothing is added. Header keys are not moved, so
		// existing headers keep their list positions.
		ListAdapter adapter = wrappedAdapter;
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		
		if (adapter instanceof ArrayAdapter) {
			for (Item i : collection) {
				((ArrayAdapter<Item>) adapter).add(i);
			}
		}
	}
	
	@Override
	public int getCount() {
		return wrappedAdapter.getCount() + sections.size();
	}
	
	@Override
	public Object getItem(int position) {
		return isHeaderPosition(position) ? sections.get(position)
				: wrappedAdapter.getItem(toAdapterPosition(position));
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the list position, so a row's id changes whenever a header is inserted above
		// it.
		return position;
	}
	
	@Override
	public int getItemViewType(int position) {
		// Header types occupy 0 to getSectionViewTypeCount()-1 and wrapped types are shifted past
		// them, so reused views never pass between headers and items. getViewTypeCount adds the
		// two counts to match.
		return (isHeaderPosition(position)) ? getSectionItemViewType(position) : getSectionViewTypeCount() +
				wrappedAdapter.getItemViewType(toAdapterPosition(position));
	}
	
	@Override
	public int getPositionForSection(int section) {
		// Section numbers follow getSectionForPosition. When row 0 is not a header, the rows
		// before the first header form section 0 and headers count from 1, so section 0 has no
		// header row and yields -1. Example: with headers {2, 5}, section 2 maps to keys[1] = 5.
		int offset = sections.containsKey(0) ? 0 : 1;
		if (section - offset < 0) {
			return -1;
		}
		Integer[] keys = sections.keySet().toArray(new Integer[0]);
		return keys[section - offset];
	}
	
	@Override
	public int getSectionForPosition(int position) {
		// Counts the headers strictly before the row, adds one when row 0 is not a header, and
		// subtracts one for item rows, which belong to the header above them. Example: with
		// headers {0, 3}, row 3 gives 1, row 4 gives 2-1 = 1, and row 1 gives 0.
		int result = sections.headMap(position).size();
		if (!sections.containsKey(0)) {
			result++;
		}
		if (!isHeaderPosition(position)) {
			result--;
		}
		return result;
	}
	
	@Override
	public Object[] getSections() {
		return sections.values().toArray(new Object[0]);
	}
	
	/**
	 * Subclasses that draw several header styles raise this count and return matching types from
	 * getSectionItemViewType.
	 */
	public int getSectionViewTypeCount() {
		return 1;
	}
	
	public int getSectionItemViewType(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (isHeaderPosition(position)) ? getHeaderView(position, convertView, parent)
				: wrappedAdapter.getView(toAdapterPosition(position), convertView, parent);
	}
	
	@Override
	public int getViewTypeCount() {
		return getSectionViewTypeCount() + wrappedAdapter.getViewTypeCount();
	}
	
	// Method specified by WrapperListAdapter
	@Override
	public ListAdapter getWrappedAdapter() {
		return wrappedAdapter;
	}
	
	// Methods specified by IndexedListAdapter
	@Override
	public final View getHeaderView(int position, View convertView, ViewGroup parent) {
		// A row that is an item here but a header in the nested adapter first takes its header
		// view from that adapter.
		if (!isHeaderPosition(position) && wrappedAdapter instanceof IndexedListAdapter &&
				((IndexedListAdapter<?>) wrappedAdapter).isHeaderPosition(toAdapterPosition(position))) {
			convertView = ((IndexedListAdapter<?>) wrappedAdapter)
					.getHeaderView(toAdapterPosition(position), convertView, parent);
		}
		// This adapter's own header rows are always drawn by createView. Any other row is drawn by
		// createView only when no view exists yet and getHeaderIndex is nonzero; otherwise the
		// given or nested view is returned unchanged.
		return (isHeaderPosition(position) || convertView == null && getHeaderIndex(position) != 0)
				? createView(position, convertView, parent) :
				convertView;
	}
	
	@Override
	public int getHeaderCount() {
		int result = sections.size();
		if (wrappedAdapter instanceof IndexedListAdapter) {
			result += ((IndexedListAdapter<?>) wrappedAdapter).getHeaderCount();
		}
		return result;
	}
	
	@Override
	public boolean isEmpty() {
		// A list holding only headers is not reported as empty.
		return wrappedAdapter.isEmpty() && sections.isEmpty();
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Header rows do not respond to item clicks.
		return (isHeaderPosition(position)) ? false : wrappedAdapter.isEnabled(toAdapterPosition(position));
	}
	
	/**
	 * Section Management
	 */
	public void setHeaderLayout(int index) {
		headerLayout = index;
	}
	
	public void clearAll() {
		// Sections are cleared first. Items are removed only when the innermost adapter is an
		// ArrayAdapter; otherwise they stay.
		clearSections();
		ListAdapter adapter = wrappedAdapter;
		while (adapter instanceof WrapperListAdapter) {
			adapter = ((WrapperListAdapter) adapter).getWrappedAdapter();
		}
		if (adapter instanceof ArrayAdapter) {
			((ArrayAdapter<?>) adapter).clear();
		}
	}
	
	public void clearSections() {
		sections.clear();
	}
	
	public ListAdapter getWrappedAdapterAt(int index) {
		return wrappedAdapter;
	}
	
	protected Section getSectionItem(int position) {
		// Takes the nearest header at or before the row, so it also works for item rows, because
		// headMap(position + 1) includes the row itself. With no header at or before the row,
		// lastKey throws NoSuchElementException.
		int index = sections.headMap(position + 1).lastKey();
		return sections.get(index);
	}
	
	protected View createView(int position, View convertView, ViewGroup parent) {
		
		View result = convertView;
		if (result == null) {
			// Reused views are refilled below. Each optional part is set visible or hidden
			// explicitly, so a reused header does not keep fields from its previous section.
			result = inflater.inflate(headerLayout, parent, false);
		}
		Section item = getSectionItem(position);
		
		if (item instanceof String) {
			try {
				// A String section has the form fields|label|label, where fields is a ;-separated
				// list of title, subtitle, indicator text, image resource id and description.
				// Example: Title;Sub shows the title and subtitle and hides the indicator, image
				// and description.
				String[] headerParts = item.toString().split("\\|");
				String[] items = headerParts[0].split(";");
				TextView tv = result.findViewById(R.id.text_view_header);
				
				// Main title
				if (tv != null) {
					tv.setText(items[0]);
					// Titles longer than 40 characters take a dimension resource in pixels;
					// shorter ones use 14sp, or 15sp with largeText.
					if (items[0].length() > 40) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.tradable_stock_header_text_size));
					} else {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeText ? 15f : 14f);
					}
				}
				
				// Secondary title
				if (items.length > 1) {
					tv = result.findViewById(R.id.text_view_sub_title);
					if (tv != null) {
						tv.setText(items[1]);
					}
				}
				
				// Additional text indicator
				tv = result.findViewById(R.id.text_view_news_indicator);
				if (tv != null) {
					if (items.length > 2 && !TextUtils.isEmpty(items[2])) {
						tv.setText(items[2]);
						// An indicator of two or more characters uses the smaller dimension.
						if (items[2].length() > 1) {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
									.getDimensionPixelSize(R.dimen.news_indicator_header_text_size_small));
						} else {
							tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources()
									.getDimensionPixelSize(R.dimen.news_indicator_header_text_size));
						}
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
				
				// Leading image
				ImageView iv = result.findViewById(R.id.image_view_header);
				if (iv != null) {
					if (items.length > 3) {
						// The fourth field is parsed as an integer resource id.
						iv.setImageResource(Integer.parseInt(items[3]));
						iv.setVisibility(View.VISIBLE);
					} else {
						iv.setVisibility(View.GONE);
					}
				}
				
				// Secondary header
				tv = result.findViewById(R.id.text_view_header_desp);
				if (tv != null) {
					if (items.length > 4) {
						tv.setText(items[4]);
						tv.setVisibility(View.VISIBLE);
					} else {
						tv.setVisibility(View.GONE);
					}
				}
				
				/*
				 * Filter Header
				 */
				if (items[0].equalsIgnoreCase("recommend") || items[0].equalsIgnoreCase("bullish") ||
						items[0].equalsIgnoreCase("bearish") || items[0].equalsIgnoreCase("us-recommend") ||
						items[0].equalsIgnoreCase("us-bullish") || items[0].equalsIgnoreCase("us-bearish")) {
					// For these six titles the header shows three filter labels taken from
					// headerParts[1] to [3], so the string needs at least four |-separated parts.
					// selectedAction picks which label starts highlighted.
					final TextView tv1 = result.findViewById(R.id.text_view_action);
					final TextView tv2 = result.findViewById(R.id.text_view_action_2);
					final TextView tv3 = result.findViewById(R.id.text_view_action_3);
					
					// Filter title
					tv = result.findViewById(R.id.text_view_meta);
					if (tv != null) {
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeText ? 13f : 12f);
					}
					
					// First Filter
					int maxTextSize = 13;
					int minTextSize = 10;
					if (tv1 != null) {
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv1, minTextSize, largeText ? 16 : maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
						tv1.setVisibility(View.VISIBLE);
						tv1.setText(headerParts[1]);
						// Background and color are set for both states, because the view may have
						// been reused from another header.
						tv1.setBackgroundResource(selectedAction == 0 ? ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType] : 0);
						tv1.setTextColor(contextRef.get().getResources().getColor(selectedAction == 0 ?
								ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType] : ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
						tv1.setOnClickListener(new View.OnClickListener() {
							
							// Each label's handler highlights its own label, clears the other two,
							// then forwards the click. selectedAction is not changed here, so a
							// rebind restores whatever was last passed to setSelectedAction.
							@Override
							public void onClick(View v) {
								if (tv1 != null) {
									tv1.setBackgroundResource(ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType]);
									tv1.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType]));
								}
								if (tv2 != null) {
									tv2.setBackgroundResource(0);
									tv2.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								if (tv3 != null) {
									tv3.setBackgroundResource(0);
									tv3.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								actionClickListener.onClick(v);
							}
						});
					}
					// Second Filter
					if (tv2 != null) {
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv2, minTextSize, largeText ? 16 : maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
						tv2.setVisibility(View.VISIBLE);
						tv2.setText(headerParts[2]);
						tv2.setBackgroundResource(selectedAction == 1 ? ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType] : 0);
						tv2.setTextColor(contextRef.get().getResources().getColor(selectedAction == 1 ?
								((ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType])) : ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
						tv2.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (tv1 != null) {
									tv1.setBackgroundResource(0);
									tv1.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								if (tv2 != null) {
									tv2.setBackgroundResource(ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType]);
									tv2.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType]));
								}
								if (tv3 != null) {
									tv3.setBackgroundResource(0);
									tv3.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								actionClickListener.onClick(v);
							}
						});
					}
					// Third Filter
					if (tv3 != null) {
						TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(tv3, minTextSize, largeText ? 16 : maxTextSize, 1, TypedValue.COMPLEX_UNIT_SP);
						tv3.setTextSize(TypedValue.COMPLEX_UNIT_SP, largeText ? 16f : 13f);
						tv3.setVisibility(View.VISIBLE);
						tv3.setText(headerParts[3]);
						tv3.setBackgroundResource(selectedAction == 2 ? ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType] : 0);
						tv3.setTextColor(contextRef.get().getResources().getColor(selectedAction == 2 ?
								ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType] : ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
						tv3.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (tv1 != null) {
									tv1.setBackgroundResource(0);
									tv1.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								if (tv2 != null) {
									tv2.setBackgroundResource(0);
									tv2.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterTextColors[AppUtils.marketType]));
								}
								if (tv3 != null) {
									tv3.setBackgroundResource(ThemeResourceSets.newsMainPageRoundBorders[AppUtils.marketType]);
									tv3.setTextColor(contextRef.get().getResources().getColor(ThemeResourceSets.headlineFilterSelectedTextColors[AppUtils.marketType]));
								}
								actionClickListener.onClick(v);
							}
						});
					}
					result.setVisibility(View.VISIBLE);
					// Returns early, so the action-layout branches below are skipped.
					return result;
					/*
					 * end of Filter Header
					 */
				} else if (headerParts.length > 1) {
					
					// Header action
					View actionLayout = result.findViewById(R.id.layout_action);
					// A second part shows the action layout with that text; its selected state
					// follows actionSelected.
					actionLayout.setVisibility(View.VISIBLE);
					actionLayout.setSelected(actionSelected);
					actionLayout.setOnClickListener(actionClickListener);
					TextView actionView = result.findViewById(R.id.text_view_action);
					actionView.setText(headerParts[1]);
					// When the label equals the quote_trade_now string, the third part picks a
					// logo by code, so it must be present. An unlisted code gives 0, which leaves
					// no icon.
					if (headerParts[1].equals(getContext().getString(R.string.quote_trade_now))) {
						int iconId;
						switch (headerParts[2]) {
						case "BCHK":
							iconId = ThemeResourceSets.tradeWatchlistBchkLogosWithBg[AppUtils.marketType];
							break;
						case "CBHK":
							iconId = ThemeResourceSets.tradeWatchlistCbhkLogosWithBg[AppUtils.marketType];
							break;
						case "BOCM":
							iconId = ThemeResourceSets.tradeWatchlistBocmLogosWithBg[AppUtils.marketType];
							break;
						case "USSL":
							iconId = ThemeResourceSets.tradeWatchlistUsslLogosWithBg[AppUtils.marketType];
							break;
						case "KGCL":
							iconId = ThemeResourceSets.tradeWatchlistKgclLogosWithBg[AppUtils.marketType];
							break;
						default:
							iconId = 0;
							break;
						}
						actionView.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
					} else {
						// Clears any logo left on a reused view.
						actionView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
				} else {
					View actionLayout = result.findViewById(R.id.layout_action);
					if (actionLayout != null) {
						actionLayout.setVisibility(View.GONE);
					}
				}
			} catch (ClassCastException e) {
				// findViewById's result is cast to the assigned type, so a view of another class
				// raises ClassCastException here, and it is logged instead of stopping the draw.
				AppUtils.logThrowable(TAG, e);
			}
		} else if (item instanceof SpannableString[]) {
			// Array sections set the title from the first element and the subtitle from the
			// second. Other section types leave the view as it was inflated or reused.
			SpannableString[] parts = (SpannableString[]) item;
			if (parts.length > 0) {
				((TextView) result.findViewById(R.id.text_view_header)).setText(parts[0]);
			}
			if (parts.length > 1) {
				((TextView) result.findViewById(R.id.text_view_sub_title)).setText(parts[1]);
			}
		}
		result.setVisibility(View.VISIBLE);
		return result;
	}
	
	public int toAdapterPosition(int sectionPosition) {
		// Subtracts the headers before the row; header rows map to -1. Example: with headers {0,
		// 3}, row 4 maps to 4-2 = 2 and row 1 maps to 0.
		return isHeaderPosition(sectionPosition)
				? -1
				: sectionPosition - sections.headMap(sectionPosition).size();
	}
	
	public Context getContext() {
		// Null once the Context has been collected.
		return contextRef.get();
	}
	
	public boolean isActionSelected() {
		return actionSelected;
	}
	
	public void setActionSelected(boolean actionSelected) {
		this.actionSelected = actionSelected;
	}
	
	public void setSelectedAction(int mSelectedTab) {
		this.selectedAction = mSelectedTab;
	}
	
	public void setActionClickListener(View.OnClickListener actionClickListener) {
		this.actionClickListener = actionClickListener;
	}
	
	public void setLargeText(boolean largeText) {
		// Only headers drawn after this call use the new size.
		this.largeText = largeText;
	}
}
