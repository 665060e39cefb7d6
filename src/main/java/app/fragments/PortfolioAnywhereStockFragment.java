/*
 * Lets the user edit one stock holding of a portfolio: its buy or sell side, its entry price and
 * its share count. onRestoreState reads the fragment arguments, the current user and Setting.
 * onViewCreated then unpacks the holding details and the portfolio id from those arguments, and
 * onBindViews fills the fields from them. Done checks the input and sends request 0 with the
 * edited values, and a successful response pops the page stack and leaves through a back key
 * event.
 */
package app.fragments;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.common.Util;
import app.dialog.input.NumberInputDialog;

import java.util.ArrayList;

public class PortfolioAnywhereStockFragment extends BaseDataFragment
        implements View.OnClickListener, NumberInputDialog.ValueListener {

    private TextView textDesp;
    private TextView textCode;
    private TextView textEntry;
    private TextView textShares;
    private TextView textDone;
    private LinearLayout layoutBuy;
    private LinearLayout layoutSell;
    private LinearLayout layoutAddStock;
    private LinearLayout layoutEditStock;

    private User user;
    private Setting setting;
    /**
     * True for buy and false for sell; it starts from the details' pos value and changes with the
     * buy and sell toggles.
     */
    private boolean isBuy;
    private int stockCode;
    private int portfolioId;
    private PortfolioAnywhereDetails details;

    private Bundle argsBundle;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolio_anywhere_add_stock, container, false);

        textDesp = (TextView) view.findViewById(R.id.text_view_desp);
        textCode = (TextView) view.findViewById(R.id.text_view_code);
        textEntry = (TextView) view.findViewById(R.id.text_view_entry);
        textShares = (TextView) view.findViewById(R.id.text_view_shares);
        textDone = (TextView) view.findViewById(R.id.text_view_done);
        layoutBuy = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_buy);
        layoutSell = (LinearLayout) view.findViewById(R.id.linear_layout_portfolio_anywhere_sell);
        layoutAddStock = (LinearLayout) view.findViewById(R.id.linear_layout_add_stock);
        layoutEditStock = (LinearLayout) view.findViewById(R.id.linear_layout_edit_stock);

        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // argsBundle is set in onRestoreState, which must run first; arguments carrying pa and id
        // are expected, since onBindViews reads details without a check.
        if (argsBundle != null) {
            details = argsBundle.getParcelable("pa");
            portfolioId = argsBundle.getInt("id");
            stockCode = details.getIntExtra("symbol", 0);
            // Only the exact string 1 marks a buy; any other pos value counts as sell.
            if (details.getStringExtra("pos").equals("1"))
                isBuy = true;
            else
                isBuy = false;
        }

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        final MainActivity activity = (MainActivity) getActivity();
        argsBundle = getArguments();
        user = activity.getCurrentUser();
        setting = activity.getSetting();
    }

    @Override
    protected void onBindViews(View view) {
        // The add-stock section is hidden and the edit section shown, since this fragment only
        // edits an existing holding.
        layoutAddStock.setVisibility(View.GONE);
        layoutEditStock.setVisibility(View.VISIBLE);

        textDesp.setText(details.getStringExtra("desp"));
        textCode.setText(AppUtils.formatFixed(details.getIntExtra("symbol", 0), 5, false));
        textEntry.setText(AppUtils.formatDecimal(details.getFloatExtra("entry", 0f), 3));
        textShares.setText(String.valueOf(details.getIntExtra("share", 0)));

        textEntry.setOnClickListener(this);
        textShares.setOnClickListener(this);
        layoutBuy.setOnClickListener(this);
        layoutSell.setOnClickListener(this);
        textDone.setOnClickListener(this);

        // Default
        layoutBuy.setSelected(isBuy);
        layoutSell.setSelected(!isBuy);
    }

    @Override
    protected Request createRequest(int id) {
        final Request request = new Request();
        request.setAction(logTag);

        switch (id) {
            case 0: {
                // Case 0 carries flag 224 and the member id; submitStock asks for request 0 and
                // adds the holding fields to it.
                request.addMainFlags(224);
                request.putExtra("member_id", user.getStringExtra("member_id"));
                break;
            }
        }

        return request;
    }

    @Override
    public void onClick(View view) {
        final MainActivity activity = (MainActivity) getActivity();

        switch (view.getId()) {
            case R.id.linear_layout_portfolio_anywhere_buy: {
                // Buy and sell are kept mutually exclusive, so exactly one toggle is selected
                // after any tap.
                isBuy = true;
                layoutBuy.setSelected(true);
                layoutSell.setSelected(!isBuy);
                break;
            }
            case R.id.linear_layout_portfolio_anywhere_sell: {
                isBuy = false;
                layoutBuy.setSelected(false);
                layoutSell.setSelected(!isBuy);
                break;
            }
            case R.id.text_view_entry: {
                activity.showNumberKeyboard((TextView) view, this, true);
                break;
            }
            case R.id.text_view_shares: {
                activity.showNumberKeyboard((TextView) view, this, false);
                break;
            }
            case R.id.text_view_done: {
                if (isInputValid())
                    submitStock();
                else {
                    // Invalid input only shows a dialog, kept in progressDialog, and nothing is
                    // sent.
                    progressDialog = AppUtils.createSimpleDialog(
                            getActivity(),
                            getString(R.string.portfolio_invalid_value),
                            getString(R.string.ok),
                            null);
                    progressDialog.show();
                }
                break;
            }
        }
    }

    /**
     * Accepts every value without acting on it; submitStock reads the entry and the shares back
     * from their text views instead.
     */
    @Override
    public boolean onValueSet(float value) {
        return true;
    }

    /**
     * Rejects the input when neither side is selected or when either field is empty; for example,
     * an entry of 1.5 with no shares fails.
     */
    private boolean isInputValid() {
        if (!layoutBuy.isSelected() && !layoutSell.isSelected())
            return false;
        if (textEntry.getText().toString().equals(""))
            return false;
        if (textShares.getText().toString().equals(""))
            return false;
        return true;
    }

    private void submitStock() {
        final Request request = getRequest(0);
        request.putExtra("code", stockCode);
        request.putExtra("entry", Util.parseFloatOrNaN(textEntry.getText().toString()));
        // The shares text is trimmed before parsing, while the entry text goes to
        // Util.parseFloatOrNaN as it stands.
        request.putExtra("share", Integer.parseInt(textShares.getText().toString().trim()));
        // The side goes out as 1 for buy and 0 for sell, matching the pos value of 1 that
        // onViewCreated reads as buy.
        if (isBuy)
            request.putExtra("pos", 1);
        else
            request.putExtra("pos", 0);
        request.putExtra("portfolio_id", portfolioId);
        // The seq_id of the loaded details is sent with the portfolio id, or 0 if the details lack
        // one.
        request.putExtra("seq_id", details.getIntExtra("seq_id", 0));

        ((MainActivity) this.getActivity()).sendRequest(request, this);
    }

	@Override
	public void onResponse2(Response response) {
        // A missing status reads as 5, and any non-zero status returns at once, so the page stays
        // open.
        if (response.getIntExtra("status", 5) != 0)
			return;

		final MainActivity activity = (MainActivity) getActivity();
		final ArrayList<Integer> pageList = setting.getIntegerArrayListExtra("page_stack");

		// On success the first page stack entry is removed and the stack saved, then a back key
		// event goes to MainActivity; for example, a stack of three entries is saved with two.
		pageList.remove(0);
		setting.putIntegerArrayListExtra("page_stack", pageList);
		PreferenceStore.savePageStack(activity, setting);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
	}
}
