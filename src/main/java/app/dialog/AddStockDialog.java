/*
 * Shows a dialog where the user enters a stock code on an on-screen digit pad or the system
 * keyboard, searches for matches and taps results to add them to or remove them from one
 * portfolio. Each change to the input text updates keyword and, after a 200 ms pause, sends a
 * search request through MainActivity. onResponse2 rebuilds the shared results list from reused
 * StockItem objects and diffs it into the adapter. A tap on a result edits the portfolio's codes,
 * saves them and briefly shows a per-market count. The input mode is restored from PreferenceStore
 * and saved back to it.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bubble.SinglePortfolio;
import app.common.RequestHandler;
import app.fragments.BaseRequestFragment;
import app.theme.ThemeResourceSets;

import divider.DividerDecorations;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.Callback2;
import com.valletro.mwinner.util.ItemFilter;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import keyboard.KeyboardWatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog which lets the user search for stocks and add them to a portfolio.
 */
public class AddStockDialog extends BaseRequestFragment implements RequestHandler, View.OnClickListener {

    public static final String TAG = "g0";

    /**
     * Holds one search result. The dialog keeps one instance per code in stockMap, so a selected
     * flag set by a tap carries over to later searches that return the same code.
     */
    private static class StockItem implements ItemFilter<StockItem> {
        String code;
        String description;
        boolean selected;
        boolean inPortfolio;
        String exchange;

        @Override
        public boolean includes(StockItem otherItem) {
            return code.equalsIgnoreCase(otherItem.code) && exchange.equalsIgnoreCase(otherItem.exchange);
        }

        @Override
        public boolean excludes(StockItem otherItem) {
            return this.inPortfolio == otherItem.inPortfolio || this.selected == otherItem.selected;
        }
    }

    /**
     * Looks up the four row views once per inflated row, so binding does not have to search the
     * layout again.
     */
    private static class ResultViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView codeText;
        View rowLayout;
        View addButton;

        public ResultViewHolder(View itemView) {
            super(itemView);

            this.rowLayout = itemView.findViewById(R.id.layout_search_result_item);
            this.addButton = itemView.findViewById(R.id.image_view_add);
            this.nameText = itemView.findViewById(R.id.text_view_name);
            this.codeText = itemView.findViewById(R.id.text_view_code);
        }
    }

    /**
     * Shows the list it is given by reference and never copies it. The dialog changes that same
     * list in place and then notifies this adapter.
     */
    private static class SearchResultAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private List<StockItem> items;
        private Callback2<StockItem> listener;
        private String keyword;
        private Context context;

        SearchResultAdapter(List<StockItem> items, Callback2<StockItem> listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Only the item is passed to the listener; the clicked view is not forwarded.
         */
        private void onItemClicked(StockItem stockItem, View view) {
            if (listener != null) {
                listener.accept(stockItem);
            }
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The context is kept for highlightMatch, which needs resources to resolve the
            // highlight color. A holder is created before any bind, so the context is set by then.
            context = parent.getContext();
            return new ResultViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_add_stock, parent, false));
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            final StockItem stockItem = items.get(position);
            holder.codeText.setText(stockItem.code);
            holder.nameText.setText(stockItem.description);
            // A stock already in the portfolio gets a disabled add button. The selected look shows
            // only when the button is enabled, so an item that is both in the portfolio and
            // selected still looks unselected.
            holder.addButton.setEnabled(!stockItem.inPortfolio);
            holder.addButton.setSelected(holder.addButton.isEnabled() && stockItem.selected);

            // Picks a flag icon by exchange. The default branch clears the drawable so that a
            // recycled holder does not keep the flag of the row it showed before.
            switch(stockItem.exchange) {
                case "US":
                case "AMEX":
                case "NYSE":
                case "NASDAQ":
                    holder.codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_us_small,0,0,0);
                    break;
                case "SH":
                case "SZ":
                case "CN":
                    holder.codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_cn_small,0,0,0);
                    break;
                case "HK":
                    holder.codeText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_flag_hk_small,0,0,0);
                    break;
                default:
                    holder.codeText.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    break;
            }

            // With no keyword the plain texts are shown. Otherwise the first case-insensitive
            // match is colored in both the name and the code.
            if (keyword == null || TextUtils.isEmpty(keyword)) {
                holder.nameText.setText(stockItem.description);
                holder.codeText.setText(stockItem.code);
            } else {
                highlightMatch(holder.nameText, stockItem.description);
                highlightMatch(holder.codeText, stockItem.code);
            }

            // The listener is set again on every bind because holders are reused for different
            // items. The lambda captures the item for this position.
            holder.itemView.setOnClickListener(v -> onItemClicked(stockItem, v));
        }

        private void highlightMatch(TextView textView, String fullText) {
            // Both strings are lowercased and only the first occurrence is colored. For fullText
            // "Apple Inc" and keyword "app", start is 0 and end is 3, so "App" is colored. For
            // keyword "xyz", indexOf gives -1 and the plain text is set. end is computed before
            // the -1 check but is only used when a match exists.
            String lowerText = fullText.toLowerCase();
            String lowerQuery = keyword.toLowerCase();
            int start = lowerText.indexOf(lowerQuery);
            int end = start + keyword.length();

            if (start != -1) {
                SpannableString spannableString = new SpannableString(fullText);
                spannableString.setSpan(
                        new ForegroundColorSpan(context.getResources().getColor(
                                ThemeResourceSets.numpadHighlightColors[AppUtils.marketType]
                        )),
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                textView.setText(spannableString);
            } else {
                textView.setText(fullText);
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Must be set before the adapter is notified so that rebound rows use the new keyword.
         * onResponse2 sets it right before dispatching the diff.
         */
        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }
    }

    /**
     * Gives DiffUtil the old and new lists. It delegates identity checks to includes and content
     * checks to excludes on the old item, and a null list counts as empty.
     */
    private static class StockDiffCallback<T extends ItemFilter<T>> extends DiffUtil.Callback {
        List<T> oldItems;
        List<T> newItems;

        StockDiffCallback(List<T> oldItems, List<T> newItems) {
            this.oldItems = oldItems;
            this.newItems = newItems;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            T oldItem = oldItems.get(oldItemPosition);
            T newItem = newItems.get(newItemPosition);
            return oldItem.excludes(newItem);
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            T oldItem = oldItems.get(oldItemPosition);
            T newItem = newItems.get(newItemPosition);
            return oldItem.includes(newItem);
        }

        @Override
        public int getNewListSize() {
            return newItems == null ? 0 : newItems.size();
        }

        @Override
        public int getOldListSize() {
            return oldItems == null ? 0 : oldItems.size();
        }
    }

    /**
     * Runs the delayed search task; it is created in initViews.
     */
    private Handler handler;

    private LinearLayout keyboardSearchLayout;
    private LinearLayout keyboardLayout;
    private LinearLayout numpadLayout;
    private FrameLayout searchContentLayout;
    private TextView noResultText;
    /**
     * The current input method. It is restored from PreferenceStore in bindListeners and saved in
     * onStop and on the system keyboard's Done action.
     */
    private InputMode inputMode = InputMode.NUMPAD;
    private Button searchButton;

    private EditText searchInput;
    private View clearButton; // "clear" button
    private View doneButton; // "done" button
    private TextView statusText;
    private RecyclerView resultList;

    private PortfolioManager portfolioManager;
    private int portfolioIndex;
    private Setting setting;
    /**
     * Shared with resultAdapter. onResponse2, updateSearchButton and onStockClicked change it in
     * place and then notify the adapter.
     */
    private List<StockItem> results;
    private SearchResultAdapter resultAdapter;
    /**
     * Caches StockItem objects by code for the dialog's lifetime, so a stock's selected state
     * survives across searches.
     */
    private HashMap<String, StockItem> stockMap;

    private DialogInterface.OnDismissListener dismissListener4;

    /**
     * updateSearchButton posts this 200 ms after each text change; it calls runSearch.
     */
    private Runnable hideKeyboardTask = this::runSearch;
    /**
     * The text being searched. Numpad buttons append to it, and afterTextChanged copies the input
     * text back into it, so the two stay equal.
     */
    private String keyword = "";

    private enum InputMode {
        NUMPAD,
        KEYBOARD
    }

    /**
     * The portfolio index travels in the arguments bundle under "data". initViews reads it back
     * and falls back to 0.
     */
    public static AddStockDialog newInstance(int portfolioIndex) {
        AddStockDialog dialog = new AddStockDialog();

        Bundle args = new Bundle();
        args.putInt("data", portfolioIndex);
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * The portfolio is looked up on every call rather than cached, so each caller sees the
     * manager's current entry at this index.
     */
    private SinglePortfolio getPortfolioRules() {
        return portfolioManager.getPortfolioItem(portfolioIndex);
    }

    /**
     * Returns the cached item for a code, creating and caching it the first time the code is seen.
     * The caller, onResponse2, fills in the new item's other fields.
     */
    private StockItem getOrCreateStock(String code) {
        if (!stockMap.keySet().contains(code)) {
            StockItem stockItem = new StockItem();
            stockItem.code = code;
            stockMap.put(code, stockItem);
            return stockItem;
        }
        return stockMap.get(code);
    }

    /**
     * Strips the market suffix from each stored portfolio code and compares it to the given code,
     * ignoring case. An empty list gives false.
     */
    private boolean isInPortfolio(List<String> codes, String keyword) {
        for (String code : codes) {
            if (StockCodes.removeMarketSuffix(code).equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches between the two modes, and each branch brings up the matching input.
     */
    private void toggleInputMode() {
        if (inputMode == InputMode.NUMPAD) {
            inputMode = InputMode.KEYBOARD;
            showSystemKeyboard();
        } else if (inputMode == InputMode.KEYBOARD) {
            inputMode = InputMode.NUMPAD;
            showCustomKeyboard();
        }
    }

    private void showCustomKeyboard() {
        // The system keyboard is hidden first and the custom panels appear 300 ms later. The mode
        // check inside the delayed task stops them from showing if the user has switched back to
        // the keyboard in the meantime.
        hideKeyboard();
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (inputMode != InputMode.NUMPAD) {
                    return;
                }
                searchContentLayout.setVisibility(View.VISIBLE);
                keyboardLayout.setVisibility(View.VISIBLE);
                numpadLayout.setVisibility(View.GONE);
            }
        }, 300);

        // With the field unfocusable and given no input type, the system keyboard cannot open on
        // it. Digits reach the field from the on-screen buttons through refreshKeywordText.
        searchInput.setFocusable(false);
        searchInput.setFocusableInTouchMode(false);
        searchInput.setInputType(InputType.TYPE_NULL);
    }

    private void showSystemKeyboard() {
        // Reverses showCustomKeyboard: the search content and keyboardLayout are hidden and
        // numpadLayout is shown. The field becomes a focusable text field so the soft input can
        // attach to it.
        searchContentLayout.setVisibility(View.GONE);
        keyboardLayout.setVisibility(View.GONE);
        numpadLayout.setVisibility(View.VISIBLE);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        searchInput.setEnabled(true);
        searchInput.setFocusable(true);
        searchInput.setFocusableInTouchMode(true);
        searchInput.requestFocus();

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //noinspection ConstantConditions
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideKeyboard() {
        // Calls into AppUtils only when an input method is active for the activity.
        if (AppUtils.isInputMethodActive(getActivity())) {
            AppUtils.hideKeyboard(getActivity(), searchInput);
        }
    }

    private void runSearch() {
        // The delayed task can fire after the fragment is detached, so the search is skipped in
        // that case.
        if (isAdded()) {
            performSearch();
        }
    }

    private void performSearch() {
        // Uses request id 0 and adds the language setting and the current input text. This
        // fragment is passed as the handler for the reply.
        Request request = getRequest(0);
        request.putExtra("language", setting.getIntExtra("language", 0));
        request.putExtra("keyword", searchInput.getText().toString());
        ((MainActivity) getActivity()).sendRequest(request, this);
    }

    /**
     * Runs on every global layout while the numpad is in use and pushes back any system keyboard
     * that opens. The listener is added in onStart and removed in onStop, and those two calls must stay
     * paired.
     */
    private void hideKeyboardOnLayout() {
        if (inputMode == InputMode.NUMPAD) {
            hideKeyboard();
        }
    }

    /**
     * Restores the status hint; it is posted 3 s after each count label.
     */
    private Runnable statusResetTask = this::showStatusHint;

    private void showStatusHint() {
        // Keeps the delayed task from touching the view after the fragment has left its activity.
        if (isAdded() && !isRemoving()) {
            statusText.setText(R.string.mix_portfolio_add_stock_status_label);
        }
    }

    private void updateTimestampLabel(String market) {
        // The same format string is applied twice: first to the market name and the added text,
        // then to that result and the parenthesised count. For example, with 12 HK codes countText
        // is "12/60". Any other market value falls into the US branch.
        String label = null;
        String countText = null;
        switch (market) {
            case "HK":
                label = getString(R.string.mix_portfolio_timestamp_label_format,
                        getString(R.string.hk_stock),
                        getString(R.string.portfolio_added_2));
                countText = getPortfolioRules().countHkCodes() + "/60";
                break;

            case "SH":
            case "SZ":
            case "CN":
                label = getString(R.string.mix_portfolio_timestamp_label_format,
                        getString(R.string.cn_stock),
                        getString(R.string.portfolio_added_2));
                countText = getPortfolioRules().countCnCodes() + "/60";
                break;

            case "NYSE":
            case "NASDAQ":
            case "AMEX":
            case "US":
            default:
                label = getString(R.string.mix_portfolio_timestamp_label_format,
                        getString(R.string.us_stock),
                        getString(R.string.portfolio_added_2));
                countText = getPortfolioRules().countUsCodes() + "/60";
                break;
        }

        if (label == null) return; // safety check

        String timestampText = getString(R.string.mix_portfolio_timestamp_label_format,
                label,
                "(" + countText + ")");

        // Highlight the second part (countText) with a different color
        int start = timestampText.indexOf(countText);
        // indexOf finds the first occurrence of the count, such as "12/60". The span covers
        // exactly those characters, so the parentheses stay uncolored.
        int end = start + countText.length();

        Spannable spannable = new SpannableString(timestampText);
        spannable.setSpan(
                new ForegroundColorSpan(
                        getResources().getColor(
                                ThemeResourceSets.numpadHighlightColors[AppUtils.marketType]
                        )
                ),
                start,
                end,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        statusText.setText(spannable);

        // Reset back to status hint after delay
        statusText.removeCallbacks(statusResetTask);
        // The pending reset is removed first, so each tap restarts the timer and the hint returns
        // 3 s after the last change.
        statusText.postDelayed(statusResetTask, 3000);
    }

    private void onStockClicked(StockItem stockItem) {
        // Taps on stocks already in the portfolio are ignored. An unselected stock is added if
        // addCode accepts it; a refusal shows the per-market limit message and leaves it
        // unselected. A selected stock is deselected by removing its completed code from the
        // portfolio's codes.
        if (!stockItem.inPortfolio) {
            if (!stockItem.selected) {
                if (getPortfolioRules().addCode(stockItem.code)) {
                    stockItem.selected = true;
                    // Selecting rebinds the whole list, while deselecting updates only the tapped
                    // row, found by its index in results.
                    resultAdapter.notifyDataSetChanged();
                } else {
                    // show error dialog
                    AppUtils.createMessageDialog(
                            getContext(),
                            getString(R.string.mix_portfolio_max_stock_per_market_err_msg),
                            getString(R.string.confirm),
                            null
                    ).show();
                }
            } else {
                //noinspection ConstantConditions
                getPortfolioRules().codes.remove(StockCodes.completeCode(stockItem.code));
                stockItem.selected = false;
                resultAdapter.notifyItemChanged(results.indexOf(stockItem));
            }

            // The portfolio is saved and the count label refreshed on every tap of a stock not in
            // the portfolio, including a tap where addCode refused.
            PortfolioManager.getInstance().savePortfolio(getContext());
            updateTimestampLabel(stockItem.exchange);
        }
    }

    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Sends focus gained on the input to onClick, so focusing the field opens the input panel
        // just as tapping it does.
        if (v.getId() == R.id.edit_text_input) {
            if (hasFocus) {
                searchInput.performClick();
            }
        }
    }

    /**
     * Done on the system keyboard closes the panel and saves the current mode, as onStop also does.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning true consumes Done so the editor does not also apply its default action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            keyboardSearchLayout.setVisibility(View.GONE);
            PreferenceStore.saveKeyboardType(getContext(), inputMode.ordinal());
            hideKeyboard();
            return true;
        }
        return false;
    }

    private void onDoneClicked(View view) {
        dismiss();
    }

    private void onClearClicked(View view) {
        // Setting the text fires afterTextChanged, which empties keyword, cancels any pending
        // search and clears the results.
        searchInput.setText("");
        keyword = "";
    }

    /**
     * Wraps hideKeyboardOnLayout and is kept in a field so that onStop removes the same instance
     * that onStart added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = this::hideKeyboardOnLayout;

    private void onKeyboardVisibilityChanged(boolean isKeyboardOpen) {
        // When the system keyboard closes in keyboard mode, the input panel is hidden too. In
        // numpad mode the keyboard is closed on purpose, so the event is ignored.
        if (!isKeyboardOpen) {
            if (inputMode == InputMode.KEYBOARD) {
                keyboardSearchLayout.setVisibility(View.GONE);
            }
        }
    }

    private boolean onBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back first closes the input panel if it is showing and consumes the key. Otherwise it
        // returns false and lets the dialog handle back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (keyboardSearchLayout.getVisibility() == View.VISIBLE) {
                keyboardSearchLayout.setVisibility(View.GONE);
                return true;
            }
        }
        return false;
    }

    private void updateSearchButton() {
        // A non-empty keyword colors the search button and restarts the 200 ms delay, so typing
        // "700" with less than 200 ms between digits sends one search. An empty keyword greys the
        // button, cancels any pending search and empties the list.
        if (keyword.length() > 0) {
            searchButton.setTextColor(ThemeResourceSets.accentBlueAltColors[AppUtils.marketType]);
            handler.removeCallbacks(hideKeyboardTask);
            handler.postDelayed(hideKeyboardTask, 200);
        } else {
            searchButton.setTextColor(ThemeResourceSets.grayColors2[AppUtils.marketType]);
            handler.removeCallbacks(hideKeyboardTask);
            results.clear();
            resultAdapter.notifyDataSetChanged();
        }
    }

    private void refreshKeywordText() {
        // The field is null until createView finds it. Setting the text triggers afterTextChanged,
        // which updates keyword and schedules the search.
        if (searchInput != null) {
            searchInput.setText(keyword);
        }
    }

    @Override
    protected Request createRequest(int id) {
        Request req = new Request();
        // Every request this fragment builds carries this flag value and a page size of 30
        // results. performSearch adds the language and the keyword.
        req.addMainFlags(492);
        req.putExtra("page_size", 30);
        return req;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only finds views here; bindListeners attaches their listeners.
        View view = inflater.inflate(R.layout.dialog_portfolio_add_stock, container, false);

        searchInput = view.findViewById(R.id.edit_text_input);
        doneButton = view.findViewById(R.id.text_view_done);
        clearButton = view.findViewById(R.id.image_view_clear);
        statusText = view.findViewById(R.id.text_view_status);
        resultList = view.findViewById(R.id.recycler_view);

        keyboardSearchLayout = view.findViewById(R.id.layout_search_keyboard);
        keyboardLayout = view.findViewById(R.id.layout_keyboard);
        numpadLayout = view.findViewById(R.id.layout_numpad);
        noResultText = view.findViewById(R.id.tv_no_result);

        searchContentLayout = view.findViewById(R.id.layout_stock_search_content);
        searchButton = view.findViewById(R.id.button_search);

        return view;
    }

    @Override
    protected void initViews(View rootView) {
        // bindListeners and the search path use these fields, so they must exist before
        // bindListeners runs.
        results = Lists.newArrayList();
        stockMap = Maps.newHashMap();
        setting = ((MainActivity) getActivity()).getSetting();
        handler = new Handler();
        portfolioIndex = getArguments().getInt("data", 0);
        portfolioManager = PortfolioManager.getInstance();

        // Resize the dialog for the soft keyboard
        //noinspection ConstantConditions
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void bindListeners(View rootView) {
        // Converts 10 dp to pixels for the current screen, for use as the divider's start and end
        // margin.
        int space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());

        LinearLayoutManager layoutMgr = new LinearLayoutManager(getActivity());
        resultList.setLayoutManager(layoutMgr);
        resultList.addItemDecoration(
                new DividerDecorations.DividerBuilder(getActivity())
                        .color(ThemeResourceSets.themeDarkBackgroundColors[AppUtils.marketType])
                        .size(1)
                        .marginStart(space)
                        .marginEnd(space)
                        .showLastDivider(false)
                        .build()
        );
        // The adapter gets the results list itself, not a copy, and reports taps to
        // onStockClicked.
        resultAdapter = new SearchResultAdapter(results, this::onStockClicked);
        resultList.setAdapter(resultAdapter);

        searchInput.setOnClickListener(this);
        searchInput.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the cursor at the end, because numpad input replaces the whole text
                // through setText.
                searchInput.setSelection(s.length());
                // Every text change, typed or set through setText, flows through here into keyword
                // and the delayed search.
                keyword = s.toString();
                updateSearchButton();
            }
        });
        searchInput.setOnEditorActionListener(this::onEditorAction);

        doneButton.setOnClickListener(this::onDoneClicked);
        clearButton.setOnClickListener(this::onClearClicked);

        // Numpad
        rootView.findViewById(R.id.button_code_1).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_2).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_3).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_4).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_5).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_6).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_7).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_8).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_9).setOnClickListener(this);

        // Clicking the keyboard or numpad layout toggles the input mode
        keyboardLayout.setOnClickListener(this);
        numpadLayout.setOnClickListener(this);

        // Search button hides the search keyboard
        searchButton.setOnClickListener(this);

        View button00 = rootView.findViewById(R.id.button_code_00);
        button00.setOnClickListener(this);

        View button0 = rootView.findViewById(R.id.button_code_0);
        button0.setOnClickListener(this);

        View buttonDelete = rootView.findViewById(R.id.button_delete);
        buttonDelete.setOnClickListener(this);

        ViewGroup bottomContainer = rootView.findViewById(R.id.layout_bottom_input_container);
        // The bottom row is emptied and rebuilt so its order can follow the hand mode setting. The
        // default order from start to end is delete, 00, 0, search; with hand_mode 1 the order is
        // reversed.
        bottomContainer.removeAllViews();

        if (setting.getIntExtra("hand_mode", 0) != 1) {
            bottomContainer.addView((buttonDelete));
            bottomContainer.addView(button00);
            bottomContainer.addView(button0);
            bottomContainer.addView(searchButton);
        } else {
            bottomContainer.addView(searchButton);
            bottomContainer.addView(button0);
            bottomContainer.addView(button00);
            bottomContainer.addView((buttonDelete));
        }

        // Stored ordinals 0 and 1 map to NUMPAD and KEYBOARD, and any other stored value keeps the
        // NUMPAD default. Reordering the enum would change what stored values mean.
        if (PreferenceStore.getKeyboardType(getContext()) == InputMode.NUMPAD.ordinal()) {
            inputMode = InputMode.NUMPAD;
        } else if (PreferenceStore.getKeyboardType(getContext()) == InputMode.KEYBOARD.ordinal()) {
            inputMode = InputMode.KEYBOARD;
        }

        // Opens the input panel in the restored mode through onClick, as if the user had tapped
        // the field.
        searchInput.performClick();

        resultList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls close the input panel and the keyboard; upward scrolls
                // leave them open.
                if (dy > 0) { // Scrolling down
                    keyboardSearchLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });

        // Reports the system keyboard opening and closing to onKeyboardVisibilityChanged.
        KeyboardWatcher.setEventListener(
                getActivity(),
                getViewLifecycleOwner(),
                isKeyboardOpen -> onKeyboardVisibilityChanged(isKeyboardOpen)
        );

        // Sends key events to onBackKey so that back closes the input panel before it can close
        // the dialog.
        getDialog().setOnKeyListener(this::onBackKey);
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        // Stores the listener instead of passing it on; onDestroyView calls it.
        this.dismissListener4 = listener;
    }

    @Override
    public boolean handles(Request request) {
        // Responses are accepted only while the fragment is attached to its activity.
        return isAdded();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(2, R.style.DialogTheme);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only when a listener is set does teardown cancel the pending search and hide the
        // keyboard before reporting the dialog as dismissed.
        if (dismissListener4 != null) {
            handler.removeCallbacks(hideKeyboardTask);
            hideKeyboard();
            dismissListener4.onDismiss(getDialog());
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        numpadLayout.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        numpadLayout.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        // Saving here makes the next dialog open in the mode the user left it in.
        PreferenceStore.saveKeyboardType(getContext(), inputMode.ordinal());
        hideKeyboard();
    }

    @Override
    public void onResponse2(Response response) {
        // A missing status reads as 5, so only an explicit 0 updates the list. Any other status
        // leaves the current results shown.
        int status = response.getIntExtra("status", 5);
        if (status == 0) {
            ArrayList<Stock> stocks = response.getParcelableArrayListExtra("body");
            // The old list is copied before results is cleared and refilled. results is the
            // adapter's own list, and DiffUtil needs the previous contents to compute moves,
            // inserts and removals.
            if (stocks != null) {

                // 1. Take snapshot of old list
                List<StockItem> oldItems = Lists.newArrayList(results);

                // 2. Rebuild results from API response
                results.clear();
                for (Stock arg : stocks) {
                    // Items are looked up by their us_code, so a stock seen before comes back as
                    // the same object with its selected flag intact. Description and exchange are
                    // refreshed from the response.
                    StockItem stockItem = getOrCreateStock(arg.getStringExtra("us_code"));
                    stockItem.description = arg.getStringExtra("desp");
                    stockItem.exchange = arg.getStringExtra("exchange");

                    // do not override "selected" here
                    // only check membership if it's not selected yet
                    if (!stockItem.selected) {
                        // A selected item keeps the inPortfolio value it had before it was
                        // selected. Its add button therefore stays enabled, and another tap still
                        // reaches the deselect branch of onStockClicked.
                        stockItem.inPortfolio = isInPortfolio(getPortfolioRules().codes, stockItem.code);
                    }

                    results.add(stockItem);
                }

                // 3. Push keyword into adapter for highlight
                resultAdapter.setKeyword(keyword);

                // 4. Compute diff and dispatch updates
                DiffUtil.DiffResult result = DiffUtil.calculateDiff(new StockDiffCallback<>(oldItems, results));

                // 5. Apply changes to adapter
                result.dispatchUpdatesTo(resultAdapter);

                // 6. Handle no result view
                if (results == null || results.isEmpty()) {
                    // An empty response hides the list and shows the no-result text in its place.
                    resultList.setVisibility(View.GONE);
                    noResultText.setVisibility(View.VISIBLE);
                } else {
                    resultList.setVisibility(View.VISIBLE);
                    noResultText.setVisibility(View.GONE);
                }

            } else {
                // With no body the list is emptied, and the visibility of the list and of the
                // no-result text stays as it was.
                results.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Handles the input field, the two mode toggles, the search button, and the digit and
        // delete buttons. Every digit appends to keyword, and refreshKeywordText then runs the
        // normal text-change path.
        switch (view.getId()) {
            case R.id.edit_text_input:
                // Tapping the field shows the input panel and brings up the input for the current
                // mode.
                keyboardSearchLayout.setVisibility(View.VISIBLE);
                switch (inputMode) {
                    case NUMPAD:
                        showCustomKeyboard();
                        break;

                    case KEYBOARD:
                        showSystemKeyboard();
                        break;
                }
                break;

            // Button Configurations
            case R.id.layout_keyboard:
            case R.id.layout_numpad:
                toggleInputMode();
                break;

            case R.id.button_search:
                // The search button only closes the panel; the text-change delay has already
                // triggered the search.
                keyboardSearchLayout.setVisibility(View.GONE);
                break;

            case R.id.button_code_0:
                keyword += "0";
                refreshKeywordText();
                break;

            case R.id.button_code_00:
                // Appends two zeros in one tap, so "7" becomes "700".
                keyword += "00";
                refreshKeywordText();
                break;

            case R.id.button_code_1:
                keyword += "1";
                refreshKeywordText();
                break;

            case R.id.button_code_2:
                keyword += "2";
                refreshKeywordText();
                break;

            case R.id.button_code_3:
                keyword += "3";
                refreshKeywordText();
                break;

            case R.id.button_code_4:
                keyword += "4";
                refreshKeywordText();
                break;

            case R.id.button_code_5:
                keyword += "5";
                refreshKeywordText();
                break;

            case R.id.button_code_6:
                keyword += "6";
                refreshKeywordText();
                break;

            case R.id.button_code_7:
                keyword += "7";
                refreshKeywordText();
                break;

            case R.id.button_code_8:
                keyword += "8";
                refreshKeywordText();
                break;

            case R.id.button_code_9:
                keyword += "9";
                refreshKeywordText();
                break;

            case R.id.button_delete:
                // Removes the last character, so "700" becomes "70"; on an empty keyword nothing
                // happens.
                if (!keyword.isEmpty()) {
                    keyword = keyword.substring(0, keyword.length() - 1);
                    refreshKeywordText();
                }
                break;
        }
    }
}
