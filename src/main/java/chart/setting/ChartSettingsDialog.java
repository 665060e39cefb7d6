/*
 * Shows a frameless dialog in one of two modes, chosen by the arguments that the two factory
 * methods store. In list mode a RecyclerView shows strings with a check mark on the selected
 * position, and a tap reports that position through the callback and dismisses. In parameter mode
 * up to five rows show values with plus and minus steppers, and Done returns every shown value's
 * text as a String[]. The callback is kept only in a field, not in the arguments bundle.
 * setMainAndSubIndex has to run before the view is created, because step and limit loading happens
 * only inside onCreateView through setupMode.
 */
package chart.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.chart.ui.ChartSettings;

import app.chart.settings.MainChartSetting;
import app.chart.settings.OverlayParams;
import app.chart.settings.ParamValue;
import app.chart.settings.SubChartSetting;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.util.Callback2;

import divider.DividerDecorations;


import java.util.Arrays;
import java.util.HashMap;

public class ChartSettingsDialog extends DialogFragment {

    /**
     * Binds a fixed string array to rows. A tap records the tapped position as selected, rebinds
     * every row so the check mark moves, and then forwards the position to the callback.
     */
    private static class ChartListAdapter extends RecyclerView.Adapter<ChartListViewHolder> {

        private String[] items;

        /**
         * A position into items. The default of -1 from the dialog matches no position, so no row
         * shows a check.
         */
        private int selectedIndex;
        private Callback2<Integer> itemCallback;
        /**
         * Compared by equals against each item's text, so every item equal to this key is hidden,
         * including duplicates.
         */
        private String hiddenKey = null;

        ChartListAdapter(String[] items, int selectedId, Callback2<Integer> callback) {
            this.items = items;
            this.selectedIndex = selectedId;
            this.itemCallback = callback;
        }

        @Override
        public int getItemCount() {
            return this.items.length;
        }

        @Override
        public void onBindViewHolder(ChartListViewHolder viewHolder, int pos) {
            // The hidden entry collapses to a zero-size row
            if (hiddenKey != null && hiddenKey.equals(items[pos])) {
                viewHolder.itemView.setVisibility(View.GONE);
                // Recycled views keep their last visibility and size, so the visible branch below
                // must restore both; without that, a view reused from a hidden row would stay
                // collapsed.
                viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
                return;
            }
            viewHolder.itemView.setVisibility(View.VISIBLE);
            // Converts 48dp to pixels and adds 0.5 before rounding. For example, at density 2.0
            // this gives 96 + 0.5, which rounds to 97 pixels.
            int height = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, viewHolder.itemView.getContext().getResources().getDisplayMetrics()) + 0.5f);
            viewHolder.itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height));
            viewHolder.nameText.setText(this.items[pos]);
            viewHolder.checkIcon.setVisibility(pos == selectedIndex ? View.VISIBLE : View.INVISIBLE);
            // The lambda captures pos at bind time. That stays correct because the items never
            // change and every click rebinds all rows.
            viewHolder.itemView.setOnClickListener(v -> onItemClicked(pos, v));
        }

        private void onItemClicked(int pos, View view) {
            this.selectedIndex = pos;
            // Every row is rebound, not only the old and new rows, so the check icon is recomputed
            // against the new selectedIndex everywhere.
            notifyDataSetChanged();
            if (itemCallback != null) {
                this.itemCallback.accept(pos);
            }
        }

        @Override
        public ChartListViewHolder onCreateViewHolder(ViewGroup viewGroup, int pos) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_chart_settings_list, viewGroup, false);
            return new ChartListViewHolder(view);
        }

        public void setHiddenKey(String hiddenKey) {
            this.hiddenKey = hiddenKey;
        }

        /**
         * Changes the selection without notifying the adapter, so it only shows on screen if it
         * happens before the rows are bound.
         */
        public static void setSelectedIndex(ChartListAdapter adapter, int selectedIndex) {
            adapter.selectedIndex = selectedIndex;
        }
    }

    private static class ChartListViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        View checkIcon;

        public ChartListViewHolder(View itemView) {
            super(itemView);
            this.nameText = itemView.findViewById(R.id.text_view_name);
            this.checkIcon = itemView.findViewById(R.id.image_view_check);
        }
    }

    /**
     * List mode delivers an Integer position and parameter mode delivers a String[] of the shown
     * values.
     */
    public interface ResultCallback<T> {

        void onResult(T value);
    }

    /**
     * Wraps one inflated parameter row. NaN in a limit field means it was never configured, which
     * makes the steppers fall back to a maximum of 1000, a minimum of 0 and a step derived from
     * the default text.
     */
    private static class ParamRow {
        private final String defaultText;
        private final View plusButton;
        private final View minusButton;
        private final TextView valueView;
        private final TextView nameView;
        private final View container;
        private final View divider;
        private float minValue = Float.NaN, maxValue = Float.NaN, stepValue = Float.NaN;

        ParamRow(View view, String def) {
            this.defaultText = def;
            this.container = view;
            this.plusButton = view.findViewById(R.id.image_view_plus);
            this.minusButton = view.findViewById(R.id.image_view_minus);
            this.valueView = view.findViewById(R.id.text_view_input);
            this.nameView = view.findViewById(R.id.text_view_param_name);
            this.divider = view.findViewById(R.id.view_divider);
            plusButton.setOnClickListener(v -> onPlusClick(v));
            minusButton.setOnClickListener(v -> onMinusClick(v));
        }

        static View getDivider(ParamRow row) {
            return row.divider;
        }

        static TextView getValueView(ParamRow row) {
            return row.valueView;
        }

        static View getContainer(ParamRow row) {
            return row.container;
        }

        static TextView getNameView(ParamRow row) {
            return row.nameView;
        }

        private void onPlusClick(View v) {
            // A step of 0 happens when there is neither a configured step nor default text, and it
            // turns both buttons into no-ops.
            float step = getStep();
            float max = Float.isNaN(maxValue) ? 1000f : maxValue;
            if (step > 0) {
                // The current text is parsed, the step is added and the sum is capped at max. For
                // example, with text 999.5, step 1 and no configured max, the sum 1000.5 is cut to
                // 1000.
                float value = AppUtils.parseFloatSafe(valueView.getText().toString()) + step;
                // Decimal places follow the step size
                int digits = step < 0.01f ? 3 : step < 0.1f ? 2 : step < 1 ? 1 : 0;
                valueView.setText(AppUtils.formatWithDigits(Math.min(value, max),
                        1, false, digits));
            }
        }

        private void onMinusClick(View v) {
            float step = getStep();
            // With no configured minimum the value cannot go below 0. For example, text 0.05 with
            // step 0.1 gives -0.05, which is raised to 0.
            float min = Float.isNaN(minValue) ? 0 : minValue;
            if (step > 0) {
                float value = AppUtils.parseFloatSafe(valueView.getText().toString()) - step;
                // Only when the step is exactly 1, the result is exactly 0 and 0 is not below the
                // minimum is the text set to a plain "0" instead of going through formatWithDigits.
                if (Float.compare(value, 0) == 0 && Float.compare(step, 1) == 0 && min <= 0) {
                    valueView.setText("0");
                } else {
                    // Same digit rule as for plus. For example, a step of 0.05 gives 2 digits,
                    // 0.005 gives 3 and 1 gives 0.
                    int digits = step < 0.01f ? 3 : step < 0.1f ? 2 : step < 1 ? 1 : 0;
                    valueView.setText(AppUtils.formatWithDigits(Math.max(value, min),
                            1, false, digits));
                }
            }
        }

        // Without a configured step, derive it from the magnitude of the default value
        float getStep() {
            // For example, a default of "0.05" gives 0.01, "0.5" gives 0.1 and "20" gives 1. A
            // negative default such as "-3" is also below 0.1 and gives 0.01.
            if (Float.isNaN(stepValue)) {
                if (!TextUtils.isEmpty(defaultText)) {
                    float value = AppUtils.parseFloatSafe(defaultText);
                    if (value < 0.1f) {
                        return 0.01f;
                    } else if (value < 1) {
                        return 0.1f;
                    } else {
                        return 1f;
                    }
                } else {
                    return 0;
                }
            } else {
                return stepValue;
            }
        }

        /**
         * The argument order is step, max, min. loadParamSettings passes spread, maxValue and
         * minValue in that order.
         */
        void setLimits(float step, float max, float min) {
            this.stepValue = step;
            this.maxValue = max;
            this.minValue = min;
        }
    }

    public static final String TAG = "g";
    private static final String
            ARG_TITLE = "main_title", ARG_DATA = "data",
            ARG_FLAG = "flag", ARG_ID = "id", ARG_DEFAULT_DATA = "source";
    // Modes: edit indicator parameters, or pick one entry from a list
    private static final int FLAG_PARAMS = 0, FLAG_LIST = 1;

    private View cancelView;
    private TextView titleView;
    private View doneView;
    private ResultCallback resultCallback;
    /**
     * mode is replaced from the arguments in onCreateView. selectedId is read there only in list
     * mode.
     */
    private int mode = FLAG_LIST, selectedId = -1;
    /**
     * The length of paramValues decides how many of the five rows are shown. More than five values
     * would index past paramRows in fillParamTexts.
     */
    private String[] paramValues, listItems, defaultParamValues;
    private ParamRow[] paramRows;
    private View listContainer, paramsContainer;
    private RecyclerView recyclerView;
    private ChartListAdapter listAdapter;
    private View resetView;
    /**
     * Read in onCreate from the activity's orientation, and used only to hide Done in list mode.
     */
    private boolean isCompact = false;
    private String highlightKey = null;
    /**
     * Indicator positions set through setMainAndSubIndex. A value of -1 means none is selected.
     */
    private int mainIndex = -1, subIndex = -1;

    private void onCancelClicked(View view) {
        dismiss();
    }

    /**
     * Done is made visible only in parameter mode. The result has exactly as many entries as the
     * incoming values and reads the text currently shown, not a parsed number.
     */
    private void onDoneClicked(View view) {
        if (resultCallback != null) {
            int size = paramValues.length;
            String[] ret = new String[size];
            for (int i = 0; i < size; i++) {
                ret[i] = ParamRow.getValueView(paramRows[i]).getText().toString();
            }
            resultCallback.onResult(ret);
        }
        dismiss();
    }

    /**
     * Restores the default texts only in parameter mode and only when defaults exist. Rows beyond
     * the defaults' length keep their current text.
     */
    private void onResetClicked(View view) {
        if (mode == FLAG_PARAMS) {
            if (defaultParamValues != null && defaultParamValues.length > 0) {
                fillParamTexts(defaultParamValues);
            }
        }
    }

    private void onParamClicked(ParamRow row, View view) {
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            // Opens the activity's keypad to edit this row's value view. The filter lambda accepts
            // every item.
            activity.showKeypad(ParamRow.getValueView(row), item -> true, true);
        }
    }

    /**
     * Without a callback the dialog stays open and only the check mark moves.
     */
    private void onItemSelected(Integer index) {
        if (resultCallback != null) {
            resultCallback.onResult(index);
            dismiss();
        }
    }

    /**
     * Loads the default indicator settings, builds a name map from two resource arrays and picks
     * one indicator's parameter list by index. It then relabels the rows and applies each
     * parameter's step, max and min. Any exception is logged and swallowed, which leaves the
     * generic labels and the derived steps in place.
     */
    private void loadParamSettings(int mainIndex, int subIndex) {
        try {
            AppUtils.logInfo(TAG, "[loadParamSettingFromAADC] main: " + mainIndex + " , sub: " + subIndex);
            MainChartSetting main = (mainIndex == -1) ? null : ChartSettings.loadMainChartDefault(recyclerView.getContext());
            SubChartSetting sub = (subIndex == -1) ? null : ChartSettings.loadSubChartDefault(recyclerView.getContext());
            OverlayParams overlay = null;
            // The two arrays are paired by position. A value array shorter than the key array
            // throws, and the catch below absorbs it.
            String[] key = getResources().getStringArray(R.array.aadc_param_map_key);
            String[] value = getResources().getStringArray(R.array.aadc_param_map_value);
            HashMap<String, String> map = new HashMap<>();
            int index = 0;
            for (index = 0; index < key.length; ++index) {
                map.put(key[index], value[index]);
            }

            // Only the listed main indices select parameters. For example, mainIndex 4 leaves
            // overlay null.
            if (mainIndex != -1) {
                switch (mainIndex) {
                    case 1:
                        overlay = main.smaParams;
                        break;
                    case 2:
                        overlay = main.wmaParams;
                        break;
                    case 3:
                        overlay = main.emaParams;
                        break;
                    case 5:
                        overlay = main.sarParams;
                        break;
                    case 9:
                        overlay = main.bbParams;
                        break;
                    default:
                        break;
                }
            }

            // A sub chart selection takes precedence over the main chart one
            if (subIndex != -1) {
                // A sub index without a case, such as 1, leaves any overlay chosen from the main
                // index unchanged.
                switch (subIndex) {
                    case 2:
                        overlay = sub.rsiParams;
                        break;
                    case 3:
                        overlay = sub.macdParams;
                        break;
                    case 4:
                        overlay = sub.mtmParams;
                        break;
                    case 5:
                        overlay = sub.rocParams;
                        break;
                    case 6:
                        overlay = sub.fastSTCParams;
                        break;
                    case 7:
                        overlay = sub.slowSTCParams;
                        break;
                    case 8:
                        overlay = sub.willRParams;
                        break;
                    case 11:
                        overlay = sub.dmiParams;
                        break;
                    case 12:
                        overlay = sub.volPlusParams;
                        break;
                    case 14:
                        overlay = sub.turnPlusParams;
                        break;
                    case 16:
                        overlay = sub.kdjParams;
                        break;
                    case 17:
                        overlay = sub.biasParams;
                        break;
                    case 18:
                        overlay = sub.psyParams;
                        break;
                    case 19:
                        overlay = sub.trixParams;
                        break;
                    case 20:
                        overlay = sub.chaikinParams;
                        break;
                    case 21:
                        overlay = sub.cmfParams;
                        break;
                    case 22:
                        overlay = sub.ultParams;
                        break;
                    default:
                        break;
                }
            }
            // With no matching indicator the rows keep the generic labels that setupMode set.
            if (null == overlay) {
                return;
            }
            // Parameter i drives row i. More than five parameters would throw after the first five
            // rows were updated, and the catch absorbs it.
            for (index = 0; index < overlay.params.size(); ++index) {
                ParamValue param = overlay.params.get(index);
                ParamRow.getNameView(paramRows[index]).setText(map.get(param.paramName));
                // The parameter's spread becomes the row's step size. All three values are
                // narrowed from double to float.
                paramRows[index].setLimits(Double.valueOf(param.spread).floatValue(), Double.valueOf(param.maxValue).floatValue(), Double.valueOf(param.minValue).floatValue());
            }
        } catch (Exception e) {
            AppUtils.logThrowable(TAG, e);
        }
    }

    /**
     * id is the position to mark as selected when the list opens.
     */
    public static ChartSettingsDialog newListInstance(String title, String[] list, int id, ResultCallback<Integer> callback) {
        ChartSettingsDialog dialog = new ChartSettingsDialog();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_DATA, list);
        args.putInt(ARG_ID, id);
        args.putInt(ARG_FLAG, FLAG_LIST);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * defaultParams supplies the reset values and also each row's fallback step size.
     */
    public static ChartSettingsDialog newParamInstance(String title, String[] params, String[] defaultParams, ResultCallback<String[]> callback) {
        ChartSettingsDialog dialog = new ChartSettingsDialog();
        dialog.setCallback(callback);
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putStringArray(ARG_DATA, params);
        args.putStringArray(ARG_DEFAULT_DATA, defaultParams);
        args.putInt(ARG_FLAG, FLAG_PARAMS);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * In parameter mode the generic labels are set first, so that loadParamSettings can replace
     * them with indicator-specific names. Rows and dividers beyond the value count are removed
     * from layout, and dividers appear only when marketType is 2.
     */
    private void setupMode() {
        if (mode == FLAG_PARAMS) {
            ParamRow.getNameView(paramRows[0]).setText(R.string.stock_chart_parameter_1);
            ParamRow.getNameView(paramRows[1]).setText(R.string.stock_chart_parameter_2);
            ParamRow.getNameView(paramRows[2]).setText(R.string.stock_chart_parameter_3);
            ParamRow.getNameView(paramRows[3]).setText(R.string.stock_chart_parameter_4);
            ParamRow.getNameView(paramRows[4]).setText(R.string.stock_chart_parameter_5);
            for (int i = 0; i < paramRows.length; ++i) {
                ParamRow.getContainer(paramRows[i]).setVisibility(
                        i < paramValues.length ? View.VISIBLE : View.GONE);
                ParamRow.getDivider(paramRows[i]).setVisibility(
                        (AppUtils.marketType == 2 &&
                                i < paramValues.length) ? View.VISIBLE : View.GONE);
            }
            fillParamTexts(paramValues);
            loadParamSettings(mainIndex, subIndex);
        } else if (mode == FLAG_LIST) {
            // The selected position goes into the constructor and is set again through the static
            // setter. Both happen before setAdapter, so the first bind shows it.
            listAdapter = new ChartListAdapter(listItems, selectedId, m -> onItemSelected(m));
            listAdapter.setHiddenKey(highlightKey);
            ChartListAdapter.setSelectedIndex(listAdapter, selectedId);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            if (AppUtils.marketType == 2) {
                // The casts truncate. For example, at density 3.0 the 0.5dp line becomes 1 pixel
                // and the 10.5dp margin becomes 31 pixels.
                int lineWeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, getResources().getDisplayMetrics());
                int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10.5f, getResources().getDisplayMetrics());
                recyclerView.addItemDecoration(new DividerDecorations
                        .DividerBuilder(getActivity())
                        .color(android.graphics.Color.parseColor("#dfdfdf"))
                        .size(lineWeight)
                        .marginStart(margin)
                        .marginEnd(margin)
                        .showFirstDivider(false)
                        .showLastDivider(true)
                        .build());
            }
            recyclerView.setAdapter(listAdapter);
        }
    }

    /**
     * Writes values[i] into row i. The array must not be longer than the five rows.
     */
    private void fillParamTexts(String[] values) {
        for (int i = 0; i < values.length; ++i) {
            ParamRow.getValueView(paramRows[i]).setText(values[i]);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.DialogTheme);
        // Computed before onCreateView, which reads it to decide how Done is hidden.
        isCompact = AppUtils.isLandscape(getActivity());
    }

    public void setCallback(ResultCallback<?> callback) {
        this.resultCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_image_chart_list_and_params, container, false);
        cancelView = root.findViewById(R.id.text_view_cancel);
        titleView = root.findViewById(R.id.text_view_title);
        doneView = root.findViewById(R.id.text_view_done);
        paramsContainer = root.findViewById(R.id.container_params);
        listContainer = root.findViewById(R.id.container_list);
        resetView = root.findViewById(R.id.text_view_reset);
        recyclerView = root.findViewById(R.id.recycler_view);
        // getArguments is assumed to be non-null, which holds only for instances created by the
        // two factory methods.
        mode = getArguments().getInt(ARG_FLAG);
        String title = getArguments().getString(ARG_TITLE);
        titleView.setText(title);
        AppUtils.logInfo(TAG, "mMode: " + mode);
        if (mode == FLAG_PARAMS) {
            doneView.setVisibility(View.VISIBLE);
            listContainer.setVisibility(View.GONE);
            paramsContainer.setVisibility(View.VISIBLE);
            paramValues = getArguments().getStringArray(ARG_DATA);
            defaultParamValues = getArguments().getStringArray(ARG_DEFAULT_DATA);
            // Guards against a missing or short defaults array. A row without a default gets null
            // text, so its step is 0 unless loadParamSettings sets limits.
            int len = (null == defaultParamValues) ? 0 : defaultParamValues.length;
            paramRows = new ParamRow[5];
            paramRows[0] = new ParamRow(root.findViewById(R.id.view_param_1),
                    len > 0 ? defaultParamValues[0] : null);
            paramRows[1] = new ParamRow(root.findViewById(R.id.view_param_2),
                    len > 1 ? defaultParamValues[1] : null);
            paramRows[2] = new ParamRow(root.findViewById(R.id.view_param_3),
                    len > 2 ? defaultParamValues[2] : null);
            paramRows[3] = new ParamRow(root.findViewById(R.id.view_param_4),
                    len > 3 ? defaultParamValues[3] : null);
            paramRows[4] = new ParamRow(root.findViewById(R.id.view_param_5),
                    len > 4 ? defaultParamValues[4] : null);
            AppUtils.logInfo(TAG, "Params: " + Arrays.toString(paramValues));
            AppUtils.logInfo(TAG, "Default Params: " + Arrays.toString(defaultParamValues));
            // Must run after paramRows is filled, because setupMode labels and shows those rows.
            setupMode();
            fillParamTexts(paramValues);
        } else if (mode == FLAG_LIST) {
            // GONE frees Done's space in compact layout, while INVISIBLE keeps the space but hides
            // the button.
            doneView.setVisibility(isCompact ? View.GONE : View.INVISIBLE);
            listContainer.setVisibility(View.VISIBLE);
            paramsContainer.setVisibility(View.GONE);
            listItems = getArguments().getStringArray(ARG_DATA);
            selectedId = getArguments().getInt(ARG_ID, -1);
            AppUtils.logInfo(TAG, "List: " + Arrays.toString(listItems));
            setupMode();
        }
        cancelView.setOnClickListener(v -> onCancelClicked(v));
        doneView.setOnClickListener(v -> onDoneClicked(v));
        resetView.setOnClickListener(v -> onResetClicked(v));
        // paramRows stays null in list mode. In parameter mode every row, hidden ones included,
        // gets a keypad listener.
        if (paramRows != null) {
            for (ParamRow row : paramRows) {
                ParamRow.getValueView(row).setOnClickListener(v -> onParamClicked(row, v));
            }
        }
        return root;
    }

    /**
     * Read only by setupMode during onCreateView, so calling this after the view exists has no
     * effect on the rows already shown.
     */
    public void setMainAndSubIndex(int mainIndex, int subIndex) {
        this.mainIndex = mainIndex;
        this.subIndex = subIndex;
    }
}
