/*
 * Shows a live stock quote (market and currency header, last price and change with a coloured
 * arrow, high/low, and two bid and two ask price/volume rows) and passes each update on to an
 * optional listener. The stock code comes either fixed from the "kc" argument or from a number pad
 * that turns the entered number into a five-digit code. onResume registers with StreamingManager
 * and subscribes to the current code, and onStop unregisters. Streaming callbacks are matched
 * against stockCode and then posted to the main thread, where bindQuote redraws the views.
 * requestQuote subscribes the new code, then drops the last code that actually delivered data
 * (pendingCode).
 */
package com.valletro.trade.citi.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import java.util.ArrayList;
import java.util.List;

import app.streaming.StreamingManager;
import app.trading2.ColorIds;
import app.trading2.ColorIds2;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.dialog2.NumberPadFragment;
import app.model.Quote;

public class StockQuoteFragment2 extends BaseOrderFragment implements StreamingManager.QuoteListener {

    public final static String TAG = "i0";

    /**
     * Views of one ladder row: bindQuote writes the price into nameText and the volume into
     * valueText.
     */
    private static class RowHolder {
        View root;
        TextView nameText;
        TextView valueText;

        RowHolder (View root) {
            this.root = root;
            this.nameText = (TextView) root.findViewById(StringIds.nameText);
            this.valueText = (TextView) root.findViewById(StringIds.valueText);
        }
    }

    private TextView currencyText;
    private TextView codeView;
    private TextView lastTradeText;
    private TextView lastPriceText;
    private TextView changeText;
    private TextView highText;
    private TextView lowText;
    private LinearLayout bidContainer;
    private LinearLayout askContainer;

    /**
     * Bound to the main looper so streaming callbacks, which may arrive on another thread, touch
     * views only on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private BaseOrderFragment.Listener callback;
    private NumberPadFragment codePad;

    /**
     * Volatile because the streaming callbacks read these and may run off the main thread.
     * stockCode is the code the fragment wants; pendingCode is the last code that actually
     * produced an update.
     */
    private volatile String stockCode;
    private volatile String pendingCode;

    public StockQuoteFragment2() {
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.stockQuoteFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        this.currencyText = (TextView) view.findViewById(StringIds.currencyText);
        this.codeView = (TextView) view.findViewById(StringIds.codeView);
        this.lastTradeText = (TextView) view.findViewById(StringIds.lastTradeText);
        this.lastPriceText = (TextView) view.findViewById(StringIds.lastPriceText);
        this.changeText = (TextView) view.findViewById(StringIds.changeText);
        this.highText = (TextView) view.findViewById(StringIds.highText);
        this.lowText = (TextView) view.findViewById(StringIds.lowText);
        this.bidContainer = (LinearLayout) view.findViewById(StringIds.bidContainer);
        this.askContainer = (LinearLayout) view.findViewById(StringIds.askContainer);

        setupViews();
    }

    @Override
    public void onConnectionFailed() {
    }

    @Override
    public void onStockUpdated(String code) {
        // Updates for any other subscribed code are ignored. Recording pendingCode here lets
        // requestQuote unsubscribe it later and lets showErrorAndRetry fall back to it.
        if (code.equals(stockCode)) {
            pendingCode = code;
            // The quote is fetched on the callback thread, and only the view binding is deferred
            // to the UI thread.
            final Quote quote = StreamingManager.getInstance().getQuote(code);
            handler.post(() -> {
                // The fragment may be detached before the posted runnable runs, and then
                // getString/getActivity inside bindQuote would fail, so the update is dropped.
                if (isAdded()) {
                    applyQuote(quote);
                }
            });
        }
    }

    @Override
    public void onStockNotFound(String code) {
        // A not-found code shows a toast and then re-subscribes to the last code that worked, so
        // the display keeps streaming a valid stock.
        handler.post(() -> {
            if (isAdded()) {
                showErrorAndRetry();
            }
        });
    }

    private void setupViews() {
        StreamingManager.getInstance().setAltServer(false);
        StreamingManager.getInstance().setMode(TradingManager.getInstance().getLanguageIndex());

        // Tapping the code opens the number pad. The pad writes its digits into codeView, and a
        // confirmed number is padded to five digits, e.g. 700 becomes "00700".
        codeView.setOnClickListener(this::openCodePad);
        codePad = new NumberPadFragment();
        codePad.setDisplay(codeView);
        codePad.setListener(new NumberPadFragment.OnNumberListener() {
            @Override
            public void onNumberEntered(int number) {
                requestQuote(String.format(java.util.Locale.US, "%05d", number));
            }
        });

        if (getArguments() != null) {
            stockCode = getArguments().getString("kc");
        }

        // The tag holds the row holders, so rows are inflated only once per container view and a
        // repeated setup does not add duplicate rows. bindQuote relies on this tag being set.
        if (bidContainer.getTag() == null) {
            List<RowHolder> holderList = new ArrayList<>(2);
            for (int i = 0; i < 2; i++) {
                RowHolder holder = new RowHolder(LayoutInflater
                        .from(bidContainer.getContext())
                        .inflate(LayoutIds.quoteRowItem, bidContainer, false)
                );
                holderList.add(holder);
                bidContainer.addView(holder.root);
            }
            bidContainer.setTag(holderList);
        }

        if (askContainer.getTag() == null) {
            List<RowHolder> holderList = new ArrayList<>(2);
            for (int i = 0; i < 2; i++) {
                RowHolder holder = new RowHolder(LayoutInflater
                        .from(askContainer.getContext())
                        .inflate(LayoutIds.quoteRowItem, askContainer, false)
                );
                holderList.add(holder);
                askContainer.addView(holder.root);
            }
            askContainer.setTag(holderList);
        }

        // A code given in the arguments is fixed: hide the code selector
        if (getArguments() != null) {
            String code = getArguments().getString("kc");
            if (!TextUtils.isEmpty(code)) {
                codeView.setVisibility(View.GONE);
                stockCode = String.format(java.util.Locale.US, "%05d", AppUtils.parseIntOrZero(code));
            }
        }
    }

    private void openCodePad(View view) {
        codePad.show(getChildFragmentManager(), NumberPadFragment.class.getSimpleName());
    }

    private void showErrorAndRetry() {
        Toast.makeText(getActivity(), getString(StringIds2.stockNotFound), Toast.LENGTH_LONG).show();
        // Retries only if some code has already produced an update; otherwise the toast alone is
        // shown.
        if (!TextUtils.isEmpty(pendingCode)) {
            requestQuote(pendingCode);
        }
    }

    private void applyQuote(Quote quote) {
        bindQuote(quote);
        if (callback != null) {
            callback.onUpdated(quote);
        }
    }

    /**
     * The factory sets the order step and the callback. Arguments are created only when a symbol
     * is given, so a null symbol leaves the fragment in pad-entry mode.
     */
    public static StockQuoteFragment2 newInstance(Listener callback, String symbol) {
        StockQuoteFragment2 fragment = new StockQuoteFragment2();
        fragment.setOrderStep(OrderStep.NA);
        fragment.setCallback(callback);
        if (symbol != null) {
            Bundle bundle = new Bundle();
            bundle.putString("kc", symbol);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    private void bindQuote(Quote quote) {
        // A market type of "C" gets its own label; every other value, including null, gets the
        // other label.
        String market = getString("C".equals(quote.marketType)
                ? StringIds2.marketLabelC
                : StringIds2.marketLabelOther);
        String currency;
        // CNH and CNY share the RMB label, and an unrecognised currency leaves that part of the
        // header empty.
        switch (quote.currency) {
            case "CNH":
            case "CNY":
                currency = getString(StringIds2.currencyRmb);
                break;
            case "HKD":
                currency = getString(StringIds2.currencyHkd);
                break;
            case "USD":
                currency = getString(StringIds2.currencyUsd);
                break;
            default:
                currency = "";
        }
        currencyText.setText(getString(StringIds2.quoteHeader, market, currency));

        // While the pad is on screen the user is typing into codeView, so streamed updates must
        // not overwrite the partly entered digits.
        if (!codePad.isVisible()) {
            codeView.setText(quote.code);
        }
        lastTradeText.setText(quote.getDisplayText(TradingManager.getInstance().getType()));
        lastPriceText.setText(AppUtils.formatPrice(quote.lastPrice));

        // With greenOnDown set, rises use red and falls use green; otherwise rises are green and
        // falls are red. The four colours below apply this swap to the price text and the arrow
        // tint separately.
        boolean greenOnDown = TradingManager.getInstance().isGreenOnDown();

        int uPriceColor = ContextCompat.getColor(getActivity(),  greenOnDown
                ? ColorIds.priceRed : ColorIds.priceGreen);
        int dPriceColor = ContextCompat.getColor(getActivity(), !greenOnDown
                ? ColorIds.priceRed : ColorIds.priceGreen);
        int uArrowColor = ContextCompat.getColor(getActivity(),  greenOnDown
                ? ColorIds.arrowRed : ColorIds.arrowGreen);
        int dArrowColor = ContextCompat.getColor(getActivity(), !greenOnDown
                ? ColorIds.arrowRed : ColorIds.arrowGreen);

        if (quote.change > 0) {
            lastPriceText.setTextColor(uPriceColor);
            changeText.setTextColor(uPriceColor);

            Drawable icon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowUp);
            DrawableCompat.setTint(icon, uArrowColor);
            lastPriceText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        else if (quote.change < 0) {
            lastPriceText.setTextColor(dPriceColor);
            changeText.setTextColor(dPriceColor);

            Drawable icon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowDown);
            DrawableCompat.setTint(icon, dArrowColor);
            lastPriceText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
        else {
            lastPriceText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.priceNeutral));
            changeText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.priceNeutral));

            // An unchanged price still gets an arrow drawable, but tinted with colour 0 (fully
            // transparent). It stays invisible while keeping its space, so the price text does not
            // shift between updates.
            Drawable icon = ContextCompat.getDrawable(getActivity(), ColorIds2.arrowDown);
            DrawableCompat.setTint(icon, 0);
            lastPriceText.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

        final StringBuilder builder = new StringBuilder();
        // Only positive changes get an explicit '+'; zero and negative values show whatever
        // formatPrice produces. The result reads like "+<change> (<percent>%)".
        if (quote.change > 0) {
            builder.append('+');
        }
        builder.append(AppUtils.formatPrice(quote.change)).append(" (")
               .append(AppUtils.formatPrice(quote.changePercent)).append("%)");
        changeText.setText(builder.toString());

        highText.setText(AppUtils.formatPrice(quote.highPrice));
        lowText.setText(AppUtils.formatPrice(quote.lowPrice));

        // These casts depend on setupViews having stored the holder lists as tags. Each ladder and
        // volume array must have at least as many entries as there are rows (two).
        final List<RowHolder> bidHolders = (List<RowHolder>) bidContainer.getTag();
        final List<RowHolder> askHolders = (List<RowHolder>) askContainer.getTag();

        for (int i = 0; i < bidHolders.size(); i++) {
            bidHolders.get(i).nameText
                .setText(AppUtils.formatPrice(quote.bidLadder[i]));
            bidHolders.get(i).valueText
                .setText(String.valueOf(quote.bidVolumes[i]));
        }
        for (int i = 0; i < askHolders.size(); i++) {
            askHolders.get(i).nameText
                .setText(AppUtils.formatPrice(quote.askLadder[i]));
            askHolders.get(i).valueText
                .setText(String.valueOf(quote.askVolumes[i]));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is removed again in onStop, so quotes only arrive while the fragment is
        // started.
        StreamingManager.getInstance().addListener(this);
        if (stockCode != null) {
            // A code set earlier through requestQuote or the arguments is re-subscribed on every
            // resume. Without one, the pad opens automatically, unless it is already attached, to
            // avoid showing it twice.
            requestQuote(stockCode);
        }
        else if (!codePad.isAdded()) {
            codeView.performClick();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        StreamingManager.getInstance().removeListener(this);
    }

    public void requestQuote(String code) {
        // The code is stored even when the fragment is not attached, so onResume subscribes to it
        // later.
        this.stockCode = code;
        if (isAdded()) {
            StreamingManager.getInstance().subscribe(StreamingManager.QuoteType.LIVE, code);
            // The new code is subscribed before the old one is removed with DEL_LIVE.
            // Re-requesting the same code, as showErrorAndRetry may do, skips the removal so its
            // own subscription is not dropped.
            if (this.pendingCode != null && !this.pendingCode.equals(code)) {
                StreamingManager.getInstance().subscribe(StreamingManager.QuoteType.DEL_LIVE, pendingCode);
            }
        }
    }

    public void setCallback(Listener callback) {
        this.callback = callback;
    }
}
