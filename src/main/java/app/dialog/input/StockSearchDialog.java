/*
 * Shows a stock code picker as a dialog with two input modes: an on-screen numpad that appends
 * digits to a keyword, and the system soft keyboard typing into one of two edit fields. Each
 * keyword change flows through a TextWatcher into refreshSearchState, which debounces a search
 * request by 200 ms; the response handler then fills the suggestion list. On bind, a second
 * request turns the saved search history into stock rows, and the popular list is loaded from
 * stored JSON. Most selections end in searchStockInternal or submitCode. These format the code,
 * may send IPO stocks to another page, notify the SelectionListener and, if enabled, save the code
 * to history. Callers set options through the setters before showing the dialog, because
 * bindListeners reads searchBarVisible, market and the stored keyboard type once, and onStop
 * clears the listener, keyword and dismiss listener after every showing.
 */
package app.dialog.input;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.PopularStockAdapter;
import app.adapter.StockSearchAdapter2;
import app.common.RequestHandler;
import app.fragments.BaseRequestFragment;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.BaseActivity;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.FormatUtilsKt;
import com.valletro.mwinner.util.GmTimeChecks;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;

import exchange.ExchangeSymbols;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import keyboard.KeyboardWatcher;

/**
 * Acts as its own click, editor-action, touch, item-click and global-layout listener, so onClick
 * and the other callbacks dispatch on view ids rather than using separate listener objects.
 */
public class StockSearchDialog extends BaseRequestFragment implements View.OnClickListener, TextView.OnEditorActionListener, View.OnTouchListener, AdapterView.OnItemClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Used both as the log tag and as the action string on every request built in createRequest.
     */
    public static final String TAG = "c0";

    /**
     * When the selection listener also implements this interface, it gets each keyword change from
     * refreshSearchState and an onDismiss call from onPause. A tap on the root layout then
     * triggers the search button instead of closing the dialog.
     */
    public interface DismissingSelectionListener extends StockSearchDialog.SelectionListener {
        boolean onKeywordChanged(String text);

        void onDismiss();
    }

    public interface SelectionListener {
        boolean onSelected(String code);
    }

    /**
     * The ordinal is what onPause persists through PreferenceStore.saveKeyboardType and what
     * bindListeners compares against on the next showing, so NUMPAD must stay 0 and KEYBOARD 1 or
     * stored preferences change meaning.
     */
    private enum InputMode {
        NUMPAD, KEYBOARD
    }

    /**
     * Cleared in onStop, so a caller must set it again before every showing for selections to be
     * delivered.
     */
    private SelectionListener selectionListener;
    /**
     * Cancel listener
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Schedules the debounced search and nothing else; onPause removes the pending search from it.
     */
    private Handler handler = new Handler();

    private LinearLayout keyboardLayout;

    /**
     * Holds only the latest pending search; refreshSearchState cancels the previous one before
     * posting a new one.
     */
    private Runnable searchRunnable;

    private View rootView;

    private View topListView;

    private RecyclerView suggestionRecyclerView;

    private StockSearchAdapter2 suggestionAdapter;

    private TextView resultText;

    private RecyclerView latestRecyclerView;

    private FrameLayout contentLayout;

    private LinearLayout relatedLayout;

    /**
     * Visible search bar field, active only when searchBarVisible is true; updateCodeViews writes
     * the keyword into both fields so whichever is active shows it.
     */
    private EditText codeEditText;

    /**
     * Field used when the search bar is hidden; it still receives typed text and carries the
     * TextWatcher and editor-action listener in that mode.
     */
    private EditText phantomEditText;
    /**
     * Suggestions
     */
    private LinearLayout suggestionLayout;
    /**
     * No search result textview
     */
    private TextView noResultText;
    /**
     * Filled in search-history order by the flag 528 response, not in the order the server
     * returned the stocks.
     */
    private ArrayList<Stock> latestStocks;
    private ArrayList<Stock> suggestionStocks;
    /**
     * Current input text and the single source for numpad edits; the TextWatcher overwrites it
     * from the active field, and onStop resets it to empty.
     */
    private String keyword;

    private PopularStockAdapter popularStockAdapter;

    private ArrayList<ExchangeSymbols.SymbolInfo> popularSymbols;
    private ExchangeSymbols exchangeSymbols;
    /**
     * Starts as HK; refreshMarketList uses it to pick which popular-stock list and icon are
     * active.
     */
    private StockCodes.Market market;

    private RecyclerView popularRecyclerView; //popular stock view
    private TextView keyboardCloseButton;
    private TextView numpadCloseButton;
    private StockSearchAdapter2 latestStockAdapter;
    private Setting setting;

    private Button searchButton;
    private ImageView hkIcon;
    private ImageView usIcon;
    private ImageView cnIcon;

    /**
     * Set just before the programmatic numpad click in bindListeners so the first numpad layout
     * appears at once instead of after the 300 ms delay; the numpad branch of onClick clears it
     * after one use.
     */
    private boolean skipNumpadAnimation = false;
    /**
     * Chooses between codeEditText and phantomEditText everywhere, and bindListeners attaches
     * listeners only to the chosen field, so it must be set before the view is bound.
     */
    private boolean searchBarVisible = false;

    private LinearLayout numpadLayout;
    /**
     * When false, the code shown after a selection is passed through formatCode (zero-padded,
     * uppercased); when true it is shown as given.
     */
    private boolean rawCodeMode;
    /**
     * Has two roles: onStart stores resultText's text here, and later selections overwrite it with
     * the formatted code. So onStop restores whichever value was written last.
     */
    private CharSequence previousText;
    /**
     * Compared against fixed ids in isSpecialPage and isIpoPage, and forwarded as the "page"
     * argument when an IPO page is opened.
     */
    private int pageId;

    /**
     * Controls both whether selected codes are saved to history and whether onStop writes
     * previousText back into resultText.
     */
    private boolean saveEnabled;
    private View emptyView;
    private RequestHandler responseHandler;
    private InputMode inputMode;
    /**
     * Non-null only while setKeyboardMode(true) has forced keyboard mode; bindListeners then
     * reuses inputMode instead of the stored preference and hides the numpad switch text.
     */
    private InputMode savedInputMode;
    /**
     * Set true by each selection path and reset to false in onStart.
     */
    private boolean codeSelected;
    /**
     * updateCodeViews cuts the keyword to this length. It must be set to a positive value before
     * numpad input is used, because with the default 0 every key press leaves the keyword empty.
     */
    private int maxCodeLength;
    /**
     * When non-null it replaces the inflated layout, so it must contain every view id that
     * bindListeners looks up.
     */
    protected View customView;

    /**
     * Lists and keyword start empty so refreshSearchState and the adapters never see null, and
     * numpad mode and the HK market are the defaults until setters or stored preferences change
     * them.
     */
    public StockSearchDialog() {
        this.popularSymbols = new ArrayList<>();
        this.latestStocks = new ArrayList<>();
        this.suggestionStocks = new ArrayList<>();
        this.keyword = "";
        this.customView = null;
        this.inputMode = StockSearchDialog.InputMode.NUMPAD;
        this.market = StockCodes.Market.HK;
    }

    /**
     * Sizes the top list to a third of the window, or to the smaller space left above the result
     * text in keyboard mode. Example at density 3 with a 1800 px window: bottomGap is 1200 and
     * listHeight 600. With resultText at y=100 and 50 px tall, 1800-1200-50-100 gives 450.
     * Keyboard mode then uses 450 and numpad mode 600.
     */
    private void adjustTopListLayout() {
        if (getActivity() == null) {
            return;
        }

        int windowHeight = getActivity().getWindow().getDecorView().getHeight();

        // 400 dp are reserved below the list for the input panels, converted to pixels for the
        // current density.
        int bottomGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, getResources().getDisplayMetrics());
        int listHeight = windowHeight / 3;

        int topListEndHeight = windowHeight - bottomGap;
        // Without an external result view the list may use everything above the reserved gap.
        if (resultText != null) {
            int[] location = new int[2];
            resultText.getLocationOnScreen(location);
            topListEndHeight = topListEndHeight - resultText.getHeight() - location[1];
        }

        LinearLayout.LayoutParams layoutParams;
        // Numpad mode always uses a third of the window; keyboard mode uses the remaining space
        // only when it is smaller than a third.
        if (inputMode == StockSearchDialog.InputMode.NUMPAD || topListEndHeight > listHeight) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, listHeight);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topListEndHeight);
        }
        // A negative top margin of 10 dp pulls the list up over the element above it.
        layoutParams.setMargins(0, (int) (-10 * getResources().getDisplayMetrics().density), 0, 0);
        // Looked up here rather than in bindListeners; refreshSearchState hides topListView in
        // landscape, which relies on this method having run at least once during bindListeners.
        topListView = rootView.findViewById(R.id.view_top_list);
        topListView.setLayoutParams(layoutParams);
    }


    /**
     * Routes responses for the two request types to the suggestion list and the history list.
     */
    private void initResponseCallback() {
        this.responseHandler = new RequestHandler() {
            @Override
            public boolean handles(Request request) {
                // Accepts only flags 492 and 528, and only while the fragment is added, resumed
                // and not being removed or detached, so responses arriving after onPause are
                // dropped.
                return StockSearchDialog.this.isAdded() && StockSearchDialog.this.isResumed() && !StockSearchDialog.this.isRemoving() && !StockSearchDialog.this.isDetached() && (request.getMainFlags() == 492 || request.getMainFlags() == 528);
            }

            @Override
            public void onResponse2(Response response) {
                // A missing status defaults to 5, so only an explicit 0 is processed and failures
                // leave the lists unchanged.
                if (response.getIntExtra("status", 5) == 0) {
                    Request request = (Request) response.getParcelableExtra("request");
                    ArrayList<Stock> body = response.getParcelableArrayListExtra("body");
                    switch (request.getMainFlags()) {
                        case 492:
                            // A null or empty body switches to the no-result text rather than
                            // clearing the list.
                            if (body != null && !body.isEmpty()) {
                                suggestionLayout.setVisibility(View.VISIBLE);
                                noResultText.setVisibility(View.GONE);
                                suggestionStocks.clear();
                                suggestionStocks.addAll(body);
                                suggestionAdapter.setKeyword(keyword);
                                suggestionAdapter.setStocks(suggestionStocks);
                                // The adapter is re-set on every response before notifying, so the
                                // list is rebuilt with the new keyword highlight.
                                suggestionRecyclerView.setAdapter(suggestionAdapter);
                                suggestionAdapter.notifyDataSetChanged();
                            } else {
                                suggestionLayout.setVisibility(View.GONE);
                                noResultText.setVisibility(View.VISIBLE);
                            }
                            break;
                        // Matches each history code against the returned stocks, comparing us_code
                        // first and then code, ignoring case. Example: history [A, B, C] with A
                        // and C returned gives latestStocks [A, C] and unmatchedCodes [B], which
                        // is then passed to saveSearchHistory.
                        case 528:
                            latestStocks.clear();
                            List<String> history = PortfolioManager.getInstance().getSearchHistory(setting);
                            List<String> unmatchedCodes = new ArrayList<>();
                            historyLoop:
                            for (String historyCode : history) {
                                for (Stock stock : body) {
                                    String code = stock.getStringExtra("us_code");
                                    if (code == null || TextUtils.isEmpty(code)) {
                                        code = stock.getStringExtra("code");
                                    }

                                    if (historyCode.equalsIgnoreCase(code)) {
                                        latestStocks.add(stock);
                                        continue historyLoop;
                                    }
                                }
                                unmatchedCodes.add(historyCode);
                            }
                            PortfolioManager.getInstance().saveSearchHistory(StockSearchDialog.this.getContext(), setting, unmatchedCodes);
                            latestStockAdapter.setStocks(latestStocks);
                            latestRecyclerView.setAdapter(latestStockAdapter);
                            latestStockAdapter.notifyDataSetChanged();
                            // Returns rather than breaks; both end the handler here.
                            return;
                    }
                }

            }
        };
    }

    /**
     * SHOW_IMPLICIT asks the input method to appear without forcing it; the view should already
     * have focus, which the keyboard branch of onClick requests first.
     */
    private void showSoftKeyboard(final EditText view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Only digit-only input is reformatted: up to five characters become a five-digit zero-padded
     * number, longer ones at least six digits, both from AppUtils.parseIntSafe. If "700" parses to
     * 700 it becomes "00700". Other text is only uppercased, so "aapl" becomes "AAPL".
     */
    private String formatCode(String str) {
        String result = str;
        if (TextUtils.isDigitsOnly(str)) {
            if (result.length() <= 5) {
                result = String.format(Locale.US, "%05d", AppUtils.parseIntSafe(result));
            } else {
                result = String.format(Locale.US, "%06d", AppUtils.parseIntSafe(result));
            }
        }
        return result.toUpperCase();
    }

    /**
     * Non-empty keywords hide the related section and schedule a search; an empty keyword clears
     * suggestions and shows the related section again. Both cases then notify a
     * DismissingSelectionListener.
     */
    private void refreshSearchState() {
        if (keyword.length() > 0) {
            searchButton.setTextColor(ThemeResourceSets.accentBlueAltColors[AppUtils.marketType]);
            relatedLayout.setVisibility(View.GONE);
            // In landscape both lists are hidden while typing; only portrait shows suggestions
            // during input.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                //Landscape
                topListView.setVisibility(View.GONE);
                suggestionLayout.setVisibility(View.GONE);
            } else {
                //Portrait
                suggestionLayout.setVisibility(View.VISIBLE);
            }
            // Cancelling the old runnable means typing "7", "70", "700" within 200 ms sends only
            // one request, for "700".
            if (searchRunnable != null) {
                handler.removeCallbacks(searchRunnable);
            }
            searchRunnable = new Runnable() {
                @Override
                public void run() {
                    // Reads this.keyword when the runnable fires, not when it is posted, so the
                    // request always carries the latest text. Id 0 is the id that createRequest
                    // builds as the flag 492 keyword search.
                    Request request = StockSearchDialog.this.getRequest(0);
                    request.putExtra("language", setting.getIntExtra("language", 0));
                    request.putExtra("keyword", StockSearchDialog.this.keyword);
                    ((BaseActivity) getActivity()).sendRequest(request, StockSearchDialog.this.responseHandler);
                }
            };
            // 200 ms debounce; a new keystroke before then replaces this runnable.
            handler.postDelayed(searchRunnable, 200L);
        } else {
            searchButton.setTextColor(ThemeResourceSets.grayColors2[AppUtils.marketType]);
            suggestionLayout.setVisibility(View.GONE);
            noResultText.setVisibility(View.GONE);
            relatedLayout.setVisibility(View.VISIBLE);
            // Clearing the backing list and notifying empties the suggestion rows, so stale
            // results do not reappear when typing resumes.
            this.suggestionStocks.clear();
            this.suggestionAdapter.notifyDataSetChanged();
            if (this.resultText != null) {
                resultText.setText("");
            }
            // In keyboard mode, clearing the input brings back the numpad switch layout.
            if (inputMode == StockSearchDialog.InputMode.KEYBOARD) {
                numpadLayout.setVisibility(View.VISIBLE);
            }
        }
        if (selectionListener != null && selectionListener instanceof StockSearchDialog.DismissingSelectionListener) {
            ((StockSearchDialog.DismissingSelectionListener) selectionListener).onKeywordChanged(keyword);
        }
    }

    /**
     * Truncating before setText keeps keyword and both fields equal. Setting the active field's
     * text fires its TextWatcher, which copies the text back into keyword and calls
     * refreshSearchState, so numpad presses reach the search through that watcher.
     */
    private void updateCodeViews() {
        if (keyword.length() > maxCodeLength) {
            keyword = keyword.substring(0, maxCodeLength);
        }
        if (codeEditText != null) {
            codeEditText.setText(keyword);
        }
        if (phantomEditText != null) {
            phantomEditText.setText(keyword);
        }
    }

    /**
     * Returns true when the code was handled as an IPO, which stops the caller from delivering a
     * normal selection. It applies only on IPO pages, for numeric codes, when a suggestion exists.
     * Codes are compared as integers, so "700" matches "00700" when both parse the same.
     */
    private boolean handleIpoStock(String code) {
        if (!this.suggestionStocks.isEmpty() && FormatUtilsKt.isNumeric(code) && isIpoPage()) {
            int target = AppUtils.parseIntSafe(code);
            for (Stock stock : this.suggestionStocks) {
                String stockCode = stock.getStringExtra("us_code");
                if (TextUtils.isEmpty(stockCode)) {
                    stockCode = stock.getStringExtra("code");
                }

                if (StockCodes.isHongKongCode(stockCode) && AppUtils.parseIntSafe(stockCode) == target
                        && stock.getBooleanExtra("is_ipo", false)) {
                    // IPO stocks without gm_field_2 get an explanation dialog instead of
                    // navigation.
                    if (TextUtils.isEmpty(stock.getStringExtra("gm_field_2"))) {
                        AppUtils.createSimpleDialog(getActivity(), this.getString(R.string.gm_not_support_quote_2), this.getString(R.string.confirm), null).show();
                    } else if (GmTimeChecks.isSearchResultToday(stock)) {
                        Bundle args = new Bundle();
                        args.putString("symbol", StockCodes.toFullCode(stockCode));
                        args.putInt("page", this.pageId);
                        ((MainActivity) this.getActivity()).openPageWithArgs(149, args);
                        this.dismiss();
                    } else {
                        AppUtils.createSimpleDialog(getActivity(), this.getString(R.string.gm_not_yet_started_2), this.getString(R.string.confirm), null).show();
                    }
                    return true;
                }
            }
        }
        return false;
    }

    //Search history
    private void requestSavedStocks() {
        List<String> searchHistory = PortfolioManager.getInstance().getSearchHistory(setting);
        String keyword = "";
        for (String str : searchHistory) {
            if (keyword.length() > 0) {
                keyword += ",";
            }
            keyword += str;
        }
        AppUtils.logMessage(TAG, "keyword " + keyword);
        Request request = getRequest(1);
        request.putExtra("keyword", keyword);
        request.putExtra("page_size", Math.min(searchHistory.size(), 100));
        ((MainActivity) getActivity()).sendRequest(request, responseHandler);
    }

    /**
     * Used by the editor Done action and item clicks. Unlike searchStockInternal it does not
     * dismiss, so callers do that themselves. The listener receives the uppercased input, not the
     * padded text shown in the fields, and saving happens after the listener is notified.
     */
    private void submitCode(String code) {
        AppUtils.hideKeyboard(getContext(), searchBarVisible ? codeEditText : phantomEditText);
        if (selectionListener != null) {
            codeSelected = true;
            if (!rawCodeMode) {
                this.previousText = this.formatCode(code);
            } else {
                this.previousText = code;
            }

            if (this.previousText != null) {
                codeEditText.setText(previousText);
                phantomEditText.setText(previousText);
            }

            // An IPO handled here has already shown a dialog or opened a page, so it is neither
            // delivered nor saved.
            if (!handleIpoStock(code)) {
                selectionListener.onSelected(code.toUpperCase());
                if (!TextUtils.isEmpty(code) && saveEnabled) {
                    PortfolioManager.getInstance().saveSetting(getContext(), setting, code);
                    PortfolioManager.getInstance().savePortfolio(getContext());
                }
            }
        }
    }

    private void hideSoftKeyboard() {
        // Skips the hide call when no input method is active, so calling this repeatedly from
        // onGlobalLayout costs little.
        if (AppUtils.isInputMethodActive(getActivity())) {
            AppUtils.hideKeyboard(getActivity(), searchBarVisible ? codeEditText : phantomEditText);
        }
    }

    private boolean isSpecialPage() {
        return pageId == 5 || pageId == 81 || pageId == 114 || pageId == 129 || pageId == 138;
    }

    private boolean isIpoPage() {
        return pageId == 0 || pageId == 15 || pageId == 84 || pageId == 134 || pageId == 72 || pageId == 73;
    }

    /**
     * Brings the layout to its numpad-mode state: content and the keyboard switch visible, the
     * numpad switch hidden.
     */
    private void showKeyboardPanel() {
        contentLayout.setVisibility(View.VISIBLE);
        keyboardLayout.setVisibility(View.VISIBLE);
        numpadLayout.setVisibility(View.GONE);
    }

    /**
     * Popular items go through the saving path, unlike IPO selections on page 149 and on special
     * pages.
     */
    private void onSuggestionSelected(String code) {
        searchStock(code);
    }

    /**
     * Non-IPO stocks are selected and saved. IPO stocks on IPO pages go through the same
     * gm_field_2 and date checks as handleIpoStock. On page 149 and special pages they are
     * selected without saving. On any other page, page 28 opens instead.
     */
    private void onStockSelected(Stock stock) {
        String code = stock.getStringExtra("us_code");
        if (code == null || TextUtils.isEmpty(code)) {
            code = stock.getStringExtra("code");
        }
        if (stock.getBooleanExtra("is_ipo", false)) {
            if (isIpoPage()) {
                if (TextUtils.isEmpty(stock.getStringExtra("gm_field_2"))) {
                    AppUtils.createSimpleDialog(getActivity(), getString(R.string.gm_not_support_quote_2), getString(R.string.confirm), null).show();
                } else if (GmTimeChecks.isSearchResultToday(stock)) {
                    Bundle args = new Bundle();
                    args.putString("symbol", StockCodes.toFullCode(code));
                    args.putInt("page", pageId);
                    ((MainActivity) getActivity()).openPageWithArgs(149, args);
                    dismiss();
                } else {
                    AppUtils.createSimpleDialog(getActivity(), getString(R.string.gm_not_yet_started_2), getString(R.string.confirm), null).show();
                }
            } else {
                if (pageId == 149) {
                    if (TextUtils.isEmpty(stock.getStringExtra("gm_field_2"))) {
                        AppUtils.createSimpleDialog(getActivity(), getString(R.string.gm_not_support_quote_2), getString(R.string.confirm), null).show();
                    } else {
                        searchStockInternal(code, true);
                    }
                } else {
                    if (isSpecialPage()) {
                        searchStockInternal(code, true);
                    } else {
                        ((MainActivity) getActivity()).openPage(28);
                        dismiss();
                    }
                }
            }
        } else {
            searchStock(code);
        }
    }

    private void onBackgroundClick(View view) {
        dismiss();
    }

    /**
     * Only keyboard mode treats a hidden soft keyboard as closing the dialog; numpad mode hides
     * the keyboard itself and must ignore that event.
     */
    private void onKeyboardVisibilityChanged(boolean visible) {
        if (!visible && inputMode == StockSearchDialog.InputMode.KEYBOARD) {
            dismiss();
        }
    }

    /**
     * Default selection path, which saves the code to history when saveEnabled is set.
     */
    private void searchStock(String code) {
        searchStockInternal(code, false);
    }

    /**
     * Select Code
     *
     * @param skipSave If true, do NOT save the code to the search history.
     */
    private void searchStockInternal(String code, boolean skipSave) {
        //This method always closes the dialog.
        if (this.selectionListener != null) {
            this.codeSelected = true;
            if (!this.rawCodeMode) {
                this.previousText = this.formatCode(code);
            } else {
                this.previousText = code;
            }

            if (this.previousText != null) {
                codeEditText.setText(previousText);
                phantomEditText.setText(previousText);
            }
            // The save happens before notifying the listener here, the reverse of submitCode.
            if (!this.handleIpoStock(code)) {
                AppUtils.logInfo(TAG, "[searchStock] bIsSave: " + this.saveEnabled + " ,code: " + code);

                // skipSave comes from onStockSelected for IPO stocks, so those selections never
                // reach the history.
                if (!skipSave && this.saveEnabled && !TextUtils.isEmpty(code)) {
                    PortfolioManager.getInstance().saveSetting(this.getContext(), this.setting, code);
                    PortfolioManager.getInstance().savePortfolio(this.getContext());
                }

                if (this.selectionListener != null) {
                    this.selectionListener.onSelected(code.toUpperCase());
                }
            }
        }

        // keyword is set to the chosen code just before dismissing; onStop then resets it to
        // empty.
        this.keyword = code;
        this.dismiss();
    }

    /**
     * Parses the hot-stock JSON once and caches it. If parsing yields null, the method returns and
     * the popular list stays unchanged. SH and SZ both show the CN list. The selected market's
     * icon gets full opacity and the other two 0.4. Any other market leaves the list as it was but
     * still refreshes the adapter.
     */
    private void refreshMarketList() {
        if (this.exchangeSymbols == null) {
            exchangeSymbols = new Gson().fromJson(PreferenceStore.getHotStock(getContext()), ExchangeSymbols.class);
        }
        if (this.exchangeSymbols == null) {
            return;
        }
        switch (this.market) {
            case SH:
            case SZ:
                popularSymbols.clear();
                if (exchangeSymbols.getCnSymbols() != null) {
                    this.popularSymbols.addAll(exchangeSymbols.getCnSymbols());
                }
                this.cnIcon.setSelected(true);
                this.cnIcon.setAlpha(1.0F);
                this.hkIcon.setSelected(false);
                this.hkIcon.setAlpha(0.4F);
                this.usIcon.setSelected(false);
                this.usIcon.setAlpha(0.4F);
                break;
            case US:
                popularSymbols.clear();
                if (exchangeSymbols.getUsSymbols() != null) {
                    this.popularSymbols.addAll(exchangeSymbols.getUsSymbols());
                }
                this.usIcon.setSelected(true);
                this.usIcon.setAlpha(1.0F);
                this.hkIcon.setSelected(false);
                this.hkIcon.setAlpha(0.4F);
                this.cnIcon.setSelected(false);
                this.cnIcon.setAlpha(0.4F);
                break;
            case HK:
                popularSymbols.clear();
                if (exchangeSymbols.getHkSymbols() != null) {
                    this.popularSymbols.addAll(exchangeSymbols.getHkSymbols());
                }

                this.hkIcon.setSelected(true);
                this.hkIcon.setAlpha(1.0F);
                this.usIcon.setSelected(false);
                this.usIcon.setAlpha(0.4F);
                this.cnIcon.setSelected(false);
                this.cnIcon.setAlpha(0.4F);
                break;
            default:
                break;
        }
        this.popularStockAdapter.setStocks(this.popularSymbols);
        // Sort order follows the language setting, read from the same setting used for request
        // language.
        this.popularStockAdapter.setSortMode(setting.getIntExtra("language", 0));
        this.popularRecyclerView.setAdapter(this.popularStockAdapter);
        this.popularStockAdapter.notifyDataSetChanged();
    }

    /**
     * Must be called before every showing, because onStop sets the listener back to null.
     */
    public void setSelectionListener(StockSearchDialog.SelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Removing this fragment first lets show be called on an instance that may already be in
        // the manager; any exception is logged and swallowed, so a failed show leaves no trace for
        // the caller.
        try {
            manager.beginTransaction().remove(this).commit();
            super.show(manager, tag);
        } catch (Exception e) {
            AppUtils.logThrowable(TAG, e);
        }
    }

    /**
     * The external view mirrors the keyword while the dialog is open; onStart stores and clears
     * it, and onStop may restore it.
     */
    public void setResultText(TextView resultText) {
        this.resultText = resultText;
    }

    /**
     * Id 0 is the keyword search (flag 492, up to 30 results) and id 1 the history lookup (flag
     * 528 with market_id 8); both carry the language setting. Any other id yields null.
     */
    @Override
    protected Request createRequest(int id) {
        Request request;
        switch (id) {
            case 0:
                request = new Request();
                request.setAction(TAG);
                request.addMainAndModeFlags(492, 0);
                request.putExtra("language", setting.getIntExtra("language", 0));
                request.putExtra("page_size", 30);
                return request;
            case 1:
                request = new Request();
                request.setAction(TAG);
                request.addMainAndModeFlags(528, 1);
                request.putExtra("language", setting.getIntExtra("language", 0));
                request.putExtra("market_id", 8);
                return request;
            default:
                return null;
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host activity must be a MainActivity; setting is read here, so it is available from
        // view creation onward.
        setting = ((MainActivity) getActivity()).getSetting();
        View view;
        if (customView != null) {
            view = customView;
        } else {
            view = inflater.inflate(R.layout.dialog_stock_input_v2, container, false);
        }
        emptyView = view.findViewById(R.id.layout_empty_view);
        // Requires getDialog() to be non-null, meaning the fragment is shown as a dialog. If this
        // runs after onCreateDialog, these soft input flags replace the ADJUST_PAN set there.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        return view;
    }

    /**
     * @param isSearchBarVisible true for show search bar
     */
    public void setSearchBarVisible(boolean isSearchBarVisible) {
        searchBarVisible = isSearchBarVisible;
        setKeyboardMode(isSearchBarVisible);
    }

    @Override
    protected void initViews(View view) {
        // bindListeners calls refreshMarketList, which uses this adapter, so this method must run
        // before bindListeners.
        this.popularStockAdapter = new PopularStockAdapter(this.getActivity());
        this.popularStockAdapter.setListener((item) -> {
            this.onSuggestionSelected(item);
        });
        // History and suggestion rows share one listener, so both go through the IPO routing in
        // onStockSelected.
        StockSearchAdapter2.OnStockClickListener clickListener = stock -> {
            this.onStockSelected(stock);
        };
        //Search History
        latestStockAdapter = new StockSearchAdapter2();
        latestStockAdapter.setOnStockClickListener(clickListener);
        //Search Result List
        suggestionAdapter = new StockSearchAdapter2();
        suggestionAdapter.setOnStockClickListener(clickListener);
        // The first suggestion is highlighted.
        suggestionAdapter.setHighlightFirst(true);
    }

    @Override
    protected void bindListeners(View rootView) {
        // Tapping the outer layout either closes the dialog or triggers the search, depending on
        // the listener type.
        rootView.findViewById(R.id.layout_stock_search).setOnClickListener(this);
        this.rootView = rootView;
        View codeButton00 = rootView.findViewById(R.id.button_code_00);
        codeButton00.setOnClickListener(this);
        View codeButton0 = rootView.findViewById(R.id.button_code_0);
        codeButton0.setOnClickListener(this);
        rootView.findViewById(R.id.button_code_1).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_2).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_3).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_4).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_5).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_6).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_7).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_8).setOnClickListener(this);
        rootView.findViewById(R.id.button_code_9).setOnClickListener(this);
        // Keyboard, Numpad
        this.keyboardLayout = (LinearLayout) rootView.findViewById(R.id.layout_keyboard);
        this.numpadLayout = (LinearLayout) rootView.findViewById(R.id.layout_numpad);
        this.keyboardLayout.setOnClickListener(this);
        this.numpadLayout.setOnClickListener(this);
        // Recommend, Suggestion
        this.relatedLayout = (LinearLayout) rootView.findViewById(R.id.layout_stock_search_related);
        this.suggestionLayout = (LinearLayout) rootView.findViewById(R.id.layout_search_suggestion);
        this.noResultText = (TextView) rootView.findViewById(R.id.tv_no_result);
        this.contentLayout = (FrameLayout) rootView.findViewById(R.id.layout_stock_search_content);

        this.hkIcon = (ImageView) rootView.findViewById(R.id.iv_market_hk);
        this.usIcon = (ImageView) rootView.findViewById(R.id.iv_market_us);
        this.cnIcon = (ImageView) rootView.findViewById(R.id.iv_market_cn);
        this.hkIcon.setOnClickListener(this);
        this.usIcon.setOnClickListener(this);
        this.cnIcon.setOnClickListener(this);
        // Search Bar
        rootView.findViewById(R.id.layout_search_bar).setVisibility(searchBarVisible ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.image_view_clear).setOnClickListener(this);
        this.codeEditText = (EditText) rootView.findViewById(R.id.edit_text_code);
        this.phantomEditText = (EditText) rootView.findViewById(R.id.edit_text_phantom);
        // Only the active field gets the watcher and editor listener, so text set into the other
        // field by updateCodeViews triggers nothing.
        if (searchBarVisible) {
            this.codeEditText.setOnEditorActionListener(this);
            codeEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    AppUtils.logInfo(TAG, "afterTextChanged " + codeEditText.getText().toString());
                    // Keeps the cursor at the end, because setText from updateCodeViews would
                    // otherwise move it to the start.
                    codeEditText.setSelection(s.length());
                    keyword = s.toString();
                    if (resultText != null) {
                        resultText.setText(keyword);
                    }
                    StockSearchDialog.this.refreshSearchState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    AppUtils.logInfo(TAG, "beforeTextChanged " + s);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AppUtils.logInfo(TAG, "onTextChanged " + s);
                }
            });
        } else {
            this.phantomEditText.setOnEditorActionListener(this);
            phantomEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    AppUtils.logInfo(TAG, "afterTextChanged " + phantomEditText.getText().toString());
                    phantomEditText.setSelection(s.length());
                    keyword = s.toString();
                    if (resultText != null) {
                        resultText.setText(keyword);
                    }
                    StockSearchDialog.this.refreshSearchState();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    AppUtils.logInfo(TAG, "beforeTextChanged " + s);
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    AppUtils.logInfo(TAG, "onTextChanged " + s);
                }
            });
        }
        this.searchButton = (Button) rootView.findViewById(R.id.button_search);
        this.searchButton.setOnClickListener(this);
        // Numpad, Keyboard Close
        this.keyboardCloseButton = (TextView) rootView.findViewById(R.id.button_keyboard_close);
        this.keyboardCloseButton.setOnClickListener(this);
        this.numpadCloseButton = (TextView) rootView.findViewById(R.id.button_numpad_close);
        this.numpadCloseButton.setOnClickListener(this);
        // Delete
        View deleteButton = rootView.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(this);
        //Popular stocks
        this.popularRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_view_stock_popular);
        FlexboxLayoutManager mPopularLayoutManager = new FlexboxLayoutManager(this.getContext());
        mPopularLayoutManager.setFlexDirection(FlexDirection.ROW);
        mPopularLayoutManager.setFlexWrap(FlexWrap.WRAP);
        this.popularRecyclerView.setLayoutManager(mPopularLayoutManager);
        //Search History
        this.latestRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_view_stock_latest);
        this.latestRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        //Search Result
        this.suggestionRecyclerView = (RecyclerView) rootView.findViewById(R.id.list_view_search_suggestion);
        this.suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this.getContext()));
        // The handler has to exist before requestSavedStocks sends the history request, so these
        // three calls must stay in this order.
        this.initResponseCallback();
        this.refreshMarketList();
        this.requestSavedStocks();
        int kbd;
        // A forced keyboard mode reuses inputMode (KEYBOARD); otherwise the stored preference
        // decides. A stored value matching neither ordinal clicks neither layout, so neither panel
        // is set up.
        if (this.savedInputMode != null) {
            kbd = this.inputMode.ordinal();
        } else {
            kbd = PreferenceStore.getKeyboardType(requireActivity());
        }
        if (kbd == InputMode.NUMPAD.ordinal()) {
            // The flag makes the numpad click show the panel at once instead of after 300 ms.
            this.skipNumpadAnimation = true;
            this.numpadLayout.performClick();
        } else if (kbd == InputMode.KEYBOARD.ordinal()) {
            // The numpad switch text is hidden when keyboard mode was forced, because switching
            // away is not offered then.
            rootView.findViewById(R.id.text_view_numpad_switch).setVisibility(savedInputMode == null ? View.VISIBLE : View.GONE);
            this.keyboardLayout.performClick();
        }

        LinearLayout mActionButtonLayout = (LinearLayout) rootView.findViewById(R.id.layout_bottom_input_container);
        mActionButtonLayout.removeAllViews();
        // hand_mode 1 mirrors the bottom row: by default delete, 00, 0, search from left to right;
        // in mode 1 search, 0, 00, delete.
        if (setting.getIntExtra("hand_mode", 0) != 1) {
            mActionButtonLayout.addView(deleteButton);
            mActionButtonLayout.addView(codeButton00);
            mActionButtonLayout.addView(codeButton0);
            mActionButtonLayout.addView(this.searchButton);
        } else {
            mActionButtonLayout.addView(this.searchButton);
            mActionButtonLayout.addView(codeButton0);
            mActionButtonLayout.addView(codeButton00);
            mActionButtonLayout.addView(deleteButton);
        }

        emptyView.setOnClickListener((view) -> {
            this.onBackgroundClick(view);
        });

        // Tied to the view lifecycle owner, so the listener stops with the view and cannot call
        // dismiss on a destroyed view.
        KeyboardWatcher.setEventListener(getActivity(), this.getViewLifecycleOwner(), (isVisible) -> {
            this.onKeyboardVisibilityChanged(isVisible);
        });

        // Runs after the input mode has been chosen, because the height rule depends on inputMode.
        adjustTopListLayout();
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(2, R.style.DialogTheme);
    }

    /**
     * Runs on every pause, including when the activity goes to the background, so both dismiss
     * callbacks can fire without the dialog being dismissed. If keyboard mode was forced, KEYBOARD
     * is what gets persisted.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.dismissListener != null) {
            this.dismissListener.onDismiss(this.getDialog());
        }

        this.handler.removeCallbacks(this.searchRunnable);
        this.hideSoftKeyboard();
        PreferenceStore.saveKeyboardType(getContext(), inputMode.ordinal());
        if (this.selectionListener != null && this.selectionListener instanceof StockSearchDialog.DismissingSelectionListener) {
            ((StockSearchDialog.DismissingSelectionListener) this.selectionListener).onDismiss();
        }

    }

    //Forces the keyboard mode and restores the previous mode afterwards
    public void setKeyboardMode(boolean enabled) {
        // Calling this twice with true overwrites the saved mode: NUMPAD, then true, true, false
        // ends in KEYBOARD, not NUMPAD.
        if (enabled) {
            savedInputMode = inputMode;
            inputMode = StockSearchDialog.InputMode.KEYBOARD;
            return;
        }
        if (savedInputMode != null) {
            inputMode = savedInputMode;
            savedInputMode = null;
        }

    }

    @Override
    public void onStart() {
        // resultText's content is stashed and cleared for the dialog's lifetime. onStop puts it back
        // only when saveEnabled is set.
        if (resultText != null) {
            previousText = resultText.getText().toString();
            resultText.setText("");
        }

        // Reset at each showing so a selection from an earlier showing does not carry over.
        codeSelected = false;
        // Registered here and removed in onStop; the two must stay paired.
        numpadLayout.getViewTreeObserver().addOnGlobalLayoutListener(this);
        super.onStart();
    }

    @Override
    public void onStop() {
        if (resultText != null && saveEnabled) {
            // previousText may by now be the selected code rather than the stashed text. For
            // example, a stashed "00001" followed by selecting "700" without rawCodeMode restores
            // "00700".
            resultText.setText(previousText);
        }

        // These resets make each showing start fresh: the keyword is empty and callers must
        // register their listeners again.
        keyword = "";
        selectionListener = null;
        previousText = null;
        dismissListener = null;
        numpadLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        hideSoftKeyboard();
        super.onStop();
    }

    /**
     * Digit keys append and then truncate through updateCodeViews, so with maxCodeLength 5,
     * pressing "00" after "1234" gives "12340". Delete removes one character and does nothing when
     * the keyword is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_code_0:
                keyword += "0";
                updateCodeViews();
                break;
            case R.id.button_code_00:
                keyword += "00";
                updateCodeViews();
                break;
            case R.id.button_code_1:
                keyword += "1";
                updateCodeViews();
                break;
            case R.id.button_code_2:
                keyword += "2";
                updateCodeViews();
                break;
            case R.id.button_code_3:
                keyword += "3";
                updateCodeViews();
                break;
            case R.id.button_code_4:
                keyword += "4";
                updateCodeViews();
                break;
            case R.id.button_code_5:
                keyword += "5";
                updateCodeViews();
                break;
            case R.id.button_code_6:
                keyword += "6";
                updateCodeViews();
                break;
            case R.id.button_code_7:
                keyword += "7";
                updateCodeViews();
                break;
            case R.id.button_code_8:
                keyword += "8";
                updateCodeViews();
                break;
            case R.id.button_code_9:
                keyword += "9";
                updateCodeViews();
                break;
            case R.id.button_delete:
                if (!keyword.isEmpty()) {
                    keyword = keyword.substring(0, keyword.length() - 1);
                    updateCodeViews();
                }
                break;
            case R.id.button_search:
                // An empty keyword calls dismiss without selecting anything.
                if (TextUtils.isEmpty(keyword)) {
                    dismiss();
                } else {
                    searchStock(keyword);
                }
                break;
            case R.id.button_keyboard_close:
            case R.id.button_numpad_close:
                this.dismiss();
                break;
            case R.id.image_view_clear:
                keyword = "";
                updateCodeViews();
                break;
            case R.id.iv_market_hk:
                market = StockCodes.Market.HK;
                refreshMarketList();
                break;
            case R.id.iv_market_us:
                market = StockCodes.Market.US;
                refreshMarketList();
                break;
            // The single CN icon maps to SH; refreshMarketList treats SH and SZ the same.
            case R.id.iv_market_cn:
                market = StockCodes.Market.SH;
                refreshMarketList();
                break;
            // Entering keyboard mode hides the content area, makes the field focusable and
            // focused, resizes the list and then asks for the soft keyboard, which needs the focus
            // to be set first.
            case R.id.layout_keyboard: {
                //Switch input method
                EditText editText = searchBarVisible ? this.codeEditText : this.phantomEditText;
                inputMode = InputMode.KEYBOARD;
                contentLayout.setVisibility(View.GONE);
                keyboardLayout.setVisibility(View.GONE);
                numpadLayout.setVisibility(View.VISIBLE);
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                adjustTopListLayout();

                showSoftKeyboard(editText);
                break;
            }
            // Entering numpad mode hides the soft keyboard first and shows the panel after 300 ms,
            // or at once on the initial bind. The field is then made unfocusable so touching it
            // cannot bring the keyboard back.
            case R.id.layout_numpad: {
                //Switch input method
                EditText editText = searchBarVisible ? this.codeEditText : this.phantomEditText;
                this.inputMode = StockSearchDialog.InputMode.NUMPAD;
                this.hideSoftKeyboard();
                if (this.skipNumpadAnimation) {
                    this.contentLayout.setVisibility(View.VISIBLE);
                    this.keyboardLayout.setVisibility(View.VISIBLE);
                    this.numpadLayout.setVisibility(View.GONE);
                    this.skipNumpadAnimation = false;
                } else {
                    editText.postDelayed(() -> {
                        this.showKeyboardPanel();
                    }, 300L);
                }
                adjustTopListLayout();
                editText.clearFocus();
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                break;
            }
            // With a DismissingSelectionListener, the tap submits the keyword like the search
            // button, or just closes the dialog when the keyword is empty.
            case R.id.layout_stock_search:
                if (this.selectionListener instanceof DismissingSelectionListener) {
                    this.getView().findViewById(R.id.button_search).performClick();
                } else {
                    this.dismiss();
                }
                break;
            // The dialog closes before screen 54 opens with page 22, so the new screen is not
            // placed under the dialog.
            case R.id.button_hand_setting_left:
            case R.id.button_hand_setting_right: {
                this.dismiss();
                Bundle args = new Bundle();
                args.putInt("page", 22);
                ((MainActivity) this.getActivity()).showFullScreen(54, args, R.id.container_surface);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only Done is consumed; other actions fall back to default handling. Submits the field's
        // text, and calls dismiss even when the keyword is empty.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            // The emptiness check reads keyword while the submitted value is the field text; they
            // match because the watcher copies each text change into keyword.
            if (!TextUtils.isEmpty(keyword)) {
                submitCode(searchBarVisible ? codeEditText.getText().toString() : phantomEditText.getText().toString());
            }
            this.dismiss();
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onGlobalLayout() {
        // Runs on every layout pass between onStart and onStop, hiding any soft keyboard that appears while
        // in numpad mode.
        if (inputMode == InputMode.NUMPAD) {
            hideSoftKeyboard();
        }
    }

    /**
     * Builds the code from the clicked Stock. String-type codes are used as stored. Integer codes
     * are padded to five digits for HK (700 gives "00700") and to six digits of the absolute value
     * elsewhere (1 gives "000001"). Non-Stock items are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object selectedObject = parent.getItemAtPosition(position);
        String codeString;
        if (selectedObject instanceof Stock) {
            Stock stock = (Stock) selectedObject;
            if (stock.isStockCodeType()) {
                codeString = stock.getStringExtra("code");
                AppUtils.logInfo(TAG, "string code: " + codeString);
            } else {
                int code = stock.getIntExtra("code", 0);
                String exchange = stock.getStringExtra("exchange");
                AppUtils.logInfo(TAG, "int code: " + code);
                AppUtils.logInfo(TAG, "market: " + exchange);
                if ("HK".equalsIgnoreCase(exchange)) {
                    codeString = String.format(Locale.US, "%05d", code);
                } else {
                    codeString = String.format(Locale.US, "%06d", Math.abs(code));
                }
            }
            if (!rawCodeMode) {
                this.previousText = this.formatCode(stock.getStringExtra("code"));
            } else {
                this.previousText = stock.getStringExtra("code");
            }

            // The dialog is dismissed before submitCode, which then sets the fields, notifies the
            // listener and may save the code.
            dismiss();
            submitCode(codeString);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.edit_text) {
            event.getAction();
        }
        // Always returns false, so touches continue to the view's normal handling.
        return false;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets pan mode on the new dialog window; createView later sets its own soft input flags
        // on the same window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return dialog;
    }

    public void setMarket(StockCodes.Market market) {
        // Read when refreshMarketList runs during binding, so it must be set before showing to
        // choose the initial popular list.
        this.market = market;
    }

    public void setRawCodeMode(boolean rawCodeMode) {
        // Affects only the text shown after a selection; the listener always receives the
        // uppercased input.
        this.rawCodeMode = rawCodeMode;
    }

    //set pageId
    public void setPageId(int page) {
        // Read at selection time by isIpoPage and isSpecialPage, so it can change the routing
        // until a stock is chosen.
        pageId = page;
    }

    public void setMaxCodeLength(int max) {
        // Applied only in updateCodeViews, so typing into an active edit field is not cut to this
        // length.
        maxCodeLength = max;
    }

    public void setSaveEnabled(boolean saveEnabled) {
        // Read at selection time for saving history and again in onStop for restoring the result
        // text.
        this.saveEnabled = saveEnabled;
    }

}
