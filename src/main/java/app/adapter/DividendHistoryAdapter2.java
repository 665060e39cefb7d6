/*
 * Supplies one page per DividendHistory record to a ViewPager, inflating a fresh popup layout for
 * each page and filling its text fields from the record's string and long extras. The record's
 * stock code decides which of two label sets is shown and whether the book-close row appears. Each
 * page is the inflated view itself, so instantiateItem, isViewFromObject and destroyItem all pass
 * the same View object around. getItemPosition makes the pager rebuild every page after a data
 * change.
 */
package app.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.dzh.R;
import com.valletro.mwinner.util.StockCodes;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DividendHistoryAdapter2 extends PagerAdapter {

	/**
	 * May be null; getCount then reports zero pages, so instantiateItem is never asked for a
	 * position.
	 */
	private List<DividendHistory> dividends;
	private boolean compact;
	/**
	 * Shared by all instances; turns epoch-millisecond extras into text with the yyyy/MM/dd
	 * pattern.
	 */
	private static final DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

	public DividendHistoryAdapter2(List<DividendHistory> dividends) {
		this(dividends, false);
	}

	public DividendHistoryAdapter2(List<DividendHistory> dividends, boolean compact) {
		this.dividends = dividends;
		this.compact = compact;
	}

	@Override
	public int getCount() {
		if (dividends == null) {
			return 0;
		}
		return dividends.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view as its key, so an identity comparison is enough.
		return view == (View) object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes ViewPager drop and re-create every page on notifyDataSetChanged, so
		// replaced records are always redrawn rather than matched to old pages.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		int layoutId = R.layout.popup_content_dividend_history;
		// Inflated without attaching so the page can be added to the pager explicitly at the end,
		// after its fields are filled; the container must be a ViewPager for that cast.
		View view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);

		DividendHistory dividend = dividends.get(position);
		String stockCode = dividend.getStringExtra("code");
		// Falls back to the integer extra as text when no string code is stored; with neither
		// extra present the code becomes "0".
		if (stockCode == null) {
			stockCode = dividend.getIntExtra("code", 0) + "";
		}

		TextView view_announce_date = (TextView) view.findViewById(R.id.text_view_announce_date);
		long strAnnounceDate = dividend.getLongExtra("announced_date", 0);
		// Zero means no date was stored, so the field is blanked instead of showing the epoch; the
		// ex-date and pay-date fields below follow the same rule.
		if (strAnnounceDate != 0) {
			view_announce_date.setText(dateFormat.format(new Date(strAnnounceDate)));
		} else {
			view_announce_date.setText("");
		}

		// Codes accepted by StockCodes.isAShare reuse the event and type rows for year-end and
		// record labels and hide the book-close row, because close_period goes into the type field
		// instead.
		if (StockCodes.isAShare(stockCode)) {
			((TextView) view.findViewById(R.id.text_view_event_label)).setText(R.string.dividend_history_year_end);
			((TextView) view.findViewById(R.id.text_view_event)).setText(
					dividend.getStringExtra("event"));
			((TextView) view.findViewById(R.id.text_view_particular)).setText(
					dividend.getStringExtra("particular"));
			((TextView) view.findViewById(R.id.text_view_type_label)).setText(R.string.dividend_history_record);
			((TextView) view.findViewById(R.id.text_view_type)).setText(
					dividend.getStringExtra("close_period"));
			view.findViewById(R.id.layout_book_close_container).setVisibility(View.GONE);

			TextView viewExDate = (TextView) view.findViewById(R.id.text_view_ex_date);
			if (dividend.getLongExtra("ex_date", 0) != 0) {
				viewExDate.setText(dateFormat.format(new Date(dividend.getLongExtra("ex_date", 0))));
			} else {
				viewExDate.setText("");
			}

			TextView viewPayDate = (TextView) view.findViewById(R.id.text_view_payable);
			if (dividend.getLongExtra("pay_date", 0) != 0) {
				viewPayDate.setText(dateFormat.format(new Date(dividend.getLongExtra("pay_date", 0))));
			} else {
				viewPayDate.setText("");
			}
		} else {
			((TextView) view.findViewById(R.id.text_view_event_label)).setText(R.string.dividend_history_event);
			((TextView) view.findViewById(R.id.text_view_event)).setText(
					dividend.getStringExtra("event"));
			((TextView) view.findViewById(R.id.text_view_particular)).setText(
					dividend.getStringExtra("particular"));
			((TextView) view.findViewById(R.id.text_view_type_label)).setText(R.string.dividend_history_type);
			((TextView) view.findViewById(R.id.text_view_type)).setText(
					dividend.getStringExtra("type"));
			((TextView) view.findViewById(R.id.text_view_book_close)).setText(
					dividend.getStringExtra("close_period"));

			TextView viewExDate = (TextView) view.findViewById(R.id.text_view_ex_date);
			if (dividend.getLongExtra("ex_date", 0) != 0) {
				viewExDate.setText(dateFormat.format(new Date(dividend.getLongExtra("ex_date", 0))));
			} else {
				viewExDate.setText("");
			}

			TextView viewPayDate = (TextView) view.findViewById(R.id.text_view_payable);
			if (dividend.getLongExtra("pay_date", 0) != 0) {
				viewPayDate.setText(dateFormat.format(new Date(dividend.getLongExtra("pay_date", 0))));
			} else {
				viewPayDate.setText("");
			}
			// In this branch the type field shows the type extra, so close_period gets its own
			// book-close row, which is made visible.
			view.findViewById(R.id.layout_book_close_container).setVisibility(View.VISIBLE);
		}
		((ViewPager) container).addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view object that instantiateItem added and returned as the page key.
		container.removeView((View) object);
	}
}
