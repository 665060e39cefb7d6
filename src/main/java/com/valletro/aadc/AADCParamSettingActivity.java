/*
 * Lets the user edit the numeric parameters and line visibility of one chart indicator, either a
 * main-chart overlay or a sub-chart indicator, and writes them back to the shared ChartSettings on
 * confirm. onCreate reads the launch extras, fills the display-name maps and asks getMaGroups or
 * getIndicatorGroups for the OverlayParams groups to show. addParamGroupAt then inflates one card
 * per group, with a header row and ParamRowHolder rows bound to ParamValue and LineSetting
 * objects. Row edits live only in the views until confirm, when saveSettings copies every row into
 * its bound object, swaps in any groups reset to defaults, and persists. A header's reset action
 * goes through onIndexSelected, which rebuilds one card from freshly loaded defaults.
 */
package com.valletro.aadc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;

import com.github.nitrico.stickyscrollview.StickyScrollView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.aadc.AadcSettings;
import app.aadc.ArrayIds;
import app.aadc.ChartStrings;
import app.aadc.DimenIds;
import app.aadc.LayoutIds;
import app.aadc.ResourceIdsMain;

import app.chart.combined.IndicatorChart;

import app.chart.settings.LineSetting;
import app.chart.settings.MainChartSetting;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.settings.SubChartSetting;

import app.chart.ui.ChartSettings;
import app.chart.ui.ScreenUtils;
import app.chart.ui.Util;

import dialog.NumberInputDialog;

/**
 * Serves as the IndexListener for every header row it creates, so reset taps arrive in
 * onIndexSelected, and as the click listener for the back and confirm buttons.
 */
public class AADCParamSettingActivity extends AADCBaseActivity implements View.OnClickListener, ChartSettings.IndexListener {
    private static final String TAG = "AADCParamSettingActivity";
    /**
     * Its bottom margin is raised while the number dialog is open and set back to zero on dismiss.
     */
    private StickyScrollView scrollView;
    /**
     * Holds one inflated card per parameter group. The child order matters: onIndexSelected
     * removes and reinserts cards by sub-chart index.
     */
    private LinearLayout paramContainer;
    private View confirmButton;

    /**
     * Null until sub chart 0 is reset to defaults. When set, saveSettings copies the selected
     * indicator's group from it into subChart1.
     */
    private SubChartSetting firstParams;
    /**
     * Same role as firstParams for sub chart 1 and subChart2.
     */
    private SubChartSetting secondParams;
    /**
     * Same role as firstParams for sub chart 2 and subChart3.
     */
    private SubChartSetting thirdParams;
    /**
     * Main-chart defaults loaded by a reset. It stays null otherwise, in which case saveSettings
     * replaces no main-chart group.
     */
    private MainChartSetting currentSet;
    /**
     * Sub-chart index from the "so" extra; -1 shows a card for every sub chart.
     */
    private int selectedPosition;
    /**
     * Enum constant name from the "e" extra, parsed as OverlayType or SubIndicatorType depending
     * on the "im" flag, so an unknown name throws from valueOf.
     */
    private String selectedType;

    /**
     * Maps line name keys to display text, built from two parallel string arrays.
     */
    private HashMap<String, String> labelNames;
    /**
     * Maps parameter names to display text, built from two parallel string arrays.
     */
    private HashMap<String, String> valueNames;

    /**
     * Shared by every row holder, so any row can enable confirm or move the scroll view without a
     * reference to the activity.
     */
    private LayoutCallback panelCallback = new LayoutCallback() {
        public void onEnableConfirm() {
            AADCParamSettingActivity.this.confirmButton.setEnabled(true);
        }

        // Undoes onScrollToView once the number dialog is dismissed; invalidate and requestLayout
        // make the margin change take effect.
        public void onRestoreLayout() {
            ((LinearLayout.LayoutParams) AADCParamSettingActivity.this.scrollView.getLayoutParams()).bottomMargin = 0;
            AADCParamSettingActivity.this.scrollView.invalidate();
            AADCParamSettingActivity.this.scrollView.requestLayout();
        }

        // Called when a value is tapped and the input dialog opens, to keep that row in view above
        // the dialog.
        public void onScrollToView(final View mView) {
            // Leave room below the content so the input dialog does not cover the edited row
            ((LinearLayout.LayoutParams) AADCParamSettingActivity.this.scrollView.getLayoutParams()).bottomMargin = (int) TypedValue.applyDimension(
                    1, 300.0F, AADCParamSettingActivity.this.getResources().getDisplayMetrics());
            AADCParamSettingActivity.this.scrollView.invalidate();
            AADCParamSettingActivity.this.scrollView.requestLayout();
            // The nested posts defer the scroll until after the layout pass that applies the new
            // margin, so scrollToView measures against the enlarged content.
            AADCParamSettingActivity.this.paramContainer.post(new Runnable() {
                public void run() {
                    AADCParamSettingActivity.this.scrollView.post(new Runnable() {
                        public void run() {
                            ScreenUtils.scrollToView(AADCParamSettingActivity.this.scrollView, mView);
                        }
                    });
                }
            });
        }
    };

    /**
     * Lets a row holder act on the activity's confirm button and scroll view without holding the
     * activity itself.
     */
    interface LayoutCallback {
        void onEnableConfirm();
        void onRestoreLayout();
        void onScrollToView(View mView);
    }

    /**
     * Binds a card's header row, whose reset button asks the listener to reload defaults for this
     * card's index.
     */
    private static class TitleHolder implements View.OnClickListener {
        int index;
        ChartSettings.IndexListener listener;
        TextView titleView;
        TextView actionView;

        /**
         * order is -1 for the main-chart card and the sub-chart index otherwise, which is how
         * onIndexSelected tells the two reset paths apart.
         */
        TitleHolder(View titleRow, String header, int order, ChartSettings.IndexListener callback) {
            this.index = order;
            this.listener = callback;
            this.titleView = titleRow.findViewById(ResourceIdsMain.titleText);
            this.titleView.setText(header);
            this.actionView = titleRow.findViewById(ResourceIdsMain.resetButton);
            this.actionView.setVisibility(View.VISIBLE);
            this.actionView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Only the reset button has this holder as its click listener, so this check matches
            // every click it receives.
            if (view.getId() == ResourceIdsMain.resetButton) {
                if (this.listener != null) {
                    this.listener.onIndexSelected(this.index);
                }
            }

        }
    }

    /**
     * Binds one row layout. It has three forms: a plain label row, a paired line and parameter
     * row, or a row bound later with bindRange or bindOption. saveValue is the only method that
     * writes into the bound objects.
     */
    private static class ParamRowHolder implements View.OnClickListener, NumberInputDialog.NumberInputListener, CompoundButton.OnCheckedChangeListener {
        AADCParamSettingActivity.LayoutCallback listener;
        View rootView;
        TextView nameText;
        TextView valueText;
        ToggleButton enabledToggle;
        ImageButton minusButton;
        ImageButton plusButton;
        ImageView colorIcon;
        HashMap<String, String> nameLabels;
        HashMap<String, String> rangeNames;
        View rangeGroup;
        ParamValue range;
        LineSetting option;
        View optionGroup;

        /**
         * Label-only row: range and option stay null, so saveValue does nothing for it.
         */
        ParamRowHolder(View paramView, String headerLabel, HashMap<String, String> labels, HashMap<String, String> ranges) {
            this(paramView, labels, ranges);
            this.nameText.setText(headerLabel);
            this.optionGroup.setVisibility(View.GONE);
            this.rangeGroup.setVisibility(View.GONE);
        }

        /**
         * Callers pass false when a group has one line, so that line's visibility toggle cannot be
         * changed.
         */
        void setToggleEnabled(boolean enabled) {
            this.enabledToggle.setEnabled(enabled);
        }

        /**
         * Paired row for one2one groups: the toggle drives seriesOption.show and the value text
         * drives seriesRange.value, both written only by saveValue.
         */
        ParamRowHolder(View paramView, LineSetting seriesOption, ParamValue seriesRange, HashMap<String, String> labels, HashMap<String, String> ranges) {
            this(paramView, labels, ranges);
            this.option = seriesOption;
            this.range = seriesRange;
            // The change listener is already installed, so this may run updateButtons. The
            // activity callback is not yet set at this point, so construction cannot enable
            // confirm.
            this.enabledToggle.setChecked(seriesOption.show);
            // The name comes from the parameter map, not from the line map.
            this.nameText.setText(lookupName(ranges, seriesRange.paramName));
            this.valueText.setText(AADCParamSettingActivity.formatNumber(seriesRange.value, seriesRange.spread));
            // seriesOption.order is passed as the tint color for the icon.
            this.colorIcon.setColorFilter(seriesOption.order);
        }

        /**
         * Base constructor that every other form chains to; it only finds views and wires
         * listeners and binds no data.
         */
        ParamRowHolder(View paramView, HashMap<String, String> labels, HashMap<String, String> ranges) {
            this.nameLabels = labels;
            this.rangeNames = ranges;
            this.rootView = paramView;
            this.rangeGroup = paramView.findViewById(ResourceIdsMain.rangeGroup);
            this.optionGroup = paramView.findViewById(ResourceIdsMain.optionGroup);
            this.nameText = paramView.findViewById(ResourceIdsMain.nameText);
            this.valueText = paramView.findViewById(ResourceIdsMain.valueText);
            this.enabledToggle = paramView.findViewById(ResourceIdsMain.enabledToggle);
            this.minusButton = paramView.findViewById(ResourceIdsMain.minusButton);
            this.plusButton = paramView.findViewById(ResourceIdsMain.plusButton);
            this.colorIcon = paramView.findViewById(ResourceIdsMain.colorIcon);
            this.minusButton.setOnClickListener(this);
            this.plusButton.setOnClickListener(this);
            this.valueText.setOnClickListener(this);
            this.enabledToggle.setOnCheckedChangeListener(this);
        }

        /**
         * Returns an empty string for a key missing from the map, so a row never shows null.
         */
        String lookupName(HashMap<String, String> nameMap, String paramName) {
            String name = nameMap.get(paramName);
            return name == null ? "" : name;
        }

        /**
         * Binds a visibility-only row in a non-paired group. It hides optionGroup and takes its
         * label from the line map.
         */
        void bindOption(LineSetting seriesOption) {
            this.option = seriesOption;
            this.optionGroup.setVisibility(View.GONE);
            this.enabledToggle.setChecked(seriesOption.show);
            this.nameText.setText(this.lookupName(this.nameLabels, seriesOption.lineNameKey));
            this.colorIcon.setColorFilter(seriesOption.order);
        }

        /**
         * Binds a value-only row in a non-paired group. It hides rangeGroup and indents the name
         * by rangeIndentDimen.
         */
        void bindRange(ParamValue paramRange) {
            this.range = paramRange;
            this.rangeGroup.setVisibility(View.GONE);
            this.nameText.setText(this.lookupName(this.rangeNames, paramRange.paramName));
            this.valueText.setText(AADCParamSettingActivity.formatNumber(paramRange.value, paramRange.spread));
            // Changing the margin on the layout params takes effect because the row has not been
            // laid out yet; it is added to its container after binding.
            LinearLayout.LayoutParams nameParams = (LinearLayout.LayoutParams) this.nameText.getLayoutParams();
            nameParams.leftMargin = this.nameText.getContext().getResources()
                    .getDimensionPixelSize(DimenIds.rangeIndentDimen);
        }

        /**
         * Copies the on-screen state into the bound objects. saveSettings calls it for every row
         * on confirm, and no other shown code does.
         */
        void saveValue() {
            if (this.range != null) {
                // The text was produced by formatNumber with US symbols or typed into the dialog,
                // and it is parsed back here.
                this.range.value = Util.parseDoubleSafe(this.valueText.getText().toString());
            }

            if (this.option != null) {
                this.option.show = this.enabledToggle.isChecked();
            }

        }

        /**
         * Set after binding for paired rows, so the toggle set during binding cannot trigger
         * onEnableConfirm.
         */
        void setListener(AADCParamSettingActivity.LayoutCallback callback) {
            this.listener = callback;
        }

        /**
         * Any toggle change counts as an edit and refreshes the step buttons.
         */
        @Override
        public void onCheckedChanged(CompoundButton toggle, boolean isChecked) {
            this.updateButtons();
        }

        /**
         * Clicks arrive only from the minus and plus buttons and the value text, all wired in the
         * base constructor, and each of these uses range.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id != ResourceIdsMain.minusButton) {
                // The plus button lowers the value by one spread, never below minValue. Example:
                // text 5, spread 1, minValue 2 gives 4.
                if (id == ResourceIdsMain.plusButton) {
                    double value = Util.parseDoubleSafe(this.valueText.getText().toString());
                    // formatNumber uses the spread to pick the number of decimals, so stepping
                    // keeps a steady format.
                    this.valueText.setText(AADCParamSettingActivity.formatNumber(Math.max(this.range.minValue, value - this.range.spread), this.range.spread));
                    this.updateButtons();
                } else if (id == ResourceIdsMain.valueText) {
                    // Tapping the value opens the number dialog, which writes into this TextView
                    // and reports back through this holder.
                    NumberInputDialog dlg = new NumberInputDialog();
                    // Decimal entry is allowed only for fractional steps; a spread of 1 or more
                    // means whole numbers.
                    dlg.setDecimalEnabled(this.range.spread < 1.0);
                    dlg.setTargetView((TextView) view);
                    dlg.setListener(this);
                    // The activity's context is cast to FragmentActivity to reach the support
                    // fragment manager for the dialog.
                    dlg.show(((FragmentActivity) view.getContext()).getSupportFragmentManager(), NumberInputDialog.class.getSimpleName());
                    if (this.listener != null) {
                        this.listener.onScrollToView(view);
                    }
                }
            } else {
                // The minus button raises the value by one spread, never above maxValue. Example:
                // text 5, spread 1, maxValue 6 gives 6, and updateButtons then disables it.
                double value = Util.parseDoubleSafe(this.valueText.getText().toString());
                this.valueText.setText(AADCParamSettingActivity.formatNumber(Math.min(this.range.maxValue, value + this.range.spread), this.range.spread));
                this.updateButtons();
            }

        }

        /**
         * Marks the screen as edited and then enables each step button only while a step in its
         * direction can still change the value.
         */
        private void updateButtons() {
            if (this.listener != null) {
                this.listener.onEnableConfirm();
            }

            // Label and visibility-only rows have no range, and an empty text is skipped so that
            // parsing never runs on it.
            if (this.range != null) {
                String valueString = this.valueText.getText().toString();
                if (!TextUtils.isEmpty(valueString)) {
                    double parsedValue = Util.parseDoubleSafe(valueString);
                    // The minus button adds a step, so it stays enabled below maxValue. The plus
                    // button subtracts one, so it stays enabled above minValue.
                    this.minusButton.setEnabled(parsedValue < this.range.maxValue);
                    this.plusButton.setEnabled(parsedValue > this.range.minValue);
                }
            }

        }

        /**
         * Clamps the dialog's value into minValue to maxValue, with NaN mapped to minValue.
         * Example: range 1 to 100, progress 150 shows "100".
         */
        @Override
        public void onSliderChanged(float progress) {
            if (Float.isNaN(progress)) {
                progress = Double.valueOf(this.range.minValue).floatValue();
            } else if (Double.compare(progress, this.range.minValue) < 0) {
                progress = Double.valueOf(this.range.minValue).floatValue();
            } else if (Double.compare(progress, this.range.maxValue) > 0) {
                progress = Double.valueOf(this.range.maxValue).floatValue();
            }
            // A step of 0 makes formatNumber keep up to three decimals, whatever the range's
            // spread.
            this.valueText.setText(AADCParamSettingActivity.formatNumber(progress, 0.0));
            this.updateButtons();
        }

        /**
         * Dismissal restores the scroll view's bottom margin through the activity callback.
         */
        @Override
        public void onDismiss() {
            if (this.listener != null) {
                this.listener.onRestoreLayout();
            }

        }

        /**
         * Cancelling leaves the text as it was, so nothing needs to be restored.
         */
        @Override
        public void onPickerCancelled() {
        }

        /**
         * Typed text is shown as entered; it is parsed only in saveValue or the next step click.
         */
        @Override
        public void onValueTyped(String value) {
            this.valueText.setText(value);
        }
    }

    /**
     * Builds both maps from pairs of parallel string arrays, key i mapping to value i. A later
     * duplicate key overwrites an earlier one.
     */
    private void loadNameMaps() {
        if (this.labelNames == null) {
            this.labelNames = new HashMap<>();
        }

        if (this.valueNames == null) {
            this.valueNames = new HashMap<>();
        }

        // Cleared before refilling, so repeated calls never keep entries from an earlier language.
        this.labelNames.clear();
        String[] labelArray = getResources().getStringArray(ArrayIds.labelNameKeys);
        String[] nameLabels = getResources().getStringArray(ArrayIds.labelNameValues);

        // Iterates over the key array, so the value array must be at least as long as the key
        // array or this throws.
        for (int i = 0; i < labelArray.length; ++i) {
            this.labelNames.put(labelArray[i], nameLabels[i]);
        }

        this.valueNames.clear();
        String[] valueArray = getResources().getStringArray(ArrayIds.valueNameKeys);
        String[] valueLabels = getResources().getStringArray(ArrayIds.valueNameValues);

        for (int i = 0; i < valueArray.length; ++i) {
            this.valueNames.put(valueArray[i], valueLabels[i]);
        }

    }

    /**
     * Position -1 appends the card and makes the header report -1, which is the main-chart reset
     * index.
     */
    private void addParamGroup(int position, OverlayParams groupData, String headerTitle, String valueLabel, String optionLabel) {
        this.addParamGroupAt(position, groupData, headerTitle, valueLabel, optionLabel, -1);
    }

    /**
     * Inflates one card at position in paramContainer. The header reports scrollToPosition when it
     * is 0 or more and position otherwise, so a single card at position 0 can still reset the
     * right sub chart.
     */
    private void addParamGroupAt(int position, OverlayParams groupData, String headerTitle, String valueLabel, String optionLabel, int scrollToPosition) {
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated against paramContainer without attaching, so the card gets that parent's layout
        // params before being added at position; -1 appends.
        View groupRoot = inflater.inflate(LayoutIds.paramGroupLayout, this.paramContainer, false);
        this.paramContainer.addView(groupRoot, position);
        LinearLayout valueContainer = groupRoot.findViewById(ResourceIdsMain.primaryContainerId);
        LinearLayout optionContainer = groupRoot.findViewById(ResourceIdsMain.secondaryContainerId);
        View headerRow;
        TitleHolder headerHolder;
        // An empty title means a card with no header and therefore no reset action.
        if (!TextUtils.isEmpty(headerTitle)) {
            headerRow = inflater.inflate(LayoutIds.titleLayout, valueContainer, false);
            headerHolder = new TitleHolder(headerRow, headerTitle, scrollToPosition >= 0 ? scrollToPosition : position, this);
            // The holder is stored under a keyed tag, so the plain getTag() in saveSettings
            // returns null for header rows and skips them.
            headerRow.setTag(LayoutIds.titleLayout, headerHolder);
            valueContainer.addView(headerRow);
        }

        View rowView;
        ParamRowHolder rowHolder;
        int i;
        // Optional label row at the top of the value area; it carries no data.
        if (!TextUtils.isEmpty(valueLabel)) {
            rowView = inflater.inflate(LayoutIds.paramRowLayout, valueContainer, false);
            rowHolder = new ParamRowHolder(rowView, valueLabel, this.labelNames, this.valueNames);
            rowHolder.setListener(this.panelCallback);
            rowView.setTag(rowHolder);
            valueContainer.addView(rowView);
        }

        // In paired groups, line i goes with params i, so params must have at least as many
        // entries as lines. The option area and optionLabel are not used here.
        if (groupData.one2one) {
            for (i = 0; i < groupData.lines.size(); ++i) {
                rowView = inflater.inflate(LayoutIds.paramRowLayout, valueContainer, false);
                rowHolder = new ParamRowHolder(rowView, groupData.lines.get(i), groupData.params.get(i),
                        this.labelNames, this.valueNames);
                // A group with one line keeps its toggle locked, so that line cannot be hidden.
                rowHolder.setToggleEnabled(groupData.lines.size() > 1);
                rowHolder.setListener(this.panelCallback);
                rowView.setTag(rowHolder);
                valueContainer.addView(rowView);
                // Dividers carry no tag, so saveSettings passes over them.
                View dividerView = inflater.inflate(LayoutIds.dividerLayout, valueContainer, false);
                valueContainer.addView(dividerView);
            }
        } else {
            // Non-paired groups show one value row per parameter, then the line toggles separately
            // in the option area.
            for (ParamValue paramValue : groupData.params) {
                rowView = inflater.inflate(LayoutIds.paramRowLayout, valueContainer, false);
                rowHolder = new ParamRowHolder(rowView, this.labelNames, this.valueNames);
                rowHolder.bindRange(paramValue);
                rowHolder.setListener(this.panelCallback);
                rowView.setTag(rowHolder);
                valueContainer.addView(rowView);
                View dividerView = inflater.inflate(LayoutIds.dividerLayout, valueContainer, false);
                valueContainer.addView(dividerView);
            }

            // The option label row goes in at index 0 so it sits above the line rows added after
            // it.
            rowView = inflater.inflate(LayoutIds.paramRowLayout, optionContainer, false);
            rowHolder = new ParamRowHolder(rowView, optionLabel, this.labelNames, this.valueNames);
            rowHolder.setListener(this.panelCallback);
            rowView.setTag(rowHolder);
            optionContainer.addView(rowView, 0);

            // One visibility row per line, with a divider after each.
            for (LineSetting lineSetting : groupData.lines) {
                rowView = inflater.inflate(LayoutIds.paramRowLayout, optionContainer, false);
                rowHolder = new ParamRowHolder(rowView, this.labelNames, this.valueNames);
                rowHolder.setToggleEnabled(groupData.lines.size() > 1);
                rowHolder.setListener(this.panelCallback);
                rowHolder.bindOption(lineSetting);
                rowView.setTag(rowHolder);
                optionContainer.addView(rowView);
                View dividerView = inflater.inflate(LayoutIds.dividerLayout, optionContainer, false);
                optionContainer.addView(dividerView);
            }
        }

    }

    /**
     * Picks the number of decimals from the step: 0 gives up to 3, below 0.01 gives 2 to 3, 0.01
     * up to 1 gives 1 to 2, and 1 or more (or negative) gives none. Examples: (2.0, 0.1) gives
     * "2.0", (0.12345, 0) gives "0.123", (14.6, 1) gives "15".
     */
    private static String formatNumber(double value, double step) {
        String pattern = "#0";
        if (step == 0.0D) {
            pattern = "#0.###";
        } else if (step > 0.0D && step < 0.01D) {
            pattern = "#0.00#";
        } else if (step >= 0.01D && step < 1.0D) {
            pattern = "#0.0#";
        }

        // US symbols keep the decimal separator a dot on any device locale, so the text can be
        // parsed back reliably.
        DecimalFormat formatter = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
        return formatter.format(value);
    }

    /**
     * Returns the single overlay group matching overlayName, or an empty list for an OverlayType
     * constant not listed; valueOf throws for names that are not constants.
     */
    private List<OverlayParams> getMaGroups(String overlayName, MainChartSetting chartSettings) {
        List<OverlayParams> groupList = new ArrayList<>();
        switch (IndicatorChart.OverlayType.valueOf(overlayName)) {
            case SMA:
                groupList.add(chartSettings.smaParams);
                break;
            case WMA:
                groupList.add(chartSettings.wmaParams);
                break;
            case EMA:
                groupList.add(chartSettings.emaParams);
                break;
            case SAR:
                groupList.add(chartSettings.sarParams);
                break;
            case BOLLINGER:
                groupList.add(chartSettings.bbParams);
        }

        return groupList;
    }

    /**
     * Collects the named indicator's group from each non-null sub chart in the order sub1, sub2,
     * sub3. List index matches sub-chart index only when no earlier argument is null; a type not
     * listed yields an empty list.
     */
    private List<OverlayParams> getIndicatorGroups(String indicatorName, SubChartSetting sub1, SubChartSetting sub2, SubChartSetting sub3) {
        List<OverlayParams> groups = new ArrayList<>();
        switch (IndicatorChart.SubIndicatorType.valueOf(indicatorName)) {
            case RSI:
                if (sub1 != null) {
                    groups.add(sub1.rsiParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.rsiParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.rsiParams);
                }
                break;
            case MACD:
                if (sub1 != null) {
                    groups.add(sub1.macdParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.macdParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.macdParams);
                }
                break;
            case MTM:
                if (sub1 != null) {
                    groups.add(sub1.mtmParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.mtmParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.mtmParams);
                }
                break;
            case ROC:
                if (sub1 != null) {
                    groups.add(sub1.rocParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.rocParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.rocParams);
                }
                break;
            case FAST_STC:
                if (sub1 != null) {
                    groups.add(sub1.fastSTCParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.fastSTCParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.fastSTCParams);
                }
                break;
            case SLOW_STC:
                if (sub1 != null) {
                    groups.add(sub1.slowSTCParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.slowSTCParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.slowSTCParams);
                }
                break;
            case WILLIAM_PCT_R:
                if (sub1 != null) {
                    groups.add(sub1.willRParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.willRParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.willRParams);
                }
                break;
            case DMI:
                if (sub1 != null) {
                    groups.add(sub1.dmiParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.dmiParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.dmiParams);
                }
                break;
            case VOLUME_PLUS:
                if (sub1 != null) {
                    groups.add(sub1.volPlusParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.volPlusParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.volPlusParams);
                }
                break;
            case TURNOVER_PLUS:
                if (sub1 != null) {
                    groups.add(sub1.turnPlusParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.turnPlusParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.turnPlusParams);
                }
                break;
            case KDJ:
                if (sub1 != null) {
                    groups.add(sub1.kdjParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.kdjParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.kdjParams);
                }
                break;
            case BIAS:
                if (sub1 != null) {
                    groups.add(sub1.biasParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.biasParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.biasParams);
                }
                break;
            case PSY:
                if (sub1 != null) {
                    groups.add(sub1.psyParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.psyParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.psyParams);
                }
                break;
            case TRIX:
                if (sub1 != null) {
                    groups.add(sub1.trixParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.trixParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.trixParams);
                }
                break;
            case CHAIKIN:
                if (sub1 != null) {
                    groups.add(sub1.chaikinParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.chaikinParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.chaikinParams);
                }
                break;
            case CMF:
                if (sub1 != null) {
                    groups.add(sub1.cmfParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.cmfParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.cmfParams);
                }
                break;
            case ULT:
                if (sub1 != null) {
                    groups.add(sub1.ultParams);
                }

                if (sub2 != null) {
                    groups.add(sub2.ultParams);
                }

                if (sub3 != null) {
                    groups.add(sub3.ultParams);
                }
        }

        return groups;
    }

    /**
     * Copies every row into its bound objects, replaces the selected indicator's groups that were
     * reset to defaults, then persists the whole settings object.
     */
    private void saveSettings() {
        // Every card has both container ids from paramGroupLayout, so both lookups are expected to
        // find a view.
        for (int i = 0; i < this.paramContainer.getChildCount(); ++i) {
            View groupView = this.paramContainer.getChildAt(i);
            LinearLayout valueArea = groupView.findViewById(ResourceIdsMain.primaryContainerId);
            LinearLayout paramArea = groupView.findViewById(ResourceIdsMain.secondaryContainerId);

            for (int j = 0; j < valueArea.getChildCount(); ++j) {
                View rowView = valueArea.getChildAt(j);
                // Only plain-tagged ParamRowHolder rows are saved; header rows use a keyed tag and
                // dividers have none.
                if (rowView.getTag() != null) {
                    if (rowView.getTag() instanceof ParamRowHolder) {
                        ParamRowHolder rowHolder = (ParamRowHolder) rowView.getTag();
                        rowHolder.saveValue();
                    }
                }
            }

            for (int j = 0; j < paramArea.getChildCount(); ++j) {
                View rowView = paramArea.getChildAt(j);
                if (rowView.getTag() != null) {
                    if (rowView.getTag() instanceof ParamRowHolder) {
                        ParamRowHolder rowHolder = (ParamRowHolder) rowView.getTag();
                        rowHolder.saveValue();
                    }
                }
            }
        }

        // The flag that chose which groups were shown also chooses which enum the selected type is
        // parsed as here.
        if (this.getIntent().getBooleanExtra("im", false)) {
            // Without a reset, currentSet is null and no main-chart group is replaced here; the
            // saved rows hold only the group objects they were bound to.
            if (this.currentSet != null) {
                switch (IndicatorChart.OverlayType.valueOf(this.selectedType)) {
                    case SMA:
                        ChartSettings.getSettings().mainChart.smaParams = this.currentSet.smaParams;
                        break;
                    case WMA:
                        ChartSettings.getSettings().mainChart.wmaParams = this.currentSet.wmaParams;
                        break;
                    case EMA:
                        ChartSettings.getSettings().mainChart.emaParams = this.currentSet.emaParams;
                        break;
                    case SAR:
                        ChartSettings.getSettings().mainChart.sarParams = this.currentSet.sarParams;
                        break;
                    case BOLLINGER:
                        ChartSettings.getSettings().mainChart.bbParams = this.currentSet.bbParams;
                        break;
                    default:
                        break;
                }
            }
        } else {
            // Only sub charts that were reset have non-null holders, and only those have their
            // group for the selected indicator replaced.
            switch (IndicatorChart.SubIndicatorType.valueOf(this.selectedType)) {
                case RSI:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.rsiParams = this.firstParams.rsiParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.rsiParams = this.secondParams.rsiParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.rsiParams = this.thirdParams.rsiParams;
                    }
                    break;
                case MTM:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.mtmParams = this.firstParams.mtmParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.mtmParams = this.secondParams.mtmParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.mtmParams = this.thirdParams.mtmParams;
                    }
                    break;
                case MACD:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.macdParams = this.firstParams.macdParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.macdParams = this.secondParams.macdParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.macdParams = this.thirdParams.macdParams;
                    }
                    break;
                case ROC:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.rocParams = this.firstParams.rocParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.rocParams = this.secondParams.rocParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.rocParams = this.thirdParams.rocParams;
                    }
                    break;
                case FAST_STC:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.fastSTCParams = this.firstParams.fastSTCParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.fastSTCParams = this.secondParams.fastSTCParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.fastSTCParams = this.thirdParams.fastSTCParams;
                    }
                    break;
                case SLOW_STC:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.slowSTCParams = this.firstParams.slowSTCParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.slowSTCParams = this.secondParams.slowSTCParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.slowSTCParams = this.thirdParams.slowSTCParams;
                    }
                    break;
                case WILLIAM_PCT_R:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.willRParams = this.firstParams.willRParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.willRParams = this.secondParams.willRParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.willRParams = this.thirdParams.willRParams;
                    }
                    break;
                case DMI:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.dmiParams = this.firstParams.dmiParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.dmiParams = this.secondParams.dmiParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.dmiParams = this.thirdParams.dmiParams;
                    }
                    break;
                case VOLUME_PLUS:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.volPlusParams = this.firstParams.volPlusParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.volPlusParams = this.secondParams.volPlusParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.volPlusParams = this.thirdParams.volPlusParams;
                    }
                    break;
                case TURNOVER_PLUS:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.turnPlusParams = this.firstParams.turnPlusParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.turnPlusParams = this.secondParams.turnPlusParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.turnPlusParams = this.thirdParams.turnPlusParams;
                    }
                    break;
                case KDJ:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.kdjParams = this.firstParams.kdjParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.kdjParams = this.secondParams.kdjParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.kdjParams = this.thirdParams.kdjParams;
                    }
                    break;
                case BIAS:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.biasParams = this.firstParams.biasParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.biasParams = this.secondParams.biasParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.biasParams = this.thirdParams.biasParams;
                    }
                    break;
                case PSY:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.psyParams = this.firstParams.psyParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.psyParams = this.secondParams.psyParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.psyParams = this.thirdParams.psyParams;
                    }
                    break;
                case TRIX:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.trixParams = this.firstParams.trixParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.trixParams = this.secondParams.trixParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.trixParams = this.thirdParams.trixParams;
                    }
                    break;
                case CHAIKIN:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.chaikinParams = this.firstParams.chaikinParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.chaikinParams = this.secondParams.chaikinParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.chaikinParams = this.thirdParams.chaikinParams;
                    }
                    break;
                case CMF:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.cmfParams = this.firstParams.cmfParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.cmfParams = this.secondParams.cmfParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.cmfParams = this.thirdParams.cmfParams;
                    }
                    break;
                case ULT:
                    if (this.firstParams != null) {
                        ChartSettings.getSettings().subChart1.ultParams = this.firstParams.ultParams;
                    }

                    if (this.secondParams != null) {
                        ChartSettings.getSettings().subChart2.ultParams = this.secondParams.ultParams;
                    }

                    if (this.thirdParams != null) {
                        ChartSettings.getSettings().subChart3.ultParams = this.thirdParams.ultParams;
                    }
                    break;
                default:
                    break;
            }
        }

        // Persisting must come after both the row copies and the group swaps above, so the saved
        // state includes them.
        ChartSettings.saveCurrent(this);
    }

    /**
     * Opens the screen showing every sub chart's group, since -1 is passed as the sub-chart index.
     */
    public static void start(Activity hostActivity, int requestCode, String title, String indicatorName, boolean isMainChart) {
        startWithPosition(hostActivity, requestCode, title, indicatorName, isMainChart, -1);
    }

    /**
     * Extras: "t" is the screen title, "e" the indicator constant name, "im" selects main chart or
     * sub chart, and "so" the sub-chart index. The caller receives the result through
     * onActivityResult.
     */
    public static void startWithPosition(Activity hostActivity, int requestCode, String title, String indicatorName, boolean isMainChart, int subchartIndex) {
        Intent launchIntent = new Intent(hostActivity, AADCParamSettingActivity.class);
        launchIntent.putExtra("t", title);
        launchIntent.putExtra("e", indicatorName);
        launchIntent.putExtra("im", isMainChart);
        launchIntent.putExtra("so", subchartIndex);
        hostActivity.startActivityForResult(launchIntent, requestCode);
    }

    /**
     * Reset handler from a header: -1 reloads main-chart defaults, and 0 to 2 reload one sub
     * chart. The new defaults replace the card but are stored only when confirm runs saveSettings.
     */
    @Override
    public void onIndexSelected(int index) {
        try {
            // A negative index comes only from the main-chart card, which is the sole card in that
            // mode, so every card is cleared.
            if (index < 0) {
                this.paramContainer.removeAllViews();
                boolean isCurrent = this.selectedType.equalsIgnoreCase(ChartSettings.getSettings().mainChart.indicator);
                // The loaded defaults become the objects the new rows bind to, and saveSettings
                // later copies the selected overlay's group from them.
                this.currentSet = ChartSettings.loadMainChartDefault(this);
                ChartSettings.applyMainChart(this, AadcSettings.pendingLanguage, this.currentSet);
                List groups = this.getMaGroups(this.selectedType, this.currentSet);

                for (Object groupObj : groups) {
                    OverlayParams groupData = (OverlayParams) groupObj;
                    // The current marker is appended when the edited overlay is the one the main
                    // chart shows.
                    String title = this.getString(ChartStrings.mainChartTitle) + (isCurrent ? this.getString(ChartStrings.currentMarker) : "");
                    this.addParamGroup(-1, groupData, title, this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel));
                }
            } else {

                // Indexes outside 0 to 2 load nothing here; the subChartNames lookup below then
                // throws, and the catch logs it.
                switch (index) {
                    case 0:
                        this.firstParams = ChartSettings.loadSubChartDefault(this);
                        ChartSettings.applySubChart(this, AadcSettings.pendingLanguage, this.firstParams);
                        break;
                    case 1:
                        this.secondParams = ChartSettings.loadSubChartDefault(this);
                        ChartSettings.applySubChart(this, AadcSettings.pendingLanguage, this.secondParams);
                        break;
                    case 2:
                        this.thirdParams = ChartSettings.loadSubChartDefault(this);
                        ChartSettings.applySubChart(this, AadcSettings.pendingLanguage, this.thirdParams);
                }

                // A single card means single sub-chart mode, or only one group was found. The card
                // is rebuilt at 0 from the first non-null reset holder, with the header keeping
                // the sub-chart index.
                if (this.paramContainer.getChildCount() == 1) {
                    this.paramContainer.removeViewAt(0);
                    // Only sub1 is passed, so the result holds at most the one group from that
                    // holder.
                    List<OverlayParams> singleGroups = this.getIndicatorGroups(this.selectedType,
                            this.firstParams != null ? this.firstParams :
                                    (this.secondParams != null ? this.secondParams : this.thirdParams),
                            null, null);
                    String[] subChartNames = {ChartSettings.getIndicatorName(0),
                            ChartSettings.getIndicatorName(1),
                            ChartSettings.getIndicatorName(2)};
                    boolean isCurrent = subChartNames[index].equalsIgnoreCase(this.selectedType);
                    OverlayParams groupData = singleGroups.get(0);
                    String subTitle = this.getString(ChartStrings.subChartTitle);
                    // addParamGroupAt keeps index as the header's reset index even though the card
                    // sits at position 0.
                    this.addParamGroupAt(0, groupData, subTitle + (index + 1) +
                            (isCurrent ? this.getString(ChartStrings.currentMarker) : ""),
                            this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel), index);
                } else {
                    // With several cards, card i is sub chart i, so the card at index is replaced
                    // in place and the others keep their unsaved edits.
                    this.paramContainer.removeViewAt(index);
                    // A reset holder is used where one exists, and the live sub chart otherwise,
                    // so the list lines up with card positions.
                    List<OverlayParams> allGroups = this.getIndicatorGroups(this.selectedType,
                            this.firstParams != null ? this.firstParams : ChartSettings.getSubChart(0),
                            this.secondParams != null ? this.secondParams : ChartSettings.getSubChart(1),
                            this.thirdParams != null ? this.thirdParams : ChartSettings.getSubChart(2));
                    String[] subChartNames = {ChartSettings.getIndicatorName(0),
                            ChartSettings.getIndicatorName(1),
                            ChartSettings.getIndicatorName(2)};
                    boolean isCurrent = subChartNames[index].equalsIgnoreCase(this.selectedType);
                    OverlayParams groupData = allGroups.get(index);
                    String subTitle = this.getString(ChartStrings.subChartTitle);
                    this.addParamGroup(index, groupData, subTitle + (index + 1) +
                            (isCurrent ? this.getString(ChartStrings.currentMarker) : ""),
                            this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel));
                }
            }

            // A reset counts as an edit, so confirm is enabled to let the defaults be saved.
            this.panelCallback.onEnableConfirm();
        } catch (Exception e) {
            // Failures such as an unknown type name or an index out of range are logged and leave
            // the screen as it stood after the removal.
            Util.logWarning(TAG, "Cannot Load Default Settings, pos=" + index, e);
        }
    }

    /**
     * Back closes without saving; confirm saves, records the edit time and returns RESULT_OK to
     * the caller.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != ResourceIdsMain.backButton) {
            if (id == ResourceIdsMain.confirmButton) {
                this.saveSettings();
                ChartSettings.saveEditTime(this);
                // -1 is Activity.RESULT_OK.
                this.setResult(-1);
                this.finish();
            }
        } else {
            // No result is set here, so the caller sees the default RESULT_CANCELED.
            this.finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView, so it runs before any view or string in this screen is
        // loaded.
        applyLanguage(AadcSettings.pendingLanguage);
        this.setContentView(LayoutIds.activityLayout);
        this.scrollView = this.findViewById(ResourceIdsMain.scrollView);
        TextView titleView = this.findViewById(ResourceIdsMain.screenTitle);
        this.paramContainer = this.findViewById(ResourceIdsMain.paramContainer);
        titleView.setText(this.getIntent().getStringExtra("t"));
        this.confirmButton = this.findViewById(ResourceIdsMain.confirmButton);
        this.confirmButton.setOnClickListener(this);
        this.findViewById(ResourceIdsMain.backButton).setOnClickListener(this);
        // Must run before any card is built, because the row constructors look up display names in
        // these maps right away.
        this.loadNameMaps();
        // -1 when the extra is missing, which selects the show-every-sub-chart layout.
        this.selectedPosition = this.getIntent().getIntExtra("so", -1);
        this.selectedType = this.getIntent().getStringExtra("e");
        // Main-chart mode shows the selected overlay's group from the live main chart, bound
        // directly to its objects.
        if (this.getIntent().getBooleanExtra("im", false)) {
            boolean isCurrent = this.selectedType.equalsIgnoreCase(ChartSettings.getSettings().mainChart.indicator);
            List groups = this.getMaGroups(this.selectedType, ChartSettings.getSettings().mainChart);

            for (Object groupObj : groups) {
                OverlayParams data = (OverlayParams) groupObj;
                String title = this.getString(ChartStrings.mainChartTitle) + (isCurrent ? this.getString(ChartStrings.currentMarker) : "");
                this.addParamGroup(-1, data, title, this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel));
            }
        } else {
            String[] subChartNames;
            // All-sub-charts mode shows one card per sub chart, with header index i.
            if (this.selectedPosition == -1) {
                List indicatorGroups = this.getIndicatorGroups(this.selectedType,
                        ChartSettings.getSubChart(0),
                        ChartSettings.getSubChart(1),
                        ChartSettings.getSubChart(2));
                subChartNames = new String[]{ChartSettings.getIndicatorName(0),
                        ChartSettings.getIndicatorName(1),
                        ChartSettings.getIndicatorName(2)};

                for (int i = 0; i < indicatorGroups.size(); ++i) {
                    boolean isCurrent = subChartNames[i].equalsIgnoreCase(this.selectedType);
                    OverlayParams groupData = (OverlayParams) indicatorGroups.get(i);
                    String title = this.getString(ChartStrings.subChartTitle) + (i + 1) + (isCurrent ? this.getString(ChartStrings.currentMarker) : "");
                    // Card position i doubles as the header's reset index, which onIndexSelected
                    // relies on when it replaces cards.
                    this.addParamGroup(i, groupData, title, this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel));
                }
            } else {
                // Single sub-chart mode shows only that sub chart's group, placed at position 0.
                List groups = this.getIndicatorGroups(this.selectedType,
                        ChartSettings.getSubChart(this.selectedPosition),
                        null, null);
                subChartNames = new String[]{ChartSettings.getIndicatorName(0),
                        ChartSettings.getIndicatorName(1),
                        ChartSettings.getIndicatorName(2)};
                // The current marker shows when the selected sub chart currently displays this
                // indicator.
                boolean isCurrent = subChartNames[this.selectedPosition].equalsIgnoreCase(this.selectedType);

                for (int i = 0; i < groups.size(); ++i) {
                    OverlayParams groupData = (OverlayParams) groups.get(i);
                    String title = this.getString(ChartStrings.subChartTitle) + (this.selectedPosition + 1) + (isCurrent ? this.getString(ChartStrings.currentMarker) : "");
                    // Passing selectedPosition keeps the header's reset aimed at the right sub
                    // chart although the card sits at position 0.
                    this.addParamGroupAt(i, groupData, title, this.getString(ChartStrings.nameLabel), this.getString(ChartStrings.optionLabel), this.selectedPosition);
                }
            }
        }

    }
}
