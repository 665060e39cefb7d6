/*
 * Lists a market header row followed by one row per PriceAlert, where each alert carries one or
 * two price conditions as parallel arrays read from its extras ("alert_type", "value", "repeat",
 * "price_matched", "status", "id"). viewMode 0 shows setting details, toggles and a delete button;
 * any other mode shows a record update time instead. Row clicks go through small private handlers
 * that subtract one from the adapter position, so the AlertListener always receives an index into
 * the alerts list. The setters only store values and never notify, so the caller must refresh the
 * adapter after changing alerts, mode, market info or the enabled flag.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.theme.ThemeResourceSets;
import com.valletro.android.dm.model.PriceAlert;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

public class PriceAlertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Adapter position 0 always uses TYPE_HEADER; every later position uses TYPE_ALERT.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ALERT = 1;

    private Context context;

    /**
     * 0 turns on the setting layout, toggles and delete button; 1 hides delete and shows the
     * record update time.
     */
    private int viewMode;
    private StockCodes.Market market;
    private String marketName;
    private int marketIcon;
    private ArrayList<PriceAlert> alerts = new ArrayList<>();
    private AlertListener listener;
    /**
     * Applied to both toggles on every bind; false disables them and draws them at 30% opacity.
     */
    private boolean enabled = true;

    public PriceAlertAdapter(Context context, int mode) {
        this.context = context;
        this.viewMode = mode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_price_alert_header, parent, false));
        } else {
            return new AlertViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_price_alert, parent, false));
        }
    }

    /**
     * The toggle's checked state is read after the click, so the listener gets the new state, plus
     * the second entry of the alert's "id" array to name the second condition.
     */
    private void onSecondToggle(int pos, PriceAlert alert, View toggle) {
        if (listener != null) {
            listener.onAlertToggled(pos - 1, alert,
                    ((SwitchButton) toggle).isChecked(),
                    alert.getIntArrayExtra("id")[1]);
        }
    }

    /**
     * Same as the second toggle but passes the first "id" entry, for the condition on row one.
     */
    private void onFirstToggle(int pos, PriceAlert alert, View toggle) {
        if (listener != null) {
            listener.onAlertToggled(pos - 1, alert,
                    ((SwitchButton) toggle).isChecked(),
                    alert.getIntArrayExtra("id")[0]);
        }
    }

    /**
     * Subtracting one removes the header, e.g. adapter position 3 reaches the listener as alerts
     * index 2.
     */
    private void onQuoteClick(int pos, PriceAlert alert, View quote) {
        if (listener != null) {
            listener.onQuoteClick(pos - 1, alert);
        }
    }

    private void onSettingClick(int pos, PriceAlert alert, View setting) {
        if (listener != null) {
            listener.onSettingClick(pos - 1, alert);
        }
    }

    private void onDeleteClick(int pos, PriceAlert alert, View delete) {
        if (listener != null) {
            listener.onDeleteClick(pos - 1, alert);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header colors come from theme arrays indexed by AppUtils.marketType: the blue set in
        // mode 0, the light blue set in any other mode.
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            HeaderViewHolder.getMarketIcon(headerHolder).setImageResource(marketIcon);
            HeaderViewHolder.getMarketText(headerHolder).setText(marketName);
            if (viewMode == 0) {
                HeaderViewHolder.getHeaderLayout(headerHolder).setBackgroundColor(ThemeResourceSets.paletteColorsBlue[AppUtils.marketType]);
            } else {
                HeaderViewHolder.getHeaderLayout(headerHolder).setBackgroundColor(ThemeResourceSets.paletteColorsLightBlue[AppUtils.marketType]);
            }
        } else {
            AlertViewHolder alertHolder = (AlertViewHolder) holder;
            // position 0 is the header row
            PriceAlert alert = alerts.get(position - 1);

            // "total" is how many conditions the alert holds; with 0 the method returns before
            // touching any view of the holder.
            int total = alert.getIntExtra("total", 0);
            if (total == 0) {
                return;
            }

            String textFormat = context.getString(R.string.price_alert_text_format);
            // The same format string is reused below for the alert type text, each time with two
            // arguments.
            String title = String.format(textFormat, alert.getStringExtra("name"), alert.getStringExtra("symbol"));
            String reachedText = context.getString(R.string.price_alert_reached);
            String unreachText = context.getString(R.string.price_alert_unreach);
            String oneOffText = context.getString(R.string.price_alert_one_off);
            String oncePerDayText = context.getString(R.string.price_alert_once_a_day);

            // Index 0 of each array belongs to row one and index 1 to row two; "price_matched" and
            // "status" may be null and are checked before use.
            String[] conditions = alert.getStringArrayExtra("alert_type");
            int[] repeats = alert.getIntArrayExtra("repeat");
            float[] values = alert.getFloatArrayExtra("value");
            int[] matches = alert.getIntArrayExtra("price_matched");
            int[] statuses = alert.getIntArrayExtra("status");

            boolean isSettingEnabled = viewMode == 0;

            // Passed as the last argument of AppUtils.formatWithDigits for both trigger prices; US
            // market alerts use -100 instead of -5.
            int decimals = -5;
            if (market == StockCodes.Market.US) {
                decimals = -100;
            }

            AlertViewHolder.getStockNameView(alertHolder).setText(title);

            // two conditions fill the second row, then fall through to fill the first row
            switch (total) {
                // No break after this case, so total 2 fills row two and then falls into case 1 to
                // fill row one; total 1 fills only row one, and any other total skips the switch.
                case 2:
                    AlertViewHolder.getCondition2Text(alertHolder).setText(
                            conditions[1].equals("U") ? R.string.price_alert_greater : R.string.price_alert_less);
                    // Declared here but in scope for case 1 too; case 1 assigns it before reading,
                    // so entering the switch at case 1 is valid.
                    int color;
                    // With colorSign 1 an "U" condition is drawn green and any other red; with any
                    // other colorSign the colors swap. The condition text and trigger price share
                    // the color.
                    if (AppUtils.colorSign == 1) {
                        color = context.getResources().getColor(conditions[1].equals("U") ?
                                ThemeResourceSets.priceAlertGreenColors[AppUtils.marketType]
                                : ThemeResourceSets.priceAlertRedColors[AppUtils.marketType]);
                    } else {
                        color = context.getResources().getColor(conditions[1].equals("U") ?
                                ThemeResourceSets.priceAlertRedColors[AppUtils.marketType]
                                : ThemeResourceSets.priceAlertGreenColors[AppUtils.marketType]);
                    }
                    AlertViewHolder.getCondition2Text(alertHolder).setTextColor(color);
                    AlertViewHolder.getTriggerPrice2Text(alertHolder).setText(
                            "" + AppUtils.formatWithDigits(values[1], 1, true, decimals));
                    AlertViewHolder.getTriggerPrice2Text(alertHolder).setTextColor(color);
                    // Row two's setting layout follows the mode; row one's setting layout is not
                    // toggled here.
                    AlertViewHolder.getSettingLayout2(alertHolder).setVisibility(isSettingEnabled ? View.VISIBLE : View.GONE);
                    if (isSettingEnabled) {
                        // Without match data the first format argument is an empty string, so only
                        // the repeat wording shows, e.g. repeats[1] == 0 gives the one-off text.
                        if (matches != null) {
                            AlertViewHolder.getAlertType2Text(alertHolder).setText(
                                    String.format(textFormat, matches[1] == 1 ? reachedText : unreachText, repeats[1] == 0 ? oneOffText : oncePerDayText));
                        } else {
                            AlertViewHolder.getAlertType2Text(alertHolder).setText(
                                    String.format(textFormat, "", repeats[1] == 0 ? oneOffText : oncePerDayText));
                        }
                        AlertViewHolder.getToggle2(alertHolder).setVisibility(viewMode == 1 ? View.GONE : View.VISIBLE);
                        // Checked state and click handler are set only when status data exists, so
                        // a recycled toggle keeps its previous state and handler otherwise.
                        if (statuses != null) {
                            AlertViewHolder.getToggle2(alertHolder).setChecked(statuses[1] == 1);
                            AlertViewHolder.getToggle2(alertHolder).setOnClickListener(v -> { onSecondToggle(position, alert, v); });
                        }
                    }
                case 1:
                    AlertViewHolder.getCondition1Text(alertHolder).setText(
                            conditions[0].equals("U") ? R.string.price_alert_greater : R.string.price_alert_less);
                    if (AppUtils.colorSign == 1) {
                        color = context.getResources().getColor(conditions[0].equals("U") ?
                                ThemeResourceSets.priceAlertGreenColors[AppUtils.marketType]
                                : ThemeResourceSets.priceAlertRedColors[AppUtils.marketType]);
                    } else {
                        color = context.getResources().getColor(conditions[0].equals("U") ?
                                ThemeResourceSets.priceAlertRedColors[AppUtils.marketType]
                                : ThemeResourceSets.priceAlertGreenColors[AppUtils.marketType]);
                    }
                    AlertViewHolder.getCondition1Text(alertHolder).setTextColor(color);
                    AlertViewHolder.getTriggerPrice1Text(alertHolder).setText(
                            "" + AppUtils.formatWithDigits(values[0], 1, true, decimals));
                    AlertViewHolder.getTriggerPrice1Text(alertHolder).setTextColor(color);
                    // Same as row two but with index 0 of each array, and no visibility change for
                    // the first toggle here; that is set after the switch.
                    if (isSettingEnabled) {
                        if (matches != null) {
                            AlertViewHolder.getAlertType1Text(alertHolder).setText(
                                    String.format(textFormat, matches[0] == 1 ? reachedText : unreachText, repeats[0] == 0 ? oneOffText : oncePerDayText));
                        } else {
                            AlertViewHolder.getAlertType1Text(alertHolder).setText(
                                    String.format(textFormat, "", repeats[0] == 0 ? oneOffText : oncePerDayText));
                        }
                        if (statuses != null) {
                            AlertViewHolder.getToggle1(alertHolder).setChecked(statuses[0] == 1);
                            AlertViewHolder.getToggle1(alertHolder).setOnClickListener(v -> { onFirstToggle(position, alert, v); });
                        }
                    }
            }

            // Set after the switch for every alert row: mode 0 shows the update time layout and
            // first toggle and hides the record time text, other modes do the reverse.
            AlertViewHolder.getUpdateTimeLayout(alertHolder).setVisibility(isSettingEnabled ? View.VISIBLE : View.GONE);
            AlertViewHolder.getToggle1(alertHolder).setVisibility(isSettingEnabled ? View.VISIBLE : View.GONE);
            AlertViewHolder.getRecordUpdateTimeText(alertHolder).setVisibility(isSettingEnabled ? View.GONE : View.VISIBLE);
            if (isSettingEnabled) {
                // Both branches show the same "last_update" extra, in the view that matches the
                // mode.
                AlertViewHolder.getUpdateText(alertHolder).setText(alert.getStringExtra("last_update"));
            } else {
                AlertViewHolder.getRecordUpdateTimeText(alertHolder).setText(alert.getStringExtra("last_update"));
                // Outside mode 0 the first alert type text is still filled, using the match data
                // only when present and non-empty; repeats must hold at least one entry here.
                if (matches != null && matches.length > 0) {
                    AlertViewHolder.getAlertType1Text(alertHolder).setText(
                            String.format(textFormat, matches[0] == 1 ? reachedText : unreachText, repeats[0] == 0 ? oneOffText : oncePerDayText));
                } else {
                    AlertViewHolder.getAlertType1Text(alertHolder).setText(
                            String.format(textFormat, "", repeats[0] == 0 ? oneOffText : oncePerDayText));
                }
            }

            // Row two shows only for two-condition alerts, so a recycled holder hides leftover
            // row-two content for single-condition alerts.
            AlertViewHolder.getRow2Layout(alertHolder).setVisibility(total == 2 ? View.VISIBLE : View.GONE);

            // Quote and setting clicks are wired in every mode.
            AlertViewHolder.getQuoteButton(alertHolder).setOnClickListener(v -> { onQuoteClick(position, alert, v); });
            AlertViewHolder.getSettingButton(alertHolder).setOnClickListener(v -> { onSettingClick(position, alert, v); });
            // Mode 0 shows and wires delete, mode 1 hides it, and any other mode leaves the button
            // as it was.
            switch (viewMode) {
                case 0:
                    AlertViewHolder.getDeleteButton(alertHolder).setVisibility(View.VISIBLE);
                    AlertViewHolder.getDeleteButton(alertHolder).setOnClickListener(v -> { onDeleteClick(position, alert, v); });
                    break;
                case 1:
                    AlertViewHolder.getDeleteButton(alertHolder).setVisibility(View.GONE);
                    break;
            }

            // Both toggles follow the enabled flag, including toggle two on rows where row two is
            // hidden.
            AlertViewHolder.getToggle1(alertHolder).setEnabled(enabled);
            AlertViewHolder.getToggle2(alertHolder).setEnabled(enabled);
            if (enabled) {
                AlertViewHolder.getToggle1(alertHolder).setAlpha(1f);
                AlertViewHolder.getToggle2(alertHolder).setAlpha(1f);
            } else {
                AlertViewHolder.getToggle1(alertHolder).setAlpha(.3f);
                AlertViewHolder.getToggle2(alertHolder).setAlpha(.3f);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return TYPE_ALERT;
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all, not even the header; an empty list yields only the
        // header.
        if (alerts != null) {
            return alerts.size() + 1;
        } else {
            return 0;
        }
    }

    /**
     * Takes effect only on the next bind; the caller must notify the adapter.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
    }

    /**
     * Stores the caller's list object itself; later changes to that list show after the next
     * refresh.
     */
    public void setAlerts(ArrayList<PriceAlert> alerts) {
        this.alerts = alerts;
    }

    /**
     * The market selects the decimals argument for prices, while name and icon fill the header
     * row.
     */
    public void setMarketInfo(StockCodes.Market market, String name, int marketIcon) {
        this.market = market;
        this.marketName = name;
        this.marketIcon = marketIcon;
    }

    public void setListener(AlertListener listener) {
        this.listener = listener;
    }

    public void setRowsEnabled(boolean isEnabled) {
        this.enabled = isEnabled;
    }

    /**
     * Holds the header row's views; the static accessors take the holder as an argument and return
     * its fields.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerLayout;
        private ImageView marketIconView;
        private TextView marketText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.layout_header);
            marketIconView = itemView.findViewById(R.id.image_view_market_icon);
            marketText = itemView.findViewById(R.id.text_view_market);
        }

        static ImageView getMarketIcon(HeaderViewHolder holder) {
            return holder.marketIconView;
        }

        static LinearLayout getHeaderLayout(HeaderViewHolder holder) {
            return holder.headerLayout;
        }

        static TextView getMarketText(HeaderViewHolder holder) {
            return holder.marketText;
        }
    }

    /**
     * Each alert row has two parallel rows of views, suffix 1 matching index 0 of the alert arrays
     * and suffix 2 matching index 1.
     */
    public class AlertViewHolder extends RecyclerView.ViewHolder {
        private TextView stockNameView;
        private RelativeLayout updateTimeLayout;
        private TextView updateText;
        private TextView recordUpdateTimeText;
        private TextView quoteButton;
        private TextView settingButton;
        private TextView deleteButton;
        private View divider;

        private RelativeLayout row1Layout;
        private LinearLayout settingLayout1;
        private TextView condition1Text;
        private TextView triggerPrice1Text;
        private TextView alertType1Text;
        private SwitchButton toggle1;

        private RelativeLayout row2Layout;
        private LinearLayout settingLayout2;
        private TextView condition2Text;
        private TextView triggerPrice2Text;
        private TextView alertType2Text;
        private SwitchButton toggle2;

        public AlertViewHolder(View itemView) {
            super(itemView);
            stockNameView = itemView.findViewById(R.id.text_view_stock_name_and_symbol);
            updateTimeLayout = itemView.findViewById(R.id.layout_setting_update_time);
            updateText = itemView.findViewById(R.id.text_view_update);
            recordUpdateTimeText = itemView.findViewById(R.id.text_view_record_update_time);
            quoteButton = itemView.findViewById(R.id.button_quote);
            settingButton = itemView.findViewById(R.id.button_setting);
            deleteButton = itemView.findViewById(R.id.button_delete);
            divider = itemView.findViewById(R.id.view_divider);

            row1Layout = itemView.findViewById(R.id.layout_price_alert_row_1);
            settingLayout1 = itemView.findViewById(R.id.layout_setting_component_1);
            condition1Text = itemView.findViewById(R.id.text_view_condition_1);
            triggerPrice1Text = itemView.findViewById(R.id.text_view_trigger_price_1);
            alertType1Text = itemView.findViewById(R.id.text_view_setting_alert_type_1);
            toggle1 = itemView.findViewById(R.id.toggle_button_setting_alert_1);

            row2Layout = itemView.findViewById(R.id.layout_price_alert_row_2);
            settingLayout2 = itemView.findViewById(R.id.layout_setting_component_2);
            condition2Text = itemView.findViewById(R.id.text_view_condition_2);
            triggerPrice2Text = itemView.findViewById(R.id.text_view_trigger_price_2);
            alertType2Text = itemView.findViewById(R.id.text_view_setting_alert_type_2);
            toggle2 = itemView.findViewById(R.id.toggle_button_setting_alert_2);
        }

        static TextView getDeleteButton(AlertViewHolder holder) {
            return holder.deleteButton;
        }

        static TextView getQuoteButton(AlertViewHolder holder) {
            return holder.quoteButton;
        }

        static TextView getSettingButton(AlertViewHolder holder) {
            return holder.settingButton;
        }

        static SwitchButton getToggle1(AlertViewHolder holder) {
            return holder.toggle1;
        }

        static SwitchButton getToggle2(AlertViewHolder holder) {
            return holder.toggle2;
        }

        static LinearLayout getSettingLayout2(AlertViewHolder holder) {
            return holder.settingLayout2;
        }

        static RelativeLayout getUpdateTimeLayout(AlertViewHolder holder) {
            return holder.updateTimeLayout;
        }

        static RelativeLayout getRow2Layout(AlertViewHolder holder) {
            return holder.row2Layout;
        }

        static TextView getCondition1Text(AlertViewHolder holder) {
            return holder.condition1Text;
        }

        static TextView getCondition2Text(AlertViewHolder holder) {
            return holder.condition2Text;
        }

        static TextView getTriggerPrice1Text(AlertViewHolder holder) {
            return holder.triggerPrice1Text;
        }

        static TextView getTriggerPrice2Text(AlertViewHolder holder) {
            return holder.triggerPrice2Text;
        }

        static TextView getRecordUpdateTimeText(AlertViewHolder holder) {
            return holder.recordUpdateTimeText;
        }

        static TextView getUpdateText(AlertViewHolder holder) {
            return holder.updateText;
        }

        static TextView getStockNameView(AlertViewHolder holder) {
            return holder.stockNameView;
        }

        static TextView getAlertType1Text(AlertViewHolder holder) {
            return holder.alertType1Text;
        }

        static TextView getAlertType2Text(AlertViewHolder holder) {
            return holder.alertType2Text;
        }
    }

    /**
     * Every pos is an index into the alerts list, already shifted past the header; in
     * onAlertToggled, isEnabled is the switch's new checked state and id is the "id" entry for the
     * toggled condition.
     */
    public interface AlertListener {
        void onQuoteClick(int pos, PriceAlert alert);
        void onSettingClick(int pos, PriceAlert alert);
        void onDeleteClick(int pos, PriceAlert alert);
        void onAlertToggled(int pos, PriceAlert alert, boolean isEnabled, int id);
    }
}
