/*
 * Binds dividend history records to list rows. The base ArrayAdapter inflates or reuses a row and
 * fills its year-end text view, and getView then overwrites every field from the record's extras.
 * Two display modes share the layout, switched by setSearch. Normal mode shows a header and one
 * cell style. Search mode hides the header and picks a top, middle, bottom or single-cell
 * background from the row's position and the size given to setListSize. getView reads both
 * settings on every bind, so callers set them before the list is drawn.
 */
package com.valletro.mwinner.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.C;
import com.valletro.android.dm.model.DividendHistory;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.Date;
import java.util.List;

public class DividendHistoryAdapter extends ArrayAdapter<DividendHistory> {

    /**
     * Shared by the code text view of every row and attached again on each bind, so recycled rows
     * keep pointing at it.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Only read in search mode. It stays 0 until setListSize is called, and then no row matches
     * the single-item or last-row checks, so rows fall through to the top or middle backgrounds.
     */
    private int mListSize;
    private boolean mIsSearch;

    public DividendHistoryAdapter(Context context, List<DividendHistory> objects, View.OnClickListener onClickListener) {
        super(context, R.layout.list_item_dividend_history, R.id.text_view_year_end, objects);
        mOnClickListener = onClickListener;
    }

    @Override
    @TargetApi(16)
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and writes the item's toString into
        // text_view_year_end; that text is replaced further down.
        View view = super.getView(position, convertView, parent);

        DividendHistory dh = getItem(position);

        LinearLayout linearLayoutHeader = (LinearLayout) view.findViewById(R.id.linear_layout_dividend_history_header);
        LinearLayout linearLayoutBody = (LinearLayout) view.findViewById(R.id.linear_layout_dividend_history_body);
        // Both branches set visibility, background and padding, because a recycled view may still
        // carry the other mode's settings.
        if (!mIsSearch) {
            linearLayoutHeader.setVisibility(View.VISIBLE);
            linearLayoutBody.setBackgroundResource(Res.AH_CELL_BOTTOM[Util.THEME]);
            // Top padding is zero here, under the visible header, and the left side uses a
            // different dimension from the other two padded sides.
            linearLayoutBody.setPadding(view.getResources()
                    .getDimensionPixelSize(R.dimen.dividend_history_list_item_padding), 0, view.getResources()
                    .getDimensionPixelSize(R.dimen.corporate_event_list_item_padding), view.getResources()
                    .getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));
        } else {
            linearLayoutHeader.setVisibility(View.GONE);
            // Example with a list size of 3: position 0 gets the top cell, 1 the middle and 2 the
            // bottom. A size of 1 gives the lone row the same bottom-cell background used in
            // normal mode.
            if (mListSize == 1) {
                linearLayoutBody.setBackgroundResource(Res.AH_CELL_BOTTOM[Util.THEME]);
            } else if (position == 0) {
                linearLayoutBody.setBackgroundResource(Res.CE_LIST_ITEM_TOP[Util.THEME]);
            } else if (position + 1 == mListSize) {
                linearLayoutBody.setBackgroundResource(Res.CE_LIST_ITEM_BOTTOM_2[Util.THEME]);
            } else {
                linearLayoutBody.setBackgroundResource(Res.DH_LIST_ITEM_MIDDLE[Util.THEME]);
            }
            linearLayoutBody.setPadding(
                    view.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    view.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    view.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    view.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));
        }

        TextView textViewDesp = (TextView) view.findViewById(R.id.text_view_desp);
        textViewDesp.setText(dh.getStringExtra("name"));

        TextView textViewCode = (TextView) view.findViewById(R.id.text_view_code);
        textViewCode.setOnClickListener(mOnClickListener);
        // The tag holds the plain decimal code, so the shared listener can read it from the
        // clicked view; the displayed text instead goes through Util.format.
        textViewCode.setTag(String.valueOf(dh.getIntExtra("code", 0)));
        textViewCode.setText(Util.format(dh.getIntExtra("code", 0), 5, false));

        TextView textViewAnnounceDate = (TextView) view.findViewById(R.id.text_view_announce_date);
        // Unlike the ex and payable dates, an announced date of 0 is still formatted rather than
        // blanked.
        textViewAnnounceDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(dh.getLongExtra("announced_date", 0))));
        TextView textViewYearEnd = (TextView) view.findViewById(R.id.text_view_year_end);
        textViewYearEnd.setText(dh.getStringExtra("year_end"));
        TextView textViewParticular = (TextView) view.findViewById(R.id.text_view_particular);
        textViewParticular.setText(dh.getStringExtra("particular"));

        TextView textViewDate = (TextView) view.findViewById(R.id.text_view_ex_date);
        // A zero timestamp means no date, so the field is cleared instead of formatting the epoch.
        // Clearing also wipes text left over from a recycled row.
        if (dh.getLongExtra("ex_date", 0) == 0) {
            textViewDate.setText("");
        } else {
            textViewDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(dh.getLongExtra("ex_date", 0))));
        }
        TextView textViewBookClose = (TextView) view.findViewById(R.id.text_view_book_close);
        textViewBookClose.setText(dh.getStringExtra("close_period"));
        // The textViewDate variable is reused for the payable date, which follows the same zero
        // rule.
        textViewDate = (TextView) view.findViewById(R.id.text_view_payable);
        if (dh.getLongExtra("pay_date", 0) == 0) {
            textViewDate.setText("");
        } else {
            textViewDate.setText(C.DATE_FORMAT_NO_TIME_2.format(new Date(dh.getLongExtra("pay_date", 0))));
        }

        TextView textViewEvent = (TextView) view.findViewById(R.id.text_view_event);
        textViewEvent.setText(dh.getStringExtra("event"));
        TextView textViewType = (TextView) view.findViewById(R.id.text_view_type);
        textViewType.setText(dh.getStringExtra("type"));

        return view;
    }

    /**
     * Read only in getView, so rows already on screen keep their mode until they are bound again.
     */
    public void setSearch(boolean isSearch) {
        mIsSearch = isSearch;
    }

    /**
     * Holds the row count used for search-mode backgrounds. It is not taken from the adapter's own
     * count, so callers keep it in step with the list.
     */
    public void setListSize(int size) {
        mListSize = size;
    }
}
