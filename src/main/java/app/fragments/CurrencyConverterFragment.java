/*
 * Shows a reorderable list of currencies converted from a chosen base currency and amount.
 * onRestoreState loads the base id, amount and row order from the shared Setting, and onResume
 * fetches fresh values through refreshRates. onResponse2 then fills or updates the list and caches
 * per-unit rates. Without a network, the cached rates are rebased on the base currency and shown
 * through populate. Tapping a row makes it the base and opens a number pad, whose confirmed value
 * becomes the new amount and starts a new fetch; drag-and-drop reorders rows, and each change of
 * base, amount or order is written back by saveSettings.
 */
package app.fragments;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.adapter.CurrencyConverterAdapter;
import app.dialog.input.LimitedNumberInputDialog;

import com.valletro.android.dm.model.Currency;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppConstants;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.TouchInterceptorNew;

import java.util.ArrayList;

public class CurrencyConverterFragment extends BaseDataFragment
        implements View.OnClickListener, TouchInterceptorNew.DropListener,
        LimitedNumberInputDialog.ConfirmListener {
    private TouchInterceptorNew listView;
    private TextView timeView;

    /**
     * Currency ids in display order; each id is also used as an index into labels and into the
     * cached rate array.
     */
    private int[] order;

    private Setting settings;
    private CurrencyConverterAdapter adapter;
    private ArrayList<Currency> currencies;
    /**
     * Amount of the base currency to convert; 1000 when no value was saved.
     */
    private float amount;
    private String[] labels;
    /**
     * Id of the base currency the others are quoted against; it indexes labels for the request's
     * from value and indexes cached rates when rebasing.
     */
    private int againstIndex;

    /**
     * Pixel amount subtracted from the screen height when the list expands; it stays null until
     * the first row tap, and expandList does nothing while it is null.
     */
    private Integer headerOffset = null;

    /**
     * Rebases rates by dividing each one by the rate at position threshold, so that entry becomes
     * 1. Example: {1.0, 7.8, 0.13} with threshold 1 gives about {0.128, 1.0, 0.0167}. A zero at
     * threshold yields infinite or NaN entries.
     */
    private double[] toRelativeRates(int threshold, double[] rates) {
        int length = rates.length;
        double[] relativeRates = new double[length];
        for (int i = 0; i < length; i++) {
            relativeRates[i] = rates[i] / rates[threshold];
        }
        return relativeRates;
    }

    @Override
    protected Request createRequest(int reqCode) {
        Request request = new Request();
        request.setAction("CurrrencyConverterFragment");
        // Flag 356 is what onRequestPrepared checks before logging the exchange tool visit.
        request.addMainFlags(356);
        // Sends the saved language, which falls back to 0 when none is stored.
        request.putExtra("language",
                settings.getIntExtra("language",
                        settings.getIntExtra("language", 0)));
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_currency_converter, container, false);
        listView = (TouchInterceptorNew) rootView.findViewById(R.id.touch_interceptor_list_view);
        timeView = (TextView) rootView.findViewById(R.id.text_view_time);
        return rootView;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // Labels are reloaded on every view creation, but the list and adapter are built only
        // once, so rows survive a rebuilt view while this fragment instance lives.
        labels = getResources().getStringArray(R.array.currency_label);
        if (currencies == null) {
            currencies = new ArrayList<>();
            adapter = new CurrencyConverterAdapter(getActivity(), currencies, CurrencyConverterFragment.this);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        settings = ((MainActivity) getActivity()).getSetting();

        againstIndex = settings.getIntExtra("currency_converter_against", 0);
        amount = settings.getFloatExtra("currency_converter_value", 1000f);

        order = settings.getIntArrayExtra("currency_converter_order");
        // A stored order is used only when it has exactly one entry per known currency; otherwise
        // the default id order is used. A shorter order, which saveSettings writes when the
        // response lacked some currencies, is therefore dropped on the next restore.
        if (order == null || order.length != AppConstants.CurrencyConstants.currencyIds.length) {
            order = AppConstants.CurrencyConstants.currencyIds;
        }
    }

    @Override
    public void onReceiveEvent(int action) {
        super.onReceiveEvent(action);
    }

    @Override
    protected void onBindViews(View rootView) {
        listView.setAdapter(adapter);
        listView.setDropListener(CurrencyConverterFragment.this);
    }

    @Override
    public void onRequestPrepared(Request request) {
        if (request.getMainFlags() == 356) {
            MainActivity activity = (MainActivity) getActivity();
            int language = activity.getSetting().getIntExtra("language", 0);
            String url = activity.getBaseUrl(activity.hasFullAccess(), language) + "exchangetool";
            activity.reportEvent(url);
        }
    }

    /**
     * Caches per-unit rates and the update time so refreshRates can still show values offline.
     */
    private void saveRates(double[] rates, String lastUpdate) {
        settings.putExtra("currency_converter_last_exchange_rate", rates);
        settings.putExtra("currency_converter_last_update", lastUpdate);
        PreferenceStore.saveCurrencyConverterRates(getActivity(), settings);
    }

    private void saveSettings() {
        // The order is taken from the list as it stands, so both a drag and a list built from a
        // partial response change what is stored.
        order = getCurrencyIds();

        settings.putExtra("currency_converter_against", againstIndex);
        settings.putExtra("currency_converter_order", order);
        settings.putExtra("currency_converter_value", amount);
        PreferenceStore.saveCurrencyConverterSettings(getActivity(), settings);
    }

    /**
     * Rows without an id give 0.
     */
    private int[] getCurrencyIds() {
        int[] currencyIds = new int[currencies.size()];
        for (int i = 0; i < currencies.size(); i++) {
            currencyIds[i] = currencies.get(i).getIntExtra("id", 0);
        }
        return currencyIds;
    }

    /**
     * Builds per-unit rates in the fixed currencyIds order, independent of display order. Each
     * row's value is a converted amount, so commas are stripped and the number is divided by
     * amount: "7,800.00" with amount 1000 gives 7.8. Currencies absent from the list or without a
     * value stay 0, and an amount of 0 makes the results infinite or NaN.
     */
    private double[] collectValues() {
        double[] collectedRates = new double[AppConstants.CurrencyConstants.currencyIds.length];
        for (int i = 0; i < collectedRates.length; i++) {
            for (Currency currency : currencies) {
                if (currency.getIntExtra("id", 0) == AppConstants.CurrencyConstants.currencyIds[i]) {
                    String rateString = currency.getStringExtra("value");
                    if (rateString != null) {
                        collectedRates[i] = Double.parseDouble(rateString.replaceAll(",", "")) / amount;
                    }
                    // Stops at the first row with a matching id, even when that row has no value.
                    break;
                }
            }
        }
        return collectedRates;
    }

    @Override
    public boolean onValueSet(float value) {
        // Called with the number confirmed on the pad; the new amount is stored and then fetched,
        // so the list shows values for it.
        amount = value;
        saveSettings();
        refreshRates();
        return true;
    }

    @Override
    public void onDrop(int from, int to) {
        // Moves the row from its old to its new adapter position, then persists the resulting
        // order.
        Currency item = currencies.remove(from);
        currencies.add(to, item);
        adapter.notifyDataSetChanged();
        saveSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Values are fetched again each time the screen returns to the foreground.
        refreshRates();
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.image_view_flag:
            case R.id.layout_data_container:
                // The tag is read as the row's index in currencies.
                final int listPosition = (int) v.getTag();

                // All marks are cleared first so that only the tapped row ends up clicked and
                // bulleted.
                clearFlags(true, true);
                currencies.get(listPosition).putExtra("is_clicked", true);
                currencies.get(listPosition).putExtra("show_bullet", true);
                adapter.notifyDataSetChanged();

                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int headerCount = listView.getHeaderViewsCount();
                // Turns the adapter position into a child index among visible rows: position 5,
                // first visible 3 and one header give child 3.
                int offset = listPosition - (firstVisiblePosition - headerCount);
                View child = listView.getChildAt(offset);
                TextView amountView = (TextView) child.findViewById(R.id.text_view_integer_part);
                // The pad starts out typing into the tapped row's amount text view.
                activity.showNumberInputDialog(amountView,
                        CurrencyConverterFragment.this,
                        true,
                        false,
                        null,
                        10);
                // Captured once from the activity's tab index and reused for every later
                // expansion.
                if (headerOffset == null) {
                    headerOffset = activity.getTabIndex();
                }
                // List positions count header views, so the header count is added before scrolling
                // to the row.
                expandList(listView.getHeaderViewsCount() + listPosition, true);
                // The tapped currency becomes the base at once and is saved; new values are
                // fetched only when a pad value is confirmed or the screen resumes.
                againstIndex = currencies.get(listPosition).getIntExtra("id", 0);
                saveSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDismiss() {
        // After a 100 ms delay, clears only the clicked marks, keeping the bullet on the base row,
        // and shrinks the list back to its weighted size.
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearFlags(true, false);
                adapter.notifyDataSetChanged();
                expandList(-1, false);
            }
        }, 100);

    }

    private void clearFlags(boolean clearCurrency, boolean clearBullets) {
        for (Currency currency : currencies) {
            if (clearCurrency) {
                currency.putExtra("is_clicked", false);
            }
            if (clearBullets) {
                currency.putExtra("show_bullet", false);
            }
        }
    }

    /**
     * Resizes the list while the pad is open. Expanded, it gets a fixed height from its top to the
     * screen bottom less headerOffset: screen height 1920, top at 400 and offset 150 give 1370.
     * Collapsed, height 0 with weight 1 lets the LinearLayout share space again. A selectedIndex
     * of -1 skips scrolling.
     */
    private void expandList(int selectedIndex, boolean expand) {
        if (headerOffset != null) {
            LinearLayout.LayoutParams listLayoutParams = (LinearLayout.LayoutParams) listView.getLayoutParams();
            if (expand) {
                int[] loc = new int[2];
                listView.getLocationInWindow(loc);
                int listTop = loc[1];
                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getSize(size);

                listLayoutParams.height = size.y - headerOffset - listTop;
                listLayoutParams.weight = 0;
            } else {
                listLayoutParams.height = 0;
                listLayoutParams.weight = 1;
            }
            listView.setLayoutParams(listLayoutParams);
            listView.requestLayout();
            if (selectedIndex != -1) {
                final int position = selectedIndex;
                // Selection is posted so that it runs after the new layout request has been
                // handled.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(position);
                        // Resized, the list bound its rows anew and kept no spare row views, so the tapped row may
                        // show in another view than the one handed to the pad: once laid out, the pad types into it.
                        listView.post(new Runnable() {
                            @Override
                            public void run() {
                                // Both position and getFirstVisiblePosition count header views, so
                                // their difference is the child index.
                                View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
                                LimitedNumberInputDialog pad = (LimitedNumberInputDialog) getActivity()
                                        .getSupportFragmentManager().findFragmentByTag(LimitedNumberInputDialog.class.getName());
                                if (row != null && pad != null) {
                                    pad.setTargetTextView((TextView) row.findViewById(R.id.text_view_integer_part));
                                }
                            }
                        });
                    }
                });
            }
        }
    }

    @Override
    public void onResponse2(Response response) {
        ((MainActivity) getActivity()).dismissLoadingDialog();
        // A missing status reads as 5, and any nonzero status leaves the list as it was; the
        // loading dialog is dismissed in either case.
        int status = response.getIntExtra("status", 5);
        if (status != 0) {
            return;
        }

        Header header = response.getParcelableExtra("header");
        timeView.setText(header.getStringExtra("last_update"));
        ArrayList<Currency> currencyList = response.getParcelableArrayListExtra("body");

        //first time
        if (currencies.size() == 0) {
            //make sure the currencies are correctly arranged before placed into list
            for (int i = 0; i < labels.length; i++) {
                // Rows follow the saved order: a response entry matches by symbol ignoring case,
                // the first match wins, and the id is set here from order. Currencies missing from
                // the response get no row, so the list can be shorter than order.
                String label = labels[order[i]];
                for (Currency intent : currencyList) {
                    String symbol = intent.getStringExtra("symbol");
                    if (symbol != null && (symbol.equalsIgnoreCase(label))) {
                        intent.putExtra("id", order[i]);
                        // Marks the base currency's row.
                        if (againstIndex == order[i]) {
                            intent.putExtra("show_bullet", true);
                        }
                        currencies.add(intent);
                        break;
                    }
                }
            }
        } else {
            //update the values only
            for (Currency intent : currencies) {
                for (Currency currency : currencyList) {
                    // Later responses only refresh values, matched by exact symbol; row order and
                    // marks are kept.
                    if (intent.getStringExtra("symbol").equals(currency.getStringExtra("symbol"))) {
                        intent.putExtra("value", currency.getStringExtra("value"));
                        break;
                    }
                }
            }
        }

        // The adapter gets NaN here but the amount in populate: these values are already converted
        // amounts, while populate's are per-unit rates.
        adapter.setRate(Double.NaN);
        adapter.notifyDataSetChanged();
        // Rates are cached in per-unit form after every successful response.
        saveRates(collectValues(), header.getStringExtra("last_update"));
    }

    private void refreshRates() {
        MainActivity activity = (MainActivity) getActivity();
        if (AppUtils.isNetworkConnected(getActivity())) {
            Request request = getDefaultRequest();
            // The base is sent by its label, and the amount as float text, so 1000 is sent as
            // "1000.0".
            request.putExtra("from", labels[againstIndex]);
            request.putExtra("value", amount + "");
            activity.sendRequest(request, this);
            activity.showProgressDialog();
            // Called directly here so that each fetch is logged.
            onRequestPrepared(request);
        } else {
            AppUtils.createSimpleDialog(activity,
                    getString(R.string.network_error),
                    getString(R.string.confirm),
                    null).show();
            // Offline, the cached per-unit rates are rebased on the current base, which may differ
            // from the base in use when they were saved.
            double[] values = settings.getDoubleArrayExtra("currency_converter_last_exchange_rate");
            if (values != null) {
                values = toRelativeRates(againstIndex, values);
                populate(values);
            }
        }
    }

    /**
     * Rebuilds every row from rates indexed by currency id; values become plain double text such
     * as "7.8", without thousands separators.
     */
    private void populate(double[] rates) {
        currencies.clear();
        for (int i = 0; i < labels.length; i++) {
            String label = labels[order[i]];
            Currency intent = new Currency();
            intent.putExtra("id", order[i]);
            intent.putExtra("symbol", label);
            intent.putExtra("value", rates[order[i]] + "");
            if (againstIndex == order[i]) {
                intent.putExtra("show_bullet", true);
            }
            currencies.add(intent);
        }

        adapter.setRate(amount);
        adapter.notifyDataSetChanged();
        // Shows the time saved with the cached rates, not the current time.
        timeView.setText(settings.getStringExtra("currency_converter_last_update"));
    }
}
