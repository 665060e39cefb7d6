/*
 * Shows an editor for one saved portfolio, or for the latest-search list when the index is -999,
 * where the user can rename it, select and delete stocks, drag rows within a market group, swipe
 * rows away, add stocks and reorder market groups. Setup copies the portfolio's codes into
 * codeList and sends a name request. onResponse2 then groups the matched stocks into HK, CN and US
 * sections in the manager's ordering, each led by a header row. The adapter holds the same items
 * and codeList objects, so swipes and drags edit them directly. Done writes codeList back; Cancel
 * restores the codes copied at setup or removes an unnamed portfolio.
 */
package app.dialog;

import android.content.DialogInterface;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.bubble.SinglePortfolio;
import app.common.RequestHandler;
import divider.DividerDecorations;
import app.fragments.BaseRequestFragment;
import app.theme.ThemeResourceSets;

import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.Stock;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.Callback2;
import com.valletro.mwinner.util.ItemFilter;
import com.valletro.mwinner.util.PortfolioManager;
import com.valletro.mwinner.util.StockCodes;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class EditPortfolioDialog extends BaseRequestFragment implements RequestHandler {
    public static final String TAG = "m1";

    private View layoutEdit;
    private View layoutEmpty;
    private View cancelButton;
    private TextView portfolioNameEdit;
    private View doneButton;
    private TextView statusText;
    private View marketOrderButton;
    private RecyclerView recyclerView;
    private TextView selectAllButton;
    private View addStockText;
    private View deleteButton;
    private View addStockImage;
    private TextView selectionCounterText;

    private PortfolioManager portfolioManager;
    private SinglePortfolio portfolio;
    private Setting settings;
    private PortfolioAdapter adapter;

    /**
     * False only for the latest-search list (index -999): the name can't be edited, the add-stock
     * text is hidden and the edit counter is never written.
     */
    private boolean isEditing;
    /**
     * Mirrors the label on selectAllButton, so the label is only rewritten when this flag flips.
     */
    private boolean allSelected = false;
    /**
     * Flat row list, each header followed by its stocks; the adapter holds this same object, so it
     * is cleared and refilled in place, never reassigned.
     */
    private ArrayList<StockItem> items;
    /**
     * Working copy of the portfolio's codes, shared with the adapter; swipes and drags change it,
     * and Done copies it into the portfolio.
     */
    private ArrayList<String> codeList;
    /**
     * Snapshot taken in initViews that Cancel puts back, undoing deletions already saved by
     * onDeleteClick.
     */
    private ArrayList<String> originalCodes;
    /**
     * Header rows from the latest response; each is null until a response builds that market's
     * group, and onDeleteClick refreshes their counts.
     */
    private StockItem hkHeader;
    private StockItem cnHeader;
    private StockItem usHeader;

    /**
     * Called by the adapter after each row toggle; scans every stock row and rewrites the button
     * label only when the all-selected state changes. With three stocks, two selected, selecting
     * the third makes everySelected true and the label becomes "deselect all".
     */
    private void refreshSelectAllState(StockItem toggleItem) {
        boolean everySelected = true;

        for (StockItem item : items) {
            if (!item.isHeader && !item.selected) {
                everySelected = false;
                break;
            }
        }

        if (everySelected != allSelected) {
            allSelected = everySelected;
            selectAllButton.setText(allSelected ? R.string.note_deselect_all
                    : R.string.note_select_all);
        }

        updateSelectionCounter();
    }

    /**
     * Sets every stock row to the opposite of the current all-selected state, skipping headers,
     * then rebinds all rows since any of them may have changed.
     */
    private void onSelectAllClick(View view) {
        if (allSelected) {
            selectAllButton.setText(R.string.note_select_all);
            allSelected = false;

            for (StockItem item : items) {

                if (!item.isHeader) {
                    item.selected = false;
                }
            }
        } else {
            selectAllButton.setText(R.string.note_deselect_all);
            allSelected = true;

            for (StockItem item : items) {
                if (!item.isHeader) {
                    item.selected = true;
                }
            }
        }

        adapter.notifyDataSetChanged();
        updateSelectionCounter();
    }

    /**
     * The confirmed value only goes into the text field; portfolio.name is set from that field
     * when Done is pressed.
     */
    private void onNameClick(View v) {
        AppUtils.createInputDialog(getActivity(),
                getString(R.string.portfolio_name),
                portfolioNameEdit.getText()
                        .toString(),
                getString(R.string.my_portfolio_pls_enter_portfolio_name),
                getString(R.string.confirm),
                getString(R.string.cancel),
                value -> {
                    setPortfolioName(value);
                })
                .show();
    }

    /**
     * A non-empty name in the field or in the stored portfolio keeps the portfolio and restores
     * its codes from originalCodes. When both are empty the portfolio is removed from the
     * manager's list. Either way the result is saved before closing.
     */
    private void onCancelClick(View v) {
        if (!TextUtils.isEmpty(portfolioNameEdit.getText()
                .toString()) ||
                !TextUtils.isEmpty(portfolio.name)) {
            portfolio.replaceCodes(originalCodes);
        } else {
            List<SinglePortfolio> managedList = portfolioManager.getPortfolio()
                    .portfolios;
            managedList.remove(portfolio);
        }

        portfolioManager.savePortfolio(getActivity());
        dismiss();
    }

    /**
     * An empty name becomes the default name plus the 1-based list position, e.g. a portfolio at
     * index 2 gets "<default> 3". Writing codeList back is what keeps swipe and drag changes.
     */
    private void onDoneClick(View view) {
        portfolio.name = portfolioNameEdit.getText()
                .toString();

        if (TextUtils.isEmpty(portfolio.name)) {
            portfolio.name = getString(R.string.portfolio_default_name) + " " +
                    (portfolioManager.getPortfolio().portfolios.indexOf(portfolio) +
                            1);
        }

        portfolio.replaceCodes(codeList);
        portfolioManager.savePortfolio(getContext());
        dismiss();
    }

    /**
     * Removes selected rows from items, codeList and portfolio.codes in one pass; Iterator.remove
     * is needed because removing through the list while looping it would throw
     * ConcurrentModificationException. Headers are never selected, so only stock rows go.
     */
    private void onDeleteClick(View view) {
        Iterator<StockItem> iter = items.iterator();

        while (iter.hasNext()) {
            StockItem item = iter.next();

            if (item.selected) {
                iter.remove();
                codeList.remove(item.key);
                portfolio.codes.remove(item.key);
            }
        }

        portfolioManager.savePortfolio(getContext());

        // Counts are recomputed from portfolio.codes. A header whose group is now empty stays in
        // the list with a count of zero until the next response rebuilds items.
        if (hkHeader != null) {
            hkHeader.count = portfolio.countHkCodes();
        }

        if (cnHeader != null) {
            cnHeader.count = portfolio.countCnCodes();
        }

        if (usHeader != null) {
            usHeader.count = portfolio.countUsCodes();
        }

        adapter.notifyDataSetChanged();
        updateEditCounter();
        updateSelectionCounter();
    }

    /**
     * Replaces the stored market ordering with the subtitles in the dialog's order; each subtitle
     * is the key "HK", "CN" or "US" given in onMarketOrderClick. The change is saved at once, but
     * the rows on screen are not rebuilt here.
     */
    private void applyMarketOrder(List<OrderingDialog.OrderItem> orderList) {
        portfolioManager.getOrdering().clear();

        for (OrderingDialog.OrderItem item : orderList) {
            portfolioManager.getOrdering().add(item.subtitle);
        }

        portfolioManager.savePortfolio(getActivity());
    }

    /**
     * Builds one entry for each known key in the current ordering, in that order; any other key
     * gets no entry.
     */
    private void onMarketOrderClick(View v) {
        OrderingDialog.ItemList items = new OrderingDialog.ItemList();

        for (String m : portfolioManager.getOrdering()) {
            switch (m) {
                case "HK":
                    items.addItem(R.drawable.ic_flag_hk_small, getString(R.string.watchlist_tab_hk), m);
                    break;
                case "CN":
                    items.addItem(R.drawable.ic_flag_cn_small, getString(R.string.watchlist_tab_cn), m);
                    break;
                case "US":
                    items.addItem(R.drawable.ic_flag_us_small, getString(R.string.watchlist_tab_us), m);
                    break;
            }
        }

        OrderingDialog.newInstance(getString(R.string.mix_portfolio_market_order), items,
                this::applyMarketOrder)
                .show(getChildFragmentManager(), OrderingDialog.TAG);
    }

    /**
     * Runs when AddStockDialog closes. clear plus addAll keeps the list object the adapter holds,
     * and refilling from portfolio.codes drops any swipe or drag changes not yet written back by
     * Done.
     */
    private void reloadSymbols(DialogInterface d) {
        codeList.clear();
        codeList.addAll(portfolio.codes);
        refreshStockNames();
        updateEditCounter();
    }

    /**
     * AddStockDialog gets the portfolio's position in the manager's list, the same kind of index
     * this dialog is created with.
     */
    private void onAddStockClick(View v) {
        AddStockDialog dialog = AddStockDialog.newInstance(portfolioManager.getPortfolio()
                .portfolios
                .indexOf(
                portfolio));
        dialog.setOnDismissListener(this::reloadSymbols);
        dialog.show(getChildFragmentManager(), AddStockDialog.TAG);
    }

    private void setPortfolioName(String value) {
        portfolioNameEdit.setText(value);
    }

    /**
     * The index is stored under "data" and read back in initViews.
     */
    public static EditPortfolioDialog newInstance(int index) {
        EditPortfolioDialog dialog = new EditPortfolioDialog();
        Bundle args = new Bundle();
        args.putInt("data", index);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * While editing with no codes, the empty layout is shown and no request is sent. The
     * latest-search list always shows the edit layout and still sends a request.
     */
    private void refreshStockNames() {
        if (!isEditing || (codeList != null && !codeList.isEmpty())) {
            layoutEmpty.setVisibility(View.GONE);
            layoutEdit.setVisibility(View.VISIBLE);
        } else {
            layoutEmpty.setVisibility(View.VISIBLE);
            layoutEdit.setVisibility(View.GONE);
            return;
        }

        MainActivity activity = (MainActivity) getActivity();

        if (activity == null) {
            return;
        }

        // The request carries the language setting, quality 0 with full access and 1 without, and
        // the code list; this fragment is the handler, so the reply reaches onResponse2.
        AppUtils.logInfo(TAG, "[requestStockName] symbols: " + codeList.toString());
        Request sr = getRequest(0);
        sr.putExtra("language", settings.getIntExtra("language", 0));
        sr.putExtra("quality", activity.hasFullAccess() ? 0 : 1);
        sr.putExtra("code_list", codeList);
        activity.sendRequest(sr, this);
    }

    /**
     * Reports interest in a request only while the fragment is added to its activity.
     */
    @Override
    public boolean handles(Request request) {
        return isAdded();
    }

    /**
     * Id 0 is the only id used here, by refreshStockNames; any other id gives null.
     */
    @Override
    protected Request createRequest(int requestId) {
        switch (requestId) {
            case 0: {
                Request sr = new Request();
                sr.addMainFlags(512);
                return sr;
            }

            default:
                break;
        }

        return null;
    }

    /**
     * A missing status reads as 5 and counts as failure, like any non-zero value; the rows are
     * then left unchanged.
     */
    @Override
    public void onResponse2(Response sr) {
        if (sr.getIntExtra("status", 5) != 0) {
            AppUtils.logMessage(TAG, "cannot load stock names");
            return;
        }

        ArrayList<Stock> stockList = sr.getParcelableArrayListExtra("body");
        ArrayList<StockItem> hkItems = Lists.newArrayList();
        ArrayList<StockItem> cnItems = Lists.newArrayList();
        ArrayList<StockItem> usItems = Lists.newArrayList();

        // Each code is matched against the reply by code without its market suffix, ignoring case,
        // with a linear scan of the reply list.
        for (String symbol : codeList) {
            String code = StockCodes.removeMarketSuffix(symbol);
            Stock stock = null;

            for (Stock s : stockList) {
                if (code.equalsIgnoreCase(s.getStringExtra("code"))) {
                    stock = s;
                    break;
                }
            }

            if (stock != null) {
                // SH and SZ stocks share the CN group. US rows prefer the desp_2 description and
                // fall back to desp when it is empty.
                switch (StockCodes.getMarket(symbol)) {
                    case HK:
                        hkItems.add(new StockItem(stock.getStringExtra("desp"),
                                stock.getStringExtra("code"),
                                stock.getStringExtra("exchange"),
                                symbol));
                        break;
                    case SH:
                    case SZ:
                        cnItems.add(new StockItem(stock.getStringExtra("desp"),
                                stock.getStringExtra("code"),
                                stock.getStringExtra("exchange"),
                                symbol));
                        break;
                    case US:
                        String desp = stock.getStringExtra("desp_2");

                        if (TextUtils.isEmpty(desp)) {
                            desp = stock.getStringExtra("desp");
                        }

                        usItems.add(new StockItem(desp,
                                stock.getStringExtra("code"),
                                stock.getStringExtra("exchange"),
                                symbol));
                        break;

                    default:
                        AppUtils.logMessage(TAG, "error, cannot find code from hk or cn or us " +
                                "list");
                        break;
                }
            } else {
                // With no match, the market is the text after the last '.', or the whole symbol
                // when it has no dot (lastIndexOf gives -1, so substring starts at 0), and the row
                // gets an empty description.
                AppUtils.logMessage(TAG, "error, cannot find code from displayCodeList list");
                String market = symbol.substring(symbol.lastIndexOf(".") + 1);
                if ("hk".equalsIgnoreCase(market)) {
                    hkItems.add(new StockItem("", code, market, symbol));
                } else if ("cn".equalsIgnoreCase(market) ||
                        "sz".equalsIgnoreCase(market) ||
                        "sh".equalsIgnoreCase(market)) {
                    cnItems.add(new StockItem("", code, market, symbol));
                } else if ("us".equalsIgnoreCase(market)) {
                    usItems.add(new StockItem("", code, market, symbol));
                } else {
                    AppUtils.logMessage(TAG, "error, symbol error: " + symbol);
                }
            }
        }

        // Items is refilled in place so the adapter still sees it. Groups follow the stored
        // ordering, empty groups get no header, and a market missing from the ordering shows no
        // rows. Each header shows "(count/60)".
        items.clear();

        for (String key : portfolioManager.getOrdering()) {
            switch (key) {
                case "HK":
                    if (!hkItems.isEmpty()) {
                        hkHeader = new StockItem(getString(R.string.watchlist_tab_hk),
                                "HK", hkItems.size(), 60);
                        items.add(hkHeader);
                        items.addAll(hkItems);
                    }
                    break;
                case "CN":
                    if (!cnItems.isEmpty()) {
                        cnHeader = new StockItem(getString(R.string.watchlist_tab_cn),
                                "CN", cnItems.size(), 60);
                        items.add(cnHeader);
                        items.addAll(cnItems);
                    }
                    break;
                case "US":
                    if (!usItems.isEmpty()) {
                        usHeader = new StockItem(getString(R.string.watchlist_tab_us),
                                "US", usItems.size(), 60);
                        items.add(usHeader);
                        items.addAll(usItems);
                    }
                    break;
            }
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * With nothing selected, delete is disabled and the add-stock text takes the place of the
     * selection counter.
     */
    private void updateSelectionCounter() {
        int count = 0;

        for (StockItem item : items) {
            if (!item.isHeader && item.selected) {
                count++;
            }
        }

        if (count == 0) {
            deleteButton.setEnabled(false);
            addStockText.setVisibility(View.VISIBLE);
            selectionCounterText.setVisibility(View.GONE);
        } else {
            deleteButton.setEnabled(true);
            addStockText.setVisibility(View.GONE);
            selectionCounterText.setVisibility(View.VISIBLE);
            selectionCounterText.setText(getString(R.string.mix_portfolio_edit_status_desp, count));
        }
    }

    /**
     * Reads portfolio.codes, not codeList, so a swipe, which changes only codeList, leaves this
     * counter unchanged until Done.
     */
    private void updateEditCounter() {
        if (isEditing) {
            statusText.setText(getString(R.string.mix_portfolio_edit_counter_label,
                    portfolio.codes.size()));
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setStyle(2, R.style.DialogTheme);
    }

    /**
     * Only inflates the layout and finds the views; data and listeners come in initViews and
     * bindListeners.
     */
    @Override
    protected View createView(LayoutInflater inflater,
                              ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_single_portfolio,
                container,
                false);
        layoutEdit = view.findViewById(R.id.layout_edit);
        layoutEmpty = view.findViewById(R.id.layout_empty);
        cancelButton = view.findViewById(R.id.text_view_cancel);
        portfolioNameEdit = view.findViewById(R.id.edit_text_portfolio_name);
        doneButton = view.findViewById(R.id.text_view_done);
        statusText = view.findViewById(R.id.text_view_status);
        marketOrderButton = view.findViewById(R.id.text_view_market_ordering);
        recyclerView = view.findViewById(R.id.recycler_view);
        selectAllButton = view.findViewById(R.id.text_view_all);
        addStockText = view.findViewById(R.id.text_view_add_stock);
        deleteButton = view.findViewById(R.id.text_view_delete);
        addStockImage = view.findViewById(R.id.image_view_add_stock);
        selectionCounterText = view.findViewById(R.id.text_view_selection_counter);
        return view;
    }

    @Override
    protected void initViews(View view) {
        // An index of -999 leaves isEditing false; the name field then shows the latest-search
        // label, is disabled and has its compound drawables cleared.
        portfolioManager = PortfolioManager.getInstance();

        if (getArguments() != null) {
            int i = getArguments().getInt("data");
            // -999 stands for the latest-search list, which cannot be renamed
            isEditing = i != -999;
            portfolio = portfolioManager.getPortfolioItem(i);
            originalCodes = Lists.newArrayList(portfolio.codes);

            if (!isEditing) {
                portfolioNameEdit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

        // Items and codeList must exist before bindListeners builds the adapter on them.
        codeList = Lists.newArrayList(portfolio.codes);
        settings = ((MainActivity) getActivity()).getSetting();
        items = Lists.newArrayList();

        portfolioNameEdit.setText(isEditing ? portfolio.name :
                getString(R.string.latest_search_v2));
        portfolioNameEdit.setEnabled(isEditing);
        updateEditCounter();
    }

    @Override
    protected void bindListeners(View view) {
        // 10dp converted to pixels, used as both side margins of the row dividers.
        int dividerHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10.0f,
                getResources().getDisplayMetrics()));
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        // View type 1 is the header type, so headers get no divider; the first divider is hidden
        // and the last one is shown.
        recyclerView.addItemDecoration(new DividerDecorations.DividerBuilder(getActivity())
                .color(ThemeResourceSets.themeDarkBackgroundColors[AppUtils.currentTheme])
                .orientation(1)
                .marginStart(dividerHeight)
                .marginEnd(dividerHeight)
                .excludedViewTypes(new int[]{1})
                .showFirstDivider(false)
                .showLastDivider(true)
                .build());
        adapter = new PortfolioAdapter(items, codeList, this::refreshSelectAllState);
        recyclerView.setAdapter(adapter);
        // Rows can be dragged up or down and swiped left or right; long press does not start a
        // drag.
        ItemTouchHelper h = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP |
                ItemTouchHelper.DOWN,
                ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            // Only a stock row can drop over a stock row with the same key, which is the display
            // market, so headers and other markets are never targets. An SH row can pass an SZ
            // row, since both keys are "cn".
            @Override
            public boolean canDropOver(RecyclerView recyclerView,
                             RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                if (viewHolder instanceof StockViewHolder &&
                        target instanceof StockViewHolder) {
                    return ((StockViewHolder) viewHolder).getKey()
                            .equalsIgnoreCase(((StockViewHolder) target).getKey());
                }

                return false;
            }

            @Override
            public void clearView(RecyclerView recyclerView,
                          RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return false;
            }

            @Override
            public boolean onMove(RecyclerView recyclerView,
                             RecyclerView.ViewHolder viewHolder,
                             RecyclerView.ViewHolder target) {
                // canDropOver already limits targets to stock rows in the same group; the type
                // check guards the casts.
                if (viewHolder instanceof StockViewHolder && target instanceof StockViewHolder) {
                    EditPortfolioDialog.this.adapter.U(viewHolder.getAdapterPosition(),
                            target.getAdapterPosition());
                }

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder,
                          int direction) {
                // Swiping a stock row removes it from items and codeList only; portfolio.codes
                // keeps it until Done, and Cancel doesn't touch codeList.
                if (viewHolder instanceof StockViewHolder) {
                    EditPortfolioDialog.this.adapter.T(viewHolder.getAdapterPosition());
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {

                // Neighbours are looked up by adapter position. For the first row, max(0, -1)
                // gives the row itself, which always matches its own key, so an upward drag there
                // is not blocked. At the last row, position getItemCount() has no holder, so no limit
                // applies.
                RecyclerView.ViewHolder above = recyclerView.findViewHolderForAdapterPosition(Math.max(0,
                        viewHolder.getAdapterPosition() -
                                1));
                RecyclerView.ViewHolder below = recyclerView.findViewHolderForAdapterPosition(Math.min(viewHolder.getAdapterPosition() +
                                1,
                        recyclerView.getAdapter()
                                .getItemCount()));

                // Keep a dragged row from leaving its own market group
                if (dY < 0 && (above != null && !canDropOver(recyclerView,
                        viewHolder,
                        above)) || dY > 0 && (below != null && !canDropOver(recyclerView, viewHolder, below))) {
                    dY = 0;
                }

                super.onChildDraw(c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive);
            }
        });
        h.attachToRecyclerView(recyclerView);

        selectAllButton.setOnClickListener(this::onSelectAllClick);
        cancelButton.setOnClickListener(this::onCancelClick);
        doneButton.setOnClickListener(this::onDoneClick);
        deleteButton.setOnClickListener(this::onDeleteClick);
        marketOrderButton.setOnClickListener(this::onMarketOrderClick);
        View.OnClickListener addStockListener = this::onAddStockClick;
        addStockText.setOnClickListener(addStockListener);
        addStockImage.setOnClickListener(addStockListener);
        addStockText.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        portfolioNameEdit.setOnClickListener(this::onNameClick);
        refreshStockNames();
    }

    /**
     * One type serves both row kinds. Header rows keep the market key ("HK", "CN", "US") in
     * market, plus count and limit. Stock rows keep the full symbol in key, which matches the
     * entries of codeList.
     */
    private static class StockItem implements ItemFilter<StockItem> {

        boolean isHeader;
        String description;
        String code;
        String market;
        int count;
        int limit;
        String key;
        boolean selected = false;

        StockItem() {
            this.isHeader = false;
        }

        StockItem(String desp,
                  String title,
                  int count,
                  int max) {
            this.description = desp;
            this.market = title;
            this.count = count;
            this.limit = max;
            this.isHeader = true;
        }

        StockItem(String desp,
                  String code,
                  String market,
                  String key) {
            this.description = desp;
            this.code = code;
            this.market = market;
            this.key = key;
            this.isHeader = false;
        }

        /**
         * True when both items are the same kind and their descriptions match ignoring case.
         */
        @Override
        public boolean includes(StockItem item) {
            return isHeader == item.isHeader &&
                    description.equalsIgnoreCase(item.description);
        }

        /**
         * SH and SZ fold into "cn"; other markets come back as stored, so case can differ, which
         * canDropOver allows by comparing ignoring case.
         */
        public String getDisplayMarket() {
            if ("SH".equalsIgnoreCase(market) || "SZ".equalsIgnoreCase(market)) {
                return "cn";
            }

            return market;
        }

        /**
         * Two headers differ by count; otherwise items differ by selection state.
         */
        @Override
        public boolean excludes(StockItem item) {
            if (this.isHeader && item.isHeader) {
                return count != item.count;
            } else {
                return selected != item.selected;
            }
        }
    }

    private static class StockViewHolder extends BaseViewHolder {

        ImageView checkImage;
        TextView descText;
        TextView codeText;

        public StockViewHolder(View view) {
            super(view);
            this.checkImage = view.findViewById(R.id.image_view_check);
            this.descText = view.findViewById(R.id.text_view_desp);
            this.codeText = view.findViewById(R.id.text_view_code);
        }
    }

    private static class HeaderViewHolder extends BaseViewHolder {

        ImageView flagImage;
        TextView titleText;
        TextView countText;

        public HeaderViewHolder(View view) {
            super(view);
            this.flagImage = view.findViewById(R.id.image_view_flag);
            this.titleText = view.findViewById(R.id.text_view_desp);
            this.countText = view.findViewById(R.id.text_view_count);
        }
    }

    /**
     * Key is set on each bind, "" before the first bind, so getKey never returns null.
     */
    private static class BaseViewHolder extends RecyclerView.ViewHolder {

        String key;

        public BaseViewHolder(View view) {
            super(view);
        }

        public String getKey() {
            return key == null ? "" : key;
        }
    }

    /**
     * Holds the dialog's own items and codeList objects, not copies, so changes made here are seen
     * by the dialog and the other way round.
     */
    private static class PortfolioAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private final Callback2<StockItem> listener;
        private final ArrayList<StockItem> items;
        private final ArrayList<String> codes;

        PortfolioAdapter(ArrayList<StockItem> items,
                         ArrayList<String> codes,
                         Callback2<StockItem> listener) {
            this.items = items;
            this.codes = codes;
            this.listener = listener;
        }

        /**
         * Rebinds only the toggled row, then the listener (refreshSelectAllState) updates the
         * label and the counter.
         */
        private void toggleSelection(StockItem item, int position, View view) {
            item.selected = !item.selected;
            notifyItemChanged(position);

            if (listener != null) {
                listener.accept(item);
            }
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder,
                      int position) {
            StockItem item = items.get(position);

            // Stock rows take the display market as key and headers take "header_" plus it, so a
            // header key never equals a stock key. The click handler keeps the bound item but
            // reads the position when clicked, since rows may have moved.
            if (getItemViewType(position) != 1) {
                StockViewHolder vh = (StockViewHolder) holder;
                vh.checkImage.setSelected(item.selected);
                vh.descText.setText(item.description);
                vh.codeText.setText(item.code);
                vh.key = item.getDisplayMarket();
                // The click handler reads the holder's current position.
                vh.itemView.setOnClickListener(v -> {
                    toggleSelection(item, vh.getAdapterPosition(), v);
                });
            } else {
                HeaderViewHolder vh = (HeaderViewHolder) holder;

                // Any market other than hk, cn, sz or sh gets the US flag.
                if ("hk".equalsIgnoreCase(item.market)) {
                    vh.flagImage.setImageResource(R.drawable.ic_flag_hk_small);
                } else if ("cn".equalsIgnoreCase(item.market) ||
                        "sz".equalsIgnoreCase(item.market) ||
                        "sh".equalsIgnoreCase(item.market)) {
                    vh.flagImage.setImageResource(R.drawable.ic_flag_cn_small);
                } else {
                    vh.flagImage.setImageResource(R.drawable.ic_flag_us_small);
                }

                vh.titleText.setText(item.description);
                vh.countText.setText(String.format(Locale.US, "(%d/%d)",
                        item.count,
                        item.limit));
                vh.key = "header_" + item.getDisplayMarket();
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != 1) {
                return new StockViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_edit_portfolio,
                                parent,
                                false));
            } else {
                return new HeaderViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.list_item_edit_portfolio_header,
                                parent,
                                false));
            }
        }

        @Override
        public int getItemViewType(int position) {
            return items.get(position).isHeader ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * The row's key must be in codes: indexOf returns an int, so remove(int) runs, and a
         * missing key gives -1 and throws.
         */
        public void T(int index) {
            notifyItemRemoved(index);
            codes.remove(codes.indexOf(items.get(index).key));
            items.remove(index);
        }

        /**
         * Both lists are swapped; codes is swapped by key because its order is not grouped. With
         * codes [A.HK, B.US, C.HK] and items [HK header, A, C, US header, B], moving 1 to 2 swaps
         * A and C in items and indexes 0 and 2 in codes, giving [C.HK, B.US, A.HK].
         */
        public void U(int fromPosition, int toPosition) {
            notifyItemMoved(fromPosition, toPosition);
            Collections.swap(codes,
                    codes.indexOf(items.get(fromPosition).key),
                    codes.indexOf(items.get(toPosition).key));
            Collections.swap(items, fromPosition, toPosition);
        }
    }
}
