/*
 * Shows the user's portfolios as a checklist for adding one stock, backed directly by the
 * portfolio list of the PortfolioManager singleton. For each row, getView counts the portfolio's
 * codes in the stock's market: a full portfolio shows "full" and is disabled, one already holding
 * the stock shows "added", and any other shows a check box instead of a label. The adapter is its
 * own click handler and finds the row's item through a position stored in the row's tag. A click
 * flips the SinglePortfolio's `selected` flag in place, redraws the check state and tells the
 * OnSelectionChangedListener. Because the flag lives on the shared SinglePortfolio objects,
 * callers read the chosen portfolios back from the PortfolioManager list.
 */
package app.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.bubble.SinglePortfolio;
import app.theme.ThemeResourceSets;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

public class PortfolioSelectAdapter extends ArrayAdapter<SinglePortfolio> implements View.OnClickListener {
    private Context context;
    private String stockCode;
    protected float textSizeOffset = 0;
    private OnSelectionChangedListener listener;
    /**
     * Limit on codes per market in one portfolio; the two-argument constructor uses 60.
     */
    private int maxSelected;

    public interface OnSelectionChangedListener {
        void onClick();
    }

    public PortfolioSelectAdapter(Context context, String stockCode) {
        this(context, stockCode, 60);
    }

    public PortfolioSelectAdapter(Context context, String stockCode, int maxSelected) {
        // The adapter wraps the singleton's live portfolios list, so the selection flags it
        // changes are visible to every holder of that list.
        super(context, 0, PortfolioManager.getInstance().getPortfolio().portfolios);
        this.context = context;
        this.stockCode = stockCode;
        this.maxSelected = maxSelected;
    }

    /**
     * Redraws only the check icon and name colour from sp.selected; marketType values 1 and 3 also
     * set the icon tint, cleared when selected and grey (#707070) when not.
     */
    private void updateCheckState(View v, SinglePortfolio sp) {
        ImageView checkBox = (ImageView) v.findViewById(R.id.image_view_check);
        TextView name = (TextView) v.findViewById(R.id.text_view_portfolio_name);
        if (sp.selected) {
            checkBox.setImageResource(ThemeResourceSets.checkBoxTrueIcons[AppUtils.marketType]);
            if (AppUtils.marketType == 1 || AppUtils.marketType == 3) {
                checkBox.setImageTintList(null);
            }
            name.setTextColor(ThemeResourceSets.accentBlueColors[AppUtils.marketType]);
            return;
        }
        checkBox.setImageResource(R.drawable.btn_check_false);
        if (AppUtils.marketType == 1 || AppUtils.marketType == 3) {
            checkBox.setImageTintList(ColorStateList.valueOf(Color.parseColor("#707070")));
        }
        // accentBlueColors is passed as a colour value, while blackWhitePurple entries are
        // resolved through getColor as resource ids.
        name.setTextColor(v.getContext().getResources().getColor(ThemeResourceSets.blackWhitePurple[AppUtils.marketType]));
    }

    public void setListener(OnSelectionChangedListener l) {
        listener = l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_my_portfolio_record, parent, false);
        }
        // Reset on every call so the offset never builds up across rows; with layoutStyle 4 on a
        // tablet the name gets 7 × 1.65625 = 11.59375 px added to its base size.
        textSizeOffset = 0;
        switch (AppUtils.layoutStyle) {
            case 1:
                textSizeOffset = -5;
                break;
            case 3:
                textSizeOffset = 5;
                break;
            case 4:
                textSizeOffset = 7;
                break;
            default:
                break;
        }
        // The tablet check compares the is_tablet string resource with "true".
        if (getContext().getString(R.string.is_tablet).equals("true")) {
            textSizeOffset *= 1.65625f;
        }
        // The position is stored under a resource-id key so onClick can find the SinglePortfolio
        // for the tapped row.
        convertView.setTag(R.layout.list_item_my_portfolio_record, position);
        convertView.setOnClickListener(this);
        final SinglePortfolio sp = (SinglePortfolio) getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.text_view_portfolio_name);
        ImageView checkView = (ImageView) convertView.findViewById(R.id.image_view_check);
        name.setText(sp.name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) convertView.getResources().getDimensionPixelSize(R.dimen.popup_add_portfolio_list_item_text_size) + textSizeOffset);
        TextView added = (TextView) convertView.findViewById(R.id.text_view_added);
        if (context != null) {
            int count = 0;
            // SH and SZ share the CN count; any other market leaves count at 0, so such a row is
            // never marked full.
            switch (StockCodes.getMarket(stockCode)) {
                case SH:
                case SZ:
                    count = sp.countCnCodes();
                    break;
                case US:
                    count = sp.countUsCodes();
                    break;
                case HK:
                    count = sp.countHkCodes();
                    break;
            }
            // With maxSelected 60 and a portfolio already holding 60 HK codes, an HK stock gets
            // "full" and a disabled row, checked before the "added" case.
            if (count >= maxSelected) {
                added.setText(context.getString(R.string.portfolio_full));
                convertView.setEnabled(false);
            } else if (sp.codes.contains(stockCode)) {
                added.setText(context.getString(R.string.portfolio_added));
                convertView.setEnabled(true);
            } else {
                added.setText("");
                convertView.setEnabled(true);
            }
        }
        // The label and the check box are shown one at a time: an empty label means the row can be
        // toggled.
        if (TextUtils.isEmpty(added.getText().toString())) {
            added.setVisibility(View.GONE);
            checkView.setVisibility(View.VISIBLE);
        } else {
            added.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
        }
        updateCheckState(convertView, sp);
        View divider = convertView.findViewById(R.id.view_divider);
        divider.setBackgroundColor(ThemeResourceSets.themeDarkBackgroundColors[AppUtils.marketType]);
        return convertView;
    }

    @Override
    public void onClick(View view) {
        if (view.getTag(R.layout.list_item_my_portfolio_record) != null) {
            SinglePortfolio sp = (SinglePortfolio) getItem(((Integer) view.getTag(R.layout.list_item_my_portfolio_record)).intValue());
            // Toggling is refused when the portfolio already holds the stock or the market count
            // is at the limit, so disabled or "added" rows never change selection.
            if (!sp.codes.contains(stockCode) && sp.countCodes(StockCodes.getMarket(stockCode)) < maxSelected) {
                sp.selected = !sp.selected;
                updateCheckState(view, sp);
                if (listener != null) {
                    listener.onClick();
                }
            }
        }
    }
}
