/*
 * Calculates how many shares, and at what cost, a chosen number of lots of a stock comes to.
 * setStock takes the last price, and the lot count is kept as text in lotSizeView. The count can
 * be changed with the plus and minus buttons, the app's number pad (through onValueSet) or a list
 * click (through onItemClick). Every change calls updateResult, which reads the stock again.
 * setStock may run before or after the views exist, because initViews resets the calculator once
 * they do.
 */
package app.dialog.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;

import app.fragments.BaseRequestFragment;

public class LotPriceCalculatorDialog extends BaseRequestFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, NumberInputDialog.ValueListener {

    private Stock stock;
    /**
     * Read once from the stock's "last" extra in setStock. It stays 0 when that extra is absent.
     */
    private float lastPrice = 0.0f;
    private TextView lastPriceView;
    private TextView lotSizeView;
    private TextView shareResultView;
    private TextView priceResultView;
    private TextView currencyView;
    private ImageButton closeButton;
    private View plusButton;
    private View minusButton;

    /**
     * Example: 3 lots with a stock lot_size of 100 gives 300 shares, and at a last price of 2.5
     * that is 750. A zero product leaves the price text empty. This method reads stock, so
     * setStock must have run.
     */
    private void updateResult() {
        long shares = getTotalShares();
        shareResultView.setText("" + shares);
        float price = shares * lastPrice;
        if (Float.compare(price, 0.0f) != 0) {
            priceResultView.setText(AppUtils.formatWithDigits(price, 1, true, -1));
        } else {
            priceResultView.setText("");
        }
        currencyView.setText(AppUtils.getCurrencyName(getActivity(), stock.getStringExtra("currency")));
    }

    private int getLotSize() {
        // Text that is not an integer, such as an empty string or "1.5", counts as 1 lot.
        try {
            return Integer.parseInt(lotSizeView.getText().toString());
        } catch (Exception e) {
            return 1;
        }
    }

    private long getTotalShares() {
        // The int count is widened to long. A missing or non-positive lot_size counts as 1, so 4
        // lots then gives 4 shares.
        return getLotSize() * Math.max(1, stock.getLongExtra("lot_size", 1));
    }

    private void resetCalculator() {
        // Does nothing until isAdded() holds. initViews calls this again, so a stock set before the
        // views exist is still shown.
        if (isAdded()) {
            lastPriceView.setText(AppUtils.formatWithDigits(lastPrice, 1, true, -1));
            lotSizeView.setText("1");
            updateResult();
        }
    }

    @Override
    protected Request createRequest(int code) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        View view = layoutinflater.inflate(R.layout.dialog_quote_lot_price_calulator, viewgroup, false);
        lastPriceView = view.findViewById(R.id.text_view_last);
        lotSizeView = view.findViewById(R.id.text_view_lot_size);
        shareResultView = view.findViewById(R.id.text_view_result_share);
        priceResultView = view.findViewById(R.id.text_view_result_price);
        currencyView = view.findViewById(R.id.text_view_currency);
        closeButton = view.findViewById(R.id.button_close);
        plusButton = view.findViewById(R.id.view_plus);
        minusButton = view.findViewById(R.id.view_minus);
        return view;
    }

    @Override
    protected void initViews(View view) {
        if (stock != null) {
            resetCalculator();
        }
    }

    @Override
    protected void bindListeners(View view) {
        closeButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        lotSizeView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.CalculatorTheme);
    }

    public void setStock(Stock stock) {
        this.stock = stock;
        this.lastPrice = stock.getFloatExtra("last", 0.0f);
        resetCalculator();
    }

    @Override
    public boolean onValueSet(float value) {
        // The number of lots is capped at 999
        if (value > 999) {
            lotSizeView.setText("999");
        } else {
            // The cast truncates, so 5.7 becomes 5. Values above 999 were already written as
            // "999".
            lotSizeView.setText("" + Math.max(1, (int) value));
            if (value < 1) {
                // The pad writes the typed text into this view after this call, so 1 is set again after it.
                lotSizeView.post(() -> lotSizeView.setText("1"));
            }
        }
        updateResult();
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.button_close:
                dismiss();
                break;
            case R.id.view_plus:
                // Math.min keeps the count at 999 when it is already 999.
                if (getLotSize() <= 999) {
                    lotSizeView.setText("" + Math.min(999, getLotSize() + 1));
                    updateResult();
                }
                break;
            case R.id.view_minus:
                if (getLotSize() <= 999) {
                    // The count never drops below 1, so pressing minus at 1 leaves it at 1.
                    lotSizeView.setText("" + Math.max(1, getLotSize() - 1));
                    updateResult();
                }
                break;
            case R.id.text_view_lot_size:
                ((MainActivity) getActivity()).showNumberInputPad((TextView) view, this, false, false, "", true, 999);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((MainActivity) getActivity()).dismissPendingFragment();
        // The clicked item's toString becomes the lot text. Text that is not numeric is later read
        // as 1 lot.
        lotSizeView.setText(parent.getAdapter().getItem(position).toString());
        updateResult();
    }
}
