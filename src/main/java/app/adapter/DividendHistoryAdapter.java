/*
 * Binds dividend-history records to list rows by reading named extras from each DividendHistory
 * item and writing them into the row's text views. The `compact` flag decides how the row frame
 * looks. In compact mode the header is hidden and the body background depends on the row's place
 * among `count` rows. The `detailed` flag decides how fields are read: detailed items carry every
 * date as a ready string, while other items carry epoch-millisecond longs that are formatted with
 * LogonConfig.DIVIDEND_DATE_FORMAT. Callers set `count`, `compact` and `detailed` before the list
 * draws, because getView reads them on each call.
 */
package app.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.LogonConfig;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.DividendHistory;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import java.util.Date;
import java.util.List;

public class DividendHistoryAdapter extends ArrayAdapter<DividendHistory> {
    private View.OnClickListener clickListener;
    /**
     * Total number of rows, used only in compact mode to pick top, middle and end backgrounds; it
     * must match the list size for the last row to get the end background.
     */
    private int count = 0;
    private boolean compact = false;
    private boolean detailed = false;
    /**
     * Control character removed from the "particular" text before display.
     */
    char separator = '\u001c';

    public DividendHistoryAdapter(Context context, List<DividendHistory> items, View.OnClickListener listener, int resource) {
        super(context, resource, R.id.text_view_code, items);
        clickListener = listener;
    }

    public void setDetailed(boolean detailedDivList) {
        detailed = detailedDivList;
    }

    public void setCount(int c) {
        count = c;
    }

    public void setCompact(boolean c) {
        compact = c;
    }

    @Override
    @TargetApi(16)
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvParticular;
        LinearLayout header;
        LinearLayout body;
        // ArrayAdapter inflates or reuses the row and fills text_view_code with item.toString();
        // that text is replaced further down in both branches.
        View v = super.getView(position, convertView, parent);
        DividendHistory item = getItem(position);
        header = v.findViewById(R.id.linear_layout_dividend_history_header);
        body = v.findViewById(R.id.linear_layout_dividend_history_body);
        // The theme arrays are indexed by AppUtils.marketType, so each market gets its own
        // drawable set.
        if (compact) {
            header.setVisibility(View.GONE);
            // With count 3, position 0 gets the top background, position 1 the middle one and
            // position 2 the end one; a single row gets its own end style. With count left at 0,
            // position 0 still gets the top background and no row matches the end case.
            if (count == 1) {
                body.setBackgroundResource(ThemeResourceSets.corporateEventListItemEndDhBackgrounds[AppUtils.marketType]);
            } else if (position == 0) {
                body.setBackgroundResource(ThemeResourceSets.corporateEventListItemTopMixedBackgrounds[AppUtils.marketType]);
            } else if (position + 1 == count) {
                body.setBackgroundResource(ThemeResourceSets.corporateEventListItemEndBgIds[AppUtils.marketType]);
            } else {
                body.setBackgroundResource(ThemeResourceSets.dividendHistoryListItemMiddleBgIds[AppUtils.marketType]);
            }
            // Compact rows get the same padding on all four sides.
            body.setPadding(v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));
        } else {
            // The header is shown again here because a recycled row may have had it hidden in
            // compact mode.
            header.setVisibility(View.VISIBLE);
            body.setBackgroundResource(ThemeResourceSets.ahCellBottomDividendEndBackgrounds[AppUtils.marketType]);
            // Top padding is zero so the body sits right under the visible header.
            body.setPadding(v.getResources().getDimensionPixelSize(R.dimen.dividend_history_list_item_padding),
                    0,
                    v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding),
                    v.getResources().getDimensionPixelSize(R.dimen.corporate_event_list_item_padding));
        }
        ((TextView) v.findViewById(R.id.text_view_desp)).setText(item.getStringExtra("name"));
        TextView code;
        // Both branches attach clickListener to the code view and tag it with the item, so the
        // listener can read the DividendHistory from view.getTag().
        if (detailed) {
            code = (TextView) v.findViewById(R.id.text_view_code);
            code.setOnClickListener(clickListener);
            code.setTag(item);
            code.setText(item.getStringExtra("code"));
            ((TextView) v.findViewById(R.id.text_view_announce_date)).setText(item.getStringExtra("announced_date"));
            ((TextView) v.findViewById(R.id.text_view_year_end)).setText(item.getStringExtra("year_end"));
            ((TextView) v.findViewById(R.id.text_view_ex_date)).setText(item.getStringExtra("ex_date"));
            ((TextView) v.findViewById(R.id.text_view_record)).setText(item.getStringExtra("record"));
            ((TextView) v.findViewById(R.id.text_view_payable)).setText(item.getStringExtra("pay_date"));
            tvParticular = (TextView) v.findViewById(R.id.text_view_particular);
            // Every occurrence of the separator character is removed, not just the first.
            tvParticular.setText(item.getStringExtra("particular").replace(String.valueOf(separator), ""));
        } else {
            code = (TextView) v.findViewById(R.id.text_view_code);
            code.setOnClickListener(clickListener);
            code.setTag(item);
            code.setText(item.getStringExtra("code"));
            ((TextView) v.findViewById(R.id.text_view_announce_date)).setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(item.getLongExtra("announced_date", 0))));
            ((TextView) v.findViewById(R.id.text_view_year_end)).setText(item.getStringExtra("year_end"));
            // In this branch announced_date is a long, formatted as a date without a zero check.
            tvParticular = (TextView) v.findViewById(R.id.text_view_particular);
            tvParticular.setText(item.getStringExtra("particular").replace(String.valueOf(separator), ""));
            TextView exDate = (TextView) v.findViewById(R.id.text_view_ex_date);
            // For ex_date and pay_date, a value of 0 (or a missing extra, which also reads as 0)
            // shows blank text instead of a formatted date.
            if (item.getLongExtra("ex_date", 0) == 0) {
                exDate.setText("");
            } else {
                exDate.setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(item.getLongExtra("ex_date", 0))));
            }
            ((TextView) v.findViewById(R.id.text_view_book_close)).setText(item.getStringExtra("close_period"));
            TextView payable = (TextView) v.findViewById(R.id.text_view_payable);
            if (item.getLongExtra("pay_date", 0) == 0) {
                payable.setText("");
            } else {
                payable.setText(LogonConfig.DIVIDEND_DATE_FORMAT.format(new Date(item.getLongExtra("pay_date", 0))));
            }
            ((TextView) v.findViewById(R.id.text_view_event)).setText(item.getStringExtra("event"));
            ((TextView) v.findViewById(R.id.text_view_type)).setText(item.getStringExtra("type"));
        }
        return v;
    }
}
