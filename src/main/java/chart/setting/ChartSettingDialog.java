/*
 * Edits the chart settings for one chart page: the period, the main chart type and its parameters,
 * three sub-chart indicators with their parameters, and volume display. newInstance stores the
 * page type, initViews reads it back and takes the shared ChartSetting from the host activity, and
 * bindListeners loads every value from that object under keys chosen by page type, then fills the
 * buttons. Each button opens a ChartSettingsDialog whose callback updates a field and refreshes
 * the labels. Confirm calls saveSettings, which writes the fields back under the same keys and
 * persists them, then dismisses and notifies the optional listener; cancel only dismisses.
 */
package chart.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.fragments.BaseRequestFragment;
import app.theme.ChartUrlBuilder;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.ChartSetting;
import com.kyleduo.switchbutton.SwitchButton;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Full-screen dialog fragment. It builds no request, so its whole lifecycle is createView, then
 * initViews, then bindListeners, then user clicks.
 */
public class ChartSettingDialog extends BaseRequestFragment {

    public final static String TAG = "g0";

    /**
     * Page types that get their own key prefix (futures, forex, US). Any other value, including
     * the fallback 8 from initViews, uses the unprefixed keys.
     */
    private static final int PAGE_FUTURES_CHART = 64;
    private static final int PAGE_FOREX_CHART = 65;
    private static final int PAGE_US_CHART = 70;

    /**
     * The page type travels in the arguments bundle under "page", where initViews reads it back.
     */
    public static ChartSettingDialog newInstance(int pageType) {

        ChartSettingDialog dialog = new ChartSettingDialog();

        // Bundle params
        Bundle args = new Bundle();
        args.putInt("page", pageType);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Optional. When it is null, confirming still saves and dismisses but notifies no one.
     */
    private ChartSettingDialogListener listener;

    private TextView mainChartDataTypeButton;
    private TextView mainChartDataTypeOptionButton;
    private TextView mainChartIndicatorButton;
    private TextView mainChartIndicatorParamButton;
    private TextView subChart1TypeButton;
    private TextView subChart1ParamButton;
    private TextView subChart2TypeButton;
    private TextView subChart2ParamButton;
    private TextView subChart3TypeButton;
    private TextView subChart3ParamButton;

    private View cancelButton;
    private View confirmButton;

    private SwitchButton volumeSwitch;

    /**
     * Shared settings object from MainActivity. Values are read from it and written to it under
     * page-specific keys.
     */
    private ChartSetting settings;

    private int pageType;

    /**
     * Initial volume flag from settings, used only to set the switch. saveSettings reads the
     * switch itself, not this field.
     */
    private boolean volumeDisplayed;

    /**
     * periodIndex picks a row of ChartUrlBuilder.periodGroupIds and periodOption a column in it.
     * After any selection, periodType equals periodGroupIds[periodIndex][periodOption].
     */
    private int periodIndex;
    private int periodOption;
    private int periodType;

    /**
     * Chart types are stored as ids and turned into list indexes through ChartUrlBuilder. Each
     * params array is indexed by that type index, and a null row means the type has no editable
     * parameters.
     */
    private int mainChartType;
    private String[][] mainChartParams;

    private int subChart1Type;
    private String[][] subChart1Params;

    private int subChart2Type;
    private String[][] subChart2Params;

    private int subChart3Type;
    private String[][] subChart3Params;

    @Override
    public void onCreate(Bundle ss) {
        super.onCreate(ss);
        // Frameless style with the app dialog theme. It is set in onCreate so that it applies when
        // the dialog is built.
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
    }

    @Override
    protected Request createRequest(int page) {
        // No network data is needed, so this returns no request.
        return null;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment machinery adds the view to its
        // container.
        View view = inflater.inflate(R.layout.dialog_image_chart_setting, container, false);

        volumeSwitch = (SwitchButton) view.findViewById(R.id.switch_vol);

        mainChartDataTypeButton = (TextView) view.findViewById(R.id.button_main_chart_data_type);
        mainChartDataTypeOptionButton = (TextView) view.findViewById(R.id.button_main_chart_data_type_option);
        mainChartIndicatorButton = (TextView) view.findViewById(R.id.button_main_chart_indicator);
        mainChartIndicatorParamButton = (TextView) view.findViewById(R.id.button_main_chart_indicator_param);

        subChart1TypeButton = (TextView) view.findViewById(R.id.button_sub_chart_type_1);
        subChart1ParamButton = (TextView) view.findViewById(R.id.button_sub_chart_type_param_1);

        subChart2TypeButton = (TextView) view.findViewById(R.id.button_sub_chart_type_2);
        subChart2ParamButton = (TextView) view.findViewById(R.id.button_sub_chart_type_param_2);

        subChart3TypeButton = (TextView) view.findViewById(R.id.button_sub_chart_type_3);
        subChart3ParamButton = (TextView) view.findViewById(R.id.button_sub_chart_type_param_3);

        cancelButton = view.findViewById(R.id.button_cancel);
        confirmButton = view.findViewById(R.id.button_confirm);

        return view;
    }

    @Override
    protected void initViews(View view) {
        // Requires the host activity to be MainActivity. The cast throws otherwise.
        settings = ((MainActivity) getActivity()).getChartSetting();

        // Without arguments the page type falls back to 8. That matches none of the three page
        // constants, so every key helper returns its default key.
        if (getArguments() != null) {
            pageType = getArguments().getInt("page");
        } else {
            pageType = 8;
        }
    }

    @Override
    protected void bindListeners(View view) {
        // On the forex page the row holding the volume switch (its grandparent view) is made
        // INVISIBLE, so it still takes up layout space. The switch state is still saved on
        // confirm.
        if (isForexPage()) {
            ((View) volumeSwitch.getParent().getParent()).setVisibility(View.INVISIBLE);
        }

        cancelButton.setOnClickListener((v) -> onCancelClicked(v));
        confirmButton.setOnClickListener((v) -> onConfirmClicked(v));

        // Defaults apply when a key is absent: volume shown, main type id 1, and sub-chart ids 1,
        // 2 and 3. These are ids, not list indexes.
        volumeDisplayed = settings.getBooleanExtra(isDisplayVolumeKey(pageType), true);

        mainChartType = settings.getIntExtra(mainChartTypeKey(pageType), 1);

        subChart1Type = settings.getIntExtra(subChart1TypeKey(pageType), 1);

        subChart2Type = settings.getIntExtra(subChart2TypeKey(pageType), 2);

        subChart3Type = settings.getIntExtra(subChart3TypeKey(pageType), 3);

        periodType = settings.getIntExtra(periodTypeKey(pageType), 0);

        // Splits the stored period id into its group row (0) and option column (1), so both
        // choosers can preselect the current entry.
        periodIndex = ChartUrlBuilder.findPeriodGroup(periodType, 0);

        periodOption = ChartUrlBuilder.findPeriodGroup(periodType, 1);

        // These arrays must already exist in settings, since updateParamButtonsEnabled and the
        // param dialogs index them without a null check.
        mainChartParams = (String[][]) settings.getSerializableExtra(mainChartParaKey(pageType));
        subChart1Params = (String[][]) settings.getSerializableExtra(subChart1ParaKey(pageType));
        subChart2Params = (String[][]) settings.getSerializableExtra(subChart2ParaKey(pageType));
        subChart3Params = (String[][]) settings.getSerializableExtra(subChart3ParaKey(pageType));

        // Fields are loaded before the refresh calls because both read them. Click listeners are
        // bound last, once the labels are consistent.
        volumeSwitch.setChecked(volumeDisplayed);

        refreshButtonTexts();

        updateParamButtonsEnabled();

        bindClickListeners();
    }

    private void bindClickListeners() {
        mainChartDataTypeButton.setOnClickListener(this::showPeriodTypeDialog);
        mainChartDataTypeOptionButton.setOnClickListener(this::showPeriodOptionDialog);
        mainChartIndicatorButton.setOnClickListener(this::showMainChartTypeDialog);
        mainChartIndicatorParamButton.setOnClickListener(this::showMainChartParamDialog);
        subChart1TypeButton.setOnClickListener(this::showSubChart1TypeDialog);
        subChart1ParamButton.setOnClickListener(this::showSubChart1ParamDialog);
        subChart2TypeButton.setOnClickListener(this::showSubChart2TypeDialog);
        subChart2ParamButton.setOnClickListener(this::showSubChart2ParamDialog);
        subChart3TypeButton.setOnClickListener(this::showSubChart3TypeDialog);
        subChart3ParamButton.setOnClickListener(this::showSubChart3ParamDialog);
    }

    private void refreshButtonTexts() {
        // The period label comes from period_type_list at periodIndex. The option label comes from
        // the resource array for that group, at periodOption.
        mainChartDataTypeButton.setText(getResources().getStringArray(R.array.period_type_list)[periodIndex]);

        mainChartDataTypeOptionButton.setText(getResources().getStringArray(ChartUrlBuilder.periodListResIds[periodIndex])[periodOption]);

        // Sub-chart labels always use sub_chart_type_display with indexOfIndicatorType, even on
        // the forex page where the type chooser lists sub_chart_type_forex.
        mainChartIndicatorButton.setText(getResources().getStringArray(R.array.main_chart_type_display)[ChartUrlBuilder.indexOfMainChartType(mainChartType)]);
        subChart1TypeButton.setText(getResources().getStringArray(R.array.sub_chart_type_display)[ChartUrlBuilder.indexOfIndicatorType(subChart1Type)]);
        subChart2TypeButton.setText(getResources().getStringArray(R.array.sub_chart_type_display)[ChartUrlBuilder.indexOfIndicatorType(subChart2Type)]);
        subChart3TypeButton.setText(getResources().getStringArray(R.array.sub_chart_type_display)[ChartUrlBuilder.indexOfIndicatorType(subChart3Type)]);
    }

    /**
     * A param button is enabled only when the params row for the current type is non-null. For
     * example, if mainChartParams[2] is null and the main type maps to index 2, the main param
     * button is disabled.
     */
    private void updateParamButtonsEnabled() {
        int mainType = ChartUrlBuilder.indexOfMainChartType(mainChartType);
        String[] mainParams = mainChartParams[mainType];
        mainChartIndicatorParamButton.setEnabled(mainParams != null);

        int subType = ChartUrlBuilder.indexOfIndicatorType(subChart1Type);
        String[] subParams = subChart1Params[subType];
        subChart1ParamButton.setEnabled(subParams != null);

        subType = ChartUrlBuilder.indexOfIndicatorType(subChart2Type);
        subParams = subChart2Params[subType];
        subChart2ParamButton.setEnabled(subParams != null);

        subType = ChartUrlBuilder.indexOfIndicatorType(subChart3Type);
        subParams = subChart3Params[subType];
        subChart3ParamButton.setEnabled(subParams != null);
    }

    /**
     * Each key helper maps the page type to a prefixed preference key, so futures, forex, US and
     * other pages keep separate settings.
     */
    private String mainChartParaKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_main_chart_para";
            }
            case PAGE_FOREX_CHART: {
                return "forex_main_chart_para";
            }
            case PAGE_US_CHART: {
                return "us_main_chart_para";
            }
            default: {
                return "main_chart_para";
            }
        }
    }

    private String mainChartTypeKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_main_chart_type";
            }
            case PAGE_FOREX_CHART: {
                return "forex_main_chart_type";
            }
            case PAGE_US_CHART: {
                return "us_main_chart_type";
            }
            default: {
                return "main_chart_type";
            }
        }
    }

    private String periodTypeKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_chart_period_type";
            }
            case PAGE_FOREX_CHART: {
                return "forex_chart_period_type";
            }
            case PAGE_US_CHART: {
                return "us_chart_period_type";
            }
            default: {
                return "chart_period_type";
            }
        }
    }

    /**
     * Items for the period option chooser. On the forex page, groups 3 and 4 drop their last
     * option. For example, a five-entry list becomes its first four. The copy goes through a Guava
     * ArrayList because the returned array cannot shrink.
     */
    private String[] getPeriodOptionItems() {
        String[] items = getResources().getStringArray(ChartUrlBuilder.periodListResIds[periodIndex]);
        if (isForexPage()) {
            if (periodIndex == 3 || periodIndex == 4) {
                List<String> itemList = Lists.newArrayList(items);
                // Because only the tail is removed, indexes of the remaining entries still line up
                // with periodGroupIds columns.
                itemList.remove(itemList.size() - 1);
                return itemList.toArray(new String[0]);
            }
        }

        return items;
    }

    /**
     * Unlike the other helpers, this one has no US case, so the US page shares "is_display_volume"
     * with the default pages.
     */
    private String isDisplayVolumeKey(int pageType) {
        switch (pageType) {
            case PAGE_FOREX_CHART: {
                return "forex_is_display_volume";
            }
            case PAGE_FUTURES_CHART: {
                return "futures_is_display_volume";
            }
            default: {
                return "is_display_volume";
            }
        }
    }

    private String subChart1ParaKey(int pageType) {
        switch (pageType) {
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart1_para";
            }
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart1_para";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart1_para";
            }
            default: {
                return "sub_chart1_para";
            }

        }
    }

    private String subChart2ParaKey(int pageType) {
        switch (pageType) {
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart2_para";
            }
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart2_para";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart2_para";
            }
            default: {
                return "sub_chart2_para";
            }

        }
    }

    private String subChart3ParaKey(int pageType) {
        switch (pageType) {
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart3_para";
            }
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart3_para";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart3_para";
            }
            default: {
                return "sub_chart3_para";
            }

        }
    }

    private String subChart1TypeKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart1_type";
            }
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart1_type";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart1_type";
            }
            default: {
                return "sub_chart1_type";
            }
        }

    }

    private String subChart2TypeKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart2_type";
            }
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart2_type";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart2_type";
            }
            default: {
                return "sub_chart2_type";
            }
        }

    }

    private String subChart3TypeKey(int pageType) {
        switch (pageType) {
            case PAGE_FUTURES_CHART: {
                return "futures_sub_chart3_type";
            }
            case PAGE_FOREX_CHART: {
                return "forex_sub_chart3_type";
            }
            case PAGE_US_CHART: {
                return "us_sub_chart3_type";
            }
            default: {
                return "sub_chart3_type";
            }
        }

    }

    /**
     * The forex page changes the sub-chart type lists, the period options and whether the volume
     * row is visible.
     */
    private boolean isForexPage() {
        return pageType == PAGE_FOREX_CHART;
    }

    private void onCancelClicked(View v) {
        dismiss();
    }

    /**
     * Saving comes before dismissing and notifying, so the listener's onConfirmed sees the updated
     * settings.
     */
    private void onConfirmClicked(View v) {
        saveSettings();
        dismiss();
        if (listener != null) {
            listener.onConfirmed();
        }
    }

    public void setOnSettingChangedListener(ChartSettingDialogListener l) {
        listener = l;
    }

    /**
     * Writes every edited value back under this page's keys, then persists the whole object
     * through PreferenceStore.
     */
    private void saveSettings() {
        // The volume value is taken from the switch state at this moment.
        settings.putExtra(isDisplayVolumeKey(pageType), volumeSwitch.isChecked());

        settings.putExtra(mainChartTypeKey(pageType), mainChartType);

        settings.putExtra(subChart1TypeKey(pageType), subChart1Type);
        settings.putExtra(subChart2TypeKey(pageType), subChart2Type);
        settings.putExtra(subChart3TypeKey(pageType), subChart3Type);

        settings.putExtra(periodTypeKey(pageType), periodType);

        // The params arrays are written back as whole objects, including any rows replaced by the
        // param dialogs.
        settings.putExtra(mainChartParaKey(pageType), mainChartParams);
        settings.putExtra(subChart1ParaKey(pageType), subChart1Params);
        settings.putExtra(subChart2ParaKey(pageType), subChart2Params);
        settings.putExtra(subChart3ParaKey(pageType), subChart3Params);

        PreferenceStore.saveLandscapeChartSettings(getContext(), settings);
    }

    /**
     * The chooser preselects periodIndex, and its callback receives the chosen row index.
     */
    private void showPeriodTypeDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_period),
                getResources().getStringArray(R.array.period_type_list),
                periodIndex,
                this::onPeriodTypeSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Choosing a new group resets the option to 0 and the stored id to that group's first entry.
     * For example, picking row 2 sets periodType to periodGroupIds[2][0].
     */
    private void onPeriodTypeSelected(Integer period) {
        periodIndex = period;
        periodType = ChartUrlBuilder.periodGroupIds[periodIndex][0];
        periodOption = 0;
        refreshButtonTexts();
    }

    /**
     * The item list may be trimmed on the forex page, but the chosen index still maps into the
     * untrimmed periodGroupIds row.
     */
    private void showPeriodOptionDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_period),
                getPeriodOptionItems(),
                periodOption,
                this::onPeriodOptionSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * periodIndex is unchanged, so the new id comes from the same group row at the chosen column.
     */
    private void onPeriodOptionSelected(Integer period) {
        periodOption = period;
        periodType = ChartUrlBuilder.periodGroupIds[periodIndex][periodOption];
        refreshButtonTexts();
    }

    /**
     * The current id is turned into a list index so the chooser preselects it.
     */
    private void showMainChartTypeDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_main_chart),
                getResources().getStringArray(R.array.main_chart_type),
                ChartUrlBuilder.indexOfMainChartType(mainChartType),
                this::onMainChartTypeSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * which is a position in main_chart_type. chartTypeIds turns it back into the stored id, and
     * the param button state is recomputed because the new type may have no params.
     */
    private void onMainChartTypeSelected(Integer which) {
        mainChartType = ChartUrlBuilder.chartTypeIds[which];
        refreshButtonTexts();
        updateParamButtonsEnabled();
    }

    private void showMainChartParamDialog(View view) {
        // The type index is captured when the dialog opens, and the callback writes into that slot
        // even if the type changes before it returns.
        int mainType = ChartUrlBuilder.indexOfMainChartType(mainChartType);
        ChartSettingsDialog dialog = ChartSettingsDialog.newParamInstance(getResources().getStringArray(R.array.main_chart_type)[mainType],
                mainChartParams[mainType],
                ChartUrlBuilder.getDefaultParams(mainType),
                (paras) -> setMainChartParams(mainType, paras));
        // Passes the main chart id and -1 for the sub index, marking this as a main-chart
        // parameter edit.
        dialog.setMainAndSubIndex(mainChartType, -1);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Replaces one row of the params array. The change is persisted only when confirm calls
     * saveSettings.
     */
    private void setMainChartParams(int mainType, String[] paras) {
        mainChartParams[mainType] = paras;
    }

    /**
     * Forex pages use a separate type list and index mapping (indexOfSubChartType), while other
     * pages use the indicator list.
     */
    private void showSubChart1TypeDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_sub_chart_1),
                getResources().getStringArray(isForexPage() ? R.array.sub_chart_type_forex : R.array.sub_chart_type),
                isForexPage() ? ChartUrlBuilder.indexOfSubChartType(subChart1Type) : ChartUrlBuilder.indexOfIndicatorType(subChart1Type),
                this::onSubChart1TypeSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    private void onSubChart1TypeSelected(Integer which) {
        // Maps the chosen position back to an id through the same table family the chooser used:
        // subIndicatorTypeIds on forex, indicatorTypeIds otherwise.
        subChart1Type = isForexPage() ? ChartUrlBuilder.subIndicatorTypeIds[which] : ChartUrlBuilder.indicatorTypeIds[which];
        refreshButtonTexts();
        updateParamButtonsEnabled();
    }

    /**
     * The param title and defaults always use the indicator index and the sub_chart_type list,
     * whatever the page type.
     */
    private void showSubChart1ParamDialog(View view) {
        int subType = ChartUrlBuilder.indexOfIndicatorType(subChart1Type);
        ChartSettingsDialog dialog = ChartSettingsDialog.newParamInstance(getResources().getStringArray(R.array.sub_chart_type)[subType],
                subChart1Params[subType],
                ChartUrlBuilder.getDefaultPeriods(subType),
                (paras) -> setSubChart1Params(subType, paras));
        // Passes -1 for the main index and the sub-chart id, marking this as a sub-chart parameter
        // edit.
        dialog.setMainAndSubIndex(-1, subChart1Type);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Stores the edited parameters for sub-chart 1 at the type index captured when the dialog
     * opened.
     */
    private void setSubChart1Params(int subType, String[] paras) {
        subChart1Params[subType] = paras;
    }

    /**
     * Same flow as sub-chart 1, but it reads and writes the subChart2 fields.
     */
    private void showSubChart2TypeDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_sub_chart_2),
                getResources().getStringArray(isForexPage() ? R.array.sub_chart_type_forex : R.array.sub_chart_type),
                isForexPage() ? ChartUrlBuilder.indexOfSubChartType(subChart2Type) : ChartUrlBuilder.indexOfIndicatorType(subChart2Type),
                this::onSubChart2TypeSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Stores the id for sub-chart 2, then refreshes the labels and the param button state.
     */
    private void onSubChart2TypeSelected(Integer which) {
        subChart2Type = isForexPage() ? ChartUrlBuilder.subIndicatorTypeIds[which] : ChartUrlBuilder.indicatorTypeIds[which];
        refreshButtonTexts();
        updateParamButtonsEnabled();
    }

    /**
     * Parameters for sub-chart 2, keyed by its current indicator index.
     */
    private void showSubChart2ParamDialog(View view) {
        int subType = ChartUrlBuilder.indexOfIndicatorType(subChart2Type);
        ChartSettingsDialog dialog = ChartSettingsDialog.newParamInstance(getResources().getStringArray(R.array.sub_chart_type)[subType],
                subChart2Params[subType],
                ChartUrlBuilder.getDefaultPeriods(subType),
                (paras) -> setSubChart2Params(subType, paras));
        dialog.setMainAndSubIndex(-1, subChart2Type);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Replaces the sub-chart 2 params row, which is saved only on confirm.
     */
    private void setSubChart2Params(int subType, String[] paras) {
        subChart2Params[subType] = paras;
    }

    /**
     * Same flow as sub-chart 1, but it reads and writes the subChart3 fields.
     */
    private void showSubChart3TypeDialog(View view) {
        ChartSettingsDialog dialog = ChartSettingsDialog.newListInstance(getString(R.string.stock_chart_sub_chart_3),
                getResources().getStringArray(isForexPage() ? R.array.sub_chart_type_forex : R.array.sub_chart_type),
                isForexPage() ? ChartUrlBuilder.indexOfSubChartType(subChart3Type) : ChartUrlBuilder.indexOfIndicatorType(subChart3Type),
                this::onSubChart3TypeSelected);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Stores the id for sub-chart 3, then refreshes the labels and the param button state.
     */
    private void onSubChart3TypeSelected(Integer which) {
        subChart3Type = isForexPage() ? ChartUrlBuilder.subIndicatorTypeIds[which] : ChartUrlBuilder.indicatorTypeIds[which];
        refreshButtonTexts();
        updateParamButtonsEnabled();
    }

    /**
     * Parameters for sub-chart 3, keyed by its current indicator index.
     */
    private void showSubChart3ParamDialog(View view) {
        int subType = ChartUrlBuilder.indexOfIndicatorType(subChart3Type);
        ChartSettingsDialog dialog = ChartSettingsDialog.newParamInstance(getResources().getStringArray(R.array.sub_chart_type)[subType],
                subChart3Params[subType],
                ChartUrlBuilder.getDefaultPeriods(subType),
                (paras) -> setSubChart3Params(subType, paras));
        dialog.setMainAndSubIndex(-1, subChart3Type);
        dialog.show(getFragmentManager(), ChartSettingsDialog.TAG);
    }

    /**
     * Replaces the sub-chart 3 params row, which is saved only on confirm.
     */
    private void setSubChart3Params(int subType, String[] paras) {
        subChart3Params[subType] = paras;
    }

    /**
     * Called once after a confirm, when the settings have been saved and the dialog dismissed.
     */
    public static interface ChartSettingDialogListener {
        public void onConfirmed();
    }
}
