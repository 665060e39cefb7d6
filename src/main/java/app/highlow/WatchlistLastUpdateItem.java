/*
 * Shows up to three "date time" stamps and a delay notice in a watchlist row. Callers set the date
 * and time pairs and the hide flags; each bind then hides every stamp view and refills them in
 * order, packing the visible pairs into the first free slots. reset clears all pairs and hide
 * flags but leaves the delay flag as it was.
 */
package app.highlow;

import android.view.View;
import android.widget.TextView;

import com.valletro.dzh.R;

import java.util.List;
import java.util.UUID;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import app.flexible.FlexibleItem;
import app.flexible.FlexibleItemBase;
import eu.davidea.viewholders.FlexibleViewHolder;

public class WatchlistLastUpdateItem extends FlexibleItemBase<WatchlistLastUpdateItem.WatchlistLastUpdateHolder> {

	public static class WatchlistLastUpdateHolder extends FlexibleViewHolder {
		/**
		 * These fields are private to the holder, so the item reaches them through the static
		 * getters below.
		 */
		private final TextView timestamp1;
		private final TextView timestamp2;
		private final TextView timestamp3;
		private final View delayContainer;

		public WatchlistLastUpdateHolder(View view, FlexibleAdapter adapter) {
			super(view, adapter);
			timestamp1 = (TextView) view.findViewById(R.id.text_view_timestamp_1);
			timestamp2 = (TextView) view.findViewById(R.id.text_view_timestamp_2);
			timestamp3 = (TextView) view.findViewById(R.id.text_view_timestamp_3);
			delayContainer = view.findViewById(R.id.layout_delay_container);
		}

		static View getDelayContainer(WatchlistLastUpdateHolder holder) {
			return holder.delayContainer;
		}

		static TextView getTimestamp1(WatchlistLastUpdateHolder holder) {
			return holder.timestamp1;
		}

		static TextView getTimestamp2(WatchlistLastUpdateHolder holder) {
			return holder.timestamp2;
		}

		static TextView getTimestamp3(WatchlistLastUpdateHolder holder) {
			return holder.timestamp3;
		}
	}

	private String date1;
	private String time1;
	private String date2;
	private String time2;

	private String date3;
	private String time3;

	private boolean hideTime1;
	private boolean hideTime2;
	private boolean hideTime3;

	/**
	 * False by default, so the delay container is shown until setDelayHidden(true) is called.
	 */
	private boolean delayHidden = false;

	private final String uuid = UUID.randomUUID().toString();

	public WatchlistLastUpdateItem() {
		super();
	}

	public void setDate2(String date2) {this.date2 = date2;}

	public void setTime2(String time2) {this.time2 = time2;}

	public void setDate1(String date1) {this.date1 = date1;}

	public void setTime1(String time1) {this.time1 = time1;}

	public void setDate3(String date3) {this.date3 = date3;}

	public void setTime3(String time3) {this.time3 = time3;}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof WatchlistLastUpdateItem) {
			WatchlistLastUpdateItem item = (WatchlistLastUpdateItem) obj;
			// Equality rests only on the uuid string; the dates, times and flags play no part.
			return this.getUuid().equals(item.getUuid());
		}

		return false;
	}

	@Override
	public int hashCode() {
		return uuid.hashCode();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.list_item_mix_watchlist_last_update;
	}

	@Override
	public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, WatchlistLastUpdateHolder holder, int position, List<java.lang.Object> payloads) {
		TextView [] textViews = new TextView[]{
				WatchlistLastUpdateHolder.getTimestamp1(holder),
				WatchlistLastUpdateHolder.getTimestamp2(holder),
				WatchlistLastUpdateHolder.getTimestamp3(holder)
		};

		// Hides all label
		for (int i = 0; i < 3; i++) {
			// Starting with every slot hidden means a slot this pass does not fill cannot keep
			// showing text from an earlier bind.
			textViews[i].setVisibility(View.GONE);
		}

		int idx = 0;

		// A pair shows only when both parts are non-null and its hide flag is off, and it goes
		// into the next free slot. For example, with pair 1 hidden and pairs 2 and 3 set, pair 2
		// fills timestamp1, pair 3 fills timestamp2, and timestamp3 stays hidden.
		if (date1 != null && time1 != null && !hideTime1) {
			textViews[idx].setText(String.format("%s %s", date1, time1));
			textViews[idx].setVisibility(View.VISIBLE);
			idx++;
		}

		if (date2 != null && time2 != null && !hideTime2) {
			textViews[idx].setText(String.format("%s %s", date2, time2));
			textViews[idx].setVisibility(View.VISIBLE);
			idx++;
		}

		// After at most two increments idx is 0, 1 or 2 here, so the array index stays in range;
		// no increment is needed after the last pair.
		if (date3 != null && time3 != null && !hideTime3) {
			textViews[idx].setText(String.format("%s %s", date3, time3));
			textViews[idx].setVisibility(View.VISIBLE);
		}

		// The delay container is set on every bind, independently of how many stamps are shown.
		WatchlistLastUpdateHolder.getDelayContainer(holder).setVisibility(delayHidden ? View.GONE : View.VISIBLE);
	}

	public void reset() {
		date1 = null;
		date2 = null;
		date3 = null;
		time1 = null;
		time2 = null;
		time3 = null;

		setHiddenFlags(false, false, false);
	}

	@Override
	public WatchlistLastUpdateHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
		return new WatchlistLastUpdateHolder(view, adapter);
	}

	public String getUuid() {
		return uuid;
	}

	public void setHiddenFlags(boolean hideTime1, boolean hideTime2, boolean hideTime3) {
		this.hideTime1 = hideTime1;
		this.hideTime2 = hideTime2;
		this.hideTime3 = hideTime3;
	}

	public void setDelayHidden(boolean delayHidden) {
		this.delayHidden = delayHidden;
	}
}
