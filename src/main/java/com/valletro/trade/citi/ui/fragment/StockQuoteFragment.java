/*
 * Shows a live quote for a numeric stock code. onViewCreated finds the views, then setupListeners
 * wires the refresh icon and a number-pad picker to the code view. A code from the arguments is
 * loaded at once; without one, the picker opens. Picking a number or tapping refresh calls
 * loadQuote, whose OkHttp callback parses on the network thread and posts results to the views.
 * bindQuote fills the header, price, change and time, colours them by direction and passes the
 * quote to the Listener. lastCode remembers the last shown code, so a lookup that finds nothing
 * can restore it.
 */
package com.valletro.trade.citi.ui.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.dialog2.NumberPadFragment;
import app.model.Quote;
import app.network.QuoteFetcher;
import app.trading2.ColorIds;
import app.trading2.ColorIds2;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class StockQuoteFragment extends BaseOrderFragment {
    public static final String TAG = "a0";

    private TextView headerView;
    private TextView codeView;
    private TextView nameView;
    private TextView priceView;
    private TextView changeView;
    private TextView timeView;
    private View refreshIcon;
    private View contentView;
    private Listener listener;

    /**
     * Starts empty, so a failed first lookup puts an empty string back into the code view.
     */
    private String lastCode = "";
    private ObjectAnimator rotateAnimator;
    private NumberPadFragment codePicker;

    private void triggerCodeClick() {
        codeView.performClick();
    }

    /**
     * A null code leaves the fragment without arguments, which makes setupListeners open the
     * picker instead of loading. The step is always NA.
     */
    public static StockQuoteFragment newInstance(Listener listener, String code ) {
        StockQuoteFragment fragment = new StockQuoteFragment();
        fragment.setOrderStep(OrderStep.NA);
        fragment.setListener(listener);
        if( code != null )
        {
            Bundle args = new Bundle();
            args.putString("kc", code);
            fragment.setArguments(args);
        }
        return fragment;
    }

    private void bindQuote(Quote quote) {
        contentView.setVisibility(View.VISIBLE);
        // Only market type "C" gets the cash-market label; any other value, including null, gets
        // the general market label.
        String market = getString("C".equals(quote.marketType) ? StringIds2.cashMarketLabel : StringIds2.marketLabel);
        String currency = "";
        // Currencies other than these four leave the label empty, and "CNY" and "CNH" share one
        // label.
        switch (quote.currency) {
            case "HKD":
                currency = getString(StringIds2.hkdLabel);
                break;
            case "USD":
                currency = getString(StringIds2.usdLabel);
                break;
            case "CNY":
            case "CNH":
                currency = getString(StringIds2.cnyLabel);
                break;
        }

        lastCode = quote.code;
        headerView.setText(getString(StringIds2.quoteFormat, market, currency));
        codeView.setText(quote.code);
        nameView.setText(quote.name);
        priceView.setText(AppUtils.formatDecimal3(quote.lastPrice));
        // The flag swaps which colour pair means a rise. When it is true, rises use the positive
        // colour and tint and falls use the negative ones; when false, the pairs are swapped.
        boolean isGreenUp = TradingManager.getInstance().isDefaultColorSign();
        int upColor = ContextCompat.getColor(getActivity(), isGreenUp ? ColorIds.positiveColor : ColorIds.negativeColor);
        int downColor = ContextCompat.getColor(getActivity(), !isGreenUp ? ColorIds.positiveColor : ColorIds.negativeColor);
        int upTint = ContextCompat.getColor(getActivity(), isGreenUp ? ColorIds.positiveTint : ColorIds.negativeTint);
        int downTint = ContextCompat.getColor(getActivity(), !isGreenUp ? ColorIds.positiveTint : ColorIds.negativeTint);
        if (quote.change > 0) {
            priceView.setTextColor(upColor);
            changeView.setTextColor(upColor);
            Drawable arrowIcon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowUpIcon);
            DrawableCompat.setTint(arrowIcon, upTint);
            priceView.setCompoundDrawablesWithIntrinsicBounds(arrowIcon, null, null, null);
        } else if (quote.change < 0) {
            priceView.setTextColor(downColor);
            changeView.setTextColor(downColor);
            Drawable arrowIcon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowDownIcon);
            DrawableCompat.setTint(arrowIcon, downTint);
            priceView.setCompoundDrawablesWithIntrinsicBounds(arrowIcon, null, null, null);
        } else {
            priceView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.neutralColor));
            changeView.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.neutralColor));
            Drawable arrowIcon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowDownIcon);
            DrawableCompat.setTint(arrowIcon, Color.TRANSPARENT);
            priceView.setCompoundDrawablesWithIntrinsicBounds(arrowIcon, null, null, null);
        }
        StringBuilder sb = new StringBuilder();
        // Only a positive change gets a "+" added; zero and negative values are shown as the
        // formatter returns them.
        if (quote.change > 0) {
            sb.append('+');
        }
        sb.append(AppUtils.formatDecimal3(quote.change))
                .append(" (")
                .append(AppUtils.formatDecimal3(quote.changePercent))
                .append("%)");
        changeView.setText(sb.toString());
        // Always formatted with Locale.US, so the digits and separators do not change with the
        // device language.
        timeView.setText(new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US)
                .format(quote.lastUpdateTime));

        Listener l = listener;
        if (l != null) {
            l.onUpdated(quote);
        }
    }

    private void setupListeners() {
        refreshIcon.setOnClickListener(this::onRefreshClicked);
        codeView.setOnClickListener(this::onCodeClicked);

        codePicker = new NumberPadFragment();
        codePicker.setDisplay(codeView);
        codePicker.setListener(new NumberPadFragment.OnNumberListener() {
            @Override
            public void onNumberEntered(int result) {
                loadQuote(result);
            }
        });

        // A non-empty "kc" argument hides the code view, so the quote shown cannot be changed
        // through the picker.
        String code = getArguments() != null ? getArguments().getString("kc") : null;
        if( !TextUtils.isEmpty(code) ) {
            codeView.setVisibility(View.GONE);
            loadQuote(AppUtils.parseIntOrZero(code));
        }
        else
        {
            // Posting the click defers opening the picker until the view's message queue runs it,
            // after onViewCreated has returned.
            codeView.post(() -> triggerCodeClick());
        }

        // One full turn takes 500 ms and repeats until cancelled. This is what the delayed stop in
        // loadQuote relies on.
        rotateAnimator = ObjectAnimator.ofFloat(refreshIcon, "rotation", 0, 360);
        rotateAnimator.setDuration(500);
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
    }

    private void onRefreshClicked(View view) {
        rotateAnimator.start();
        loadQuote(AppUtils.parseIntOrZero(codeView.getText().toString()));
    }

    private void onCodeClicked(View view) {
        codePicker.show(getChildFragmentManager(), NumberPadFragment.class.getSimpleName());
    }

    public void loadQuote(int code) {
        QuoteFetcher.fetchQuote(code, new Callback() {
            // A network failure or a parse failure ends the same way: the spin stops and the
            // network-error dialog is shown.
            private void handleFailure(){
                rotateAnimator.cancel();
                AppUtils.showMessageDialog(getActivity(), getString(StringIds2.networkErrorMessage));
            }
            @Override
            public void onFailure(Call call, IOException e) {
                Logger2.warn(TAG, "", e);
                refreshIcon.post(() -> handleFailure());
            }

            private void stopRotation() {
                rotateAnimator.cancel();
            }

            // An empty result keeps the old quote on screen. The code view, which the picker
            // writes into, is put back to the last code that was bound.
            private void handleResults(List<Quote> quotes) {
                if (!quotes.isEmpty()) {
                    // When several quotes come back, only the first is shown.
                    Quote quote = quotes.get(0);
                    bindQuote(quote);
                } else {
                    Toast.makeText(getActivity(), getString(StringIds2.noQuoteMessage),
                            Toast.LENGTH_LONG).show();
                    codeView.setText(lastCode);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final List<Quote> quotes = new ArrayList<>();
                // The body is read on the network thread. Parsing also happens here, so only
                // binding is posted to the UI.
                String rawData = response.body().string();
                try {
                    QuoteFetcher.parseQuotes(rawData, quotes);
                    // The spin is cancelled 500 ms later, one full turn, so a fast reply still
                    // shows the icon turning.
                    refreshIcon.postDelayed(() -> stopRotation(), 500);
                    nameView.post(() -> handleResults(quotes));
                } catch (Exception e) {
                    Logger2.error(TAG, e);
                    refreshIcon.post(() -> handleFailure());
                }
            }
        });
    }

    public void setListener(Listener l) {
        listener = l;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.stockQuoteLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        headerView = view.findViewById(StringIds.headerViewId);
        codeView = view.findViewById(StringIds.codeViewId);
        nameView = view.findViewById(StringIds.nameViewId);
        priceView = view.findViewById(StringIds.priceViewId);
        changeView = view.findViewById(StringIds.changeViewId);
        timeView = view.findViewById(StringIds.timeViewId);
        refreshIcon = view.findViewById(StringIds.refreshIconId);
        contentView = view.findViewById(StringIds.contentViewId);

        // Listeners are set up only after every view field above is assigned, because an argument
        // code starts a load that binds into them.
        setupListeners();
    }
}
