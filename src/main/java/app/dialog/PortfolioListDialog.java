/*
 * Shows the portfolios in a bottom sheet where the user either taps one to make it active or, in
 * edit mode, reorders, checks and deletes them. New portfolios can be added in normal mode, up to
 * 12. onCreateView copies the manager's list into a local list that the adapter holds by
 * reference, so the dialog's edits to it need only a notify call. The adapter's mode switches rows
 * between a tick (0) and a checkbox with drag handle (1). Each reorder, delete or pick is written
 * back to PortfolioManager and then saved.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import divider.DividerDecorations;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.PortfolioManager;

import com.google.common.collect.Lists;

import app.theme.ThemeResourceSets;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.bubble.SinglePortfolio;

public class PortfolioListDialog extends BaseBottomSheetDialog {

    public static final String TAG = "t0";

    private TextView editButton;
    private RecyclerView recycler;
    /**
     * The same list object as the adapter's items. The SinglePortfolio elements are the manager's
     * own instances, so their selected flags are shared with it.
     */
    private List<SinglePortfolio> portfolios;
    private PortfolioAdapter adapter;
    private View addButton;
    private View remarkView;
    private View editLayout;
    private TextView selectAllView;
    private TextView deleteView;
    private TextView counterView;
    /**
     * Tracks whether every row is checked. It picks the select-all label and is recomputed by
     * updateSelectAllState after each toggle.
     */
    private boolean allSelected = false;
    private View despBar;
    private TextView statusView;

    private ItemTouchHelper dragHelper;
    private PortfolioManager portfolioManager;
    private Setting setting;

    @Override
    public float getHeightRatio() {
        return 0.95f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_portfolio_list, container, false);

        editButton = v.findViewById(R.id.text_view_edit_done);
        recycler = v.findViewById(R.id.recycler_view);
        addButton = v.findViewById(R.id.text_view_add_portfolio);
        remarkView = v.findViewById(R.id.text_view_remark);
        editLayout = v.findViewById(R.id.layout_edit);
        selectAllView = v.findViewById(R.id.text_view_all);
        deleteView = v.findViewById(R.id.text_view_delete);
        counterView = v.findViewById(R.id.text_view_counter);
        despBar = v.findViewById(R.id.layout_desp_bar);
        statusView = v.findViewById(R.id.text_view_edit_status);

        portfolioManager = PortfolioManager.getInstance();
        portfolioManager.getPortfolio().clearSelection();
        setting = ((MainActivity) getActivity()).getSetting();

        // Guava's newArrayList makes a new list with the same elements, so removals and swaps here
        // leave the manager's list alone until setPortfolios is called.
        portfolios = Lists.newArrayList(portfolioManager.getPortfolio().portfolios);

        DividerDecorations divider = new DividerDecorations.DividerBuilder(getActivity())
                .showDivider(true)
                .showLastDivider(false)
                .marginStart(10)
                .marginEnd(10)
                .size(1)
                .color(ThemeResourceSets.themeDarkBackgroundColors[AppUtils.marketType])
                .build();
        recycler.addItemDecoration(divider);

        // isFreeRT stays true only without full access and with "real_time_portfolio" equal to 2,
        // which is also the default when unset. The adapter then shows the freeRt label on the
        // first row.
        boolean isFreeRT = true;
        if (((MainActivity) getActivity()).hasFullAccess() || setting.getIntExtra("real_time_portfolio", 2) != 2) {
            isFreeRT = false;
        }

        // Every row tap reaches updateSelectAllState: in normal mode that ends with dismiss(), in edit
        // mode it recounts the checked rows.
        adapter = new PortfolioAdapter(portfolios, portfolioManager.getPortfolio().getSelectedPosition(), portfolioManager, isFreeRT, view -> updateSelectAllState(view));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(linearLayoutManager);
        recycler.setAdapter(adapter);

        // Drag is vertical only and no swipe directions are given, so the helper never swipes.
        // onMove passes each step to movePortfolio and returns true so the helper accepts the
        // move. The helper is attached only while in edit mode.
        dragHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder curHolder, RecyclerView.ViewHolder tarHolder) {
                int curPos = curHolder.getAdapterPosition();
                int tarPos = tarHolder.getAdapterPosition();
                movePortfolio(curPos, tarPos);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
            }
        });

        editButton.setOnClickListener(view -> onEditClick(view));
        addButton.setOnClickListener(view -> onAddClick(view));
        selectAllView.setOnClickListener(view -> onSelectAllClick(view));
        deleteView.setOnClickListener(view -> onDeleteClick(view));

        // Sets the initial count and hides the edit button when the list is empty.
        updateCounter();
        return v;
    }

    private void onEditClick(View v) {
        // Entering edit mode clears all checks and swaps the add and remark views for the edit
        // bar. Leaving it copies the selected index back from the manager, because deletes and
        // moves have changed it.
        if (adapter.getMode() != 1) {
            adapter.setMode(1);
            editButton.setText(R.string.done);
            dragHelper.attachToRecyclerView(recycler);
            remarkView.setVisibility(View.GONE);
            addButton.setVisibility(View.GONE);
            editLayout.setVisibility(View.VISIBLE);
            despBar.setVisibility(View.GONE);
            portfolioManager.getPortfolio().clearSelection();
            updateDeleteState();
            allSelected = false;
            selectAllView.setText(R.string.note_select_all);
        } else {
            adapter.setMode(0);
            editButton.setText(R.string.edit);
            dragHelper.attachToRecyclerView(null);
            remarkView.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            editLayout.setVisibility(View.GONE);
            despBar.setVisibility(View.VISIBLE);
            adapter.selectedPosition = portfolioManager.getPortfolio().getSelectedPosition();
            updateCounter();
        }
        // Every row changes layout between tick and checkbox, so all rows are rebound.
        adapter.notifyDataSetChanged();
    }

    private void onAddClick(View v) {
        int num = portfolios.size();
        // 12 is the cap, also shown as the maximum in updateCounter. At 12 or more an error
        // message replaces the name prompt.
        if (num >= 12) {
            AppUtils.createMessageDialog(v.getContext(), getString(R.string.mix_portfolio_max_portfolio_err_msg), getString(R.string.confirm), null).show();
        } else {
            AppUtils.showInputDialog(getActivity(), getString(R.string.portfolio_add_portfolio), getString(R.string.my_portfolio_pls_enter_portfolio_name), getString(R.string.confirm), getString(R.string.cancel), this::addPortfolio).show();
        }
    }

    /**
     * The new portfolio is appended, so its index is count - 1, and that index opens
     * EditPortfolioDialog. The local list is only refreshed when that dialog closes.
     */
    private void addPortfolio(String name) {
        portfolioManager.getPortfolio().addPortfolioByName(name);
        EditPortfolioDialog dialog = EditPortfolioDialog.newInstance(portfolioManager.getPortfolio().getPortfolioCount() - 1);
        dialog.setOnDismissListener(this::onAddDismissed);
        dialog.show(getChildFragmentManager(), EditPortfolioDialog.TAG);
    }

    private void onAddDismissed(DialogInterface dialog) {
        // Reloads the whole list from the manager rather than appending, which picks up both the
        // new portfolio and any edits made in the child dialog.
        portfolios.clear();
        portfolios.addAll(portfolioManager.getPortfolio().portfolios);
        adapter.notifyDataSetChanged();
        updateCounter();
    }

    /**
     * Sets or clears every row's flag at once and flips the label, then recounts so the delete
     * button and status text follow.
     */
    private void onSelectAllClick(View v) {
        if (allSelected) {
            allSelected = false;
            selectAllView.setText(R.string.note_select_all);
            for (SinglePortfolio po : portfolios) {
                po.selected = false;
            }
        } else {
            allSelected = true;
            selectAllView.setText(R.string.note_deselect_all);
            for (SinglePortfolio po : portfolios) {
                po.selected = true;
            }
        }
        adapter.notifyDataSetChanged();
        updateDeleteState();
    }

    /**
     * Counts the checked rows. With none nothing happens; otherwise a confirmation showing the
     * count runs deletePortfolios on confirm.
     */
    private void onDeleteClick(View v) {
        int num = 0;
        for (SinglePortfolio po : portfolios) {
            if (po.selected) {
                num++;
            }
        }

        if (num > 0) {
            AppUtils.createTwoButtonDialog(
                    v.getContext(),
                    getString(R.string.mix_portfolio_delete_portfolio_confirmation_msg, num),
                    null,
                    getString(R.string.cancel),
                    null,
                    getString(R.string.confirm),
                    this::deletePortfolios
            ).show();
        }
    }

    /**
     * Removes checked rows through the iterator, counting those that sat before the selected
     * index. Example: rows 0 to 4, selected 3, rows 1 and 3 checked. removedBefore is 1 and three
     * rows remain, so the index is min(2, 2) = 2, the row that was at 4. If every row is removed,
     * min gives -1 and max clamps it to 0.
     */
    private void deletePortfolios(View v) {
        Iterator<SinglePortfolio> iterator = portfolios.iterator();
        SinglePortfolio sp;
        int selected = adapter.getSelectedPosition();
        int index = 0;
        int removedBefore = 0;
        while (iterator.hasNext()) {
            sp = iterator.next();
            if (sp.selected) {
                iterator.remove();
                if (index < selected) {
                    removedBefore++;
                }
            }
            index++;
        }
        // The selected index follows its row; if that row was deleted it moves to the next
        // remaining row, or the last one.
        adapter.selectedPosition = Math.max(0, Math.min(selected - removedBefore, portfolios.size() - 1));
        adapter.notifyDataSetChanged();
        // Writes the pruned list and new index back before saving, so the manager matches what is
        // shown.
        portfolioManager.getPortfolio().setPortfolios(portfolios, adapter.getSelectedPosition());
        portfolioManager.savePortfolio(getActivity());
        updateDeleteState();
    }

    /**
     * Keeps selectedPosition on the same portfolio when it is one of the two rows being exchanged.
     * Example: selected 2, drag from 2 to 3, and the index becomes 3. The new order is saved on
     * each step of the drag.
     */
    private void movePortfolio(int startPos, int endPos) {
        if (adapter.getSelectedPosition() == startPos) {
            adapter.selectedPosition = endPos;
        } else if (adapter.getSelectedPosition() == endPos) {
            adapter.selectedPosition = startPos;
        }
        Collections.swap(portfolios, startPos, endPos);
        adapter.notifyItemMoved(startPos, endPos);
        // Rebinds every row from the lower to the higher position, since tick and freeRt label
        // depend on position.
        adapter.notifyItemRangeChanged(Math.min(startPos, endPos), Math.abs(endPos - startPos) + 1);
        portfolioManager.getPortfolio().setPortfolios(portfolios, adapter.getSelectedPosition());
        portfolioManager.savePortfolio(getActivity());
    }

    private void updateCounter() {
        // Shows the count out of the cap of 12. The edit button is hidden only in normal mode with
        // no portfolios.
        counterView.setText(getString(R.string.mix_portfolio_edit_list_status_label, portfolios.size(), 12));
        editButton.setVisibility(adapter.getMode() == 0 && portfolios.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Status text is empty when nothing is checked, and delete is enabled only with at least one
     * checked row.
     */
    private void updateDeleteState() {
        int num = 0;
        for (SinglePortfolio po : portfolios) {
            if (po.selected) {
                num++;
            }
        }
        statusView.setText(num == 0 ? "" : getString(R.string.mix_portfolio_edit_status_desp, num));
        deleteView.setEnabled(num > 0);
    }

    private void updateSelectAllState(View v) {

        // Mode 0 means the tap chose a portfolio, already saved by the adapter, so dismiss() runs and
        // nothing else.
        if (adapter.getMode() == 0) {
            dismiss();
            return;
        }
        boolean checkAll = true;
        for (SinglePortfolio po : portfolios) {
            if (!po.selected) {
                checkAll = false;
                break;
            }
        }
        // The label is rewritten only when the all-checked state changes.
        if (checkAll != allSelected) {
            allSelected = checkAll;
            selectAllView.setText(allSelected ? R.string.note_deselect_all : R.string.note_select_all);
        }
        updateDeleteState();
    }

    /**
     * mode 0 shows ticks and a tap picks the portfolio; mode 1 shows checkboxes and a tap toggles
     * one. Both paths end in clickListener, which the dialog uses to dismiss or recount.
     */
    private static class PortfolioAdapter extends RecyclerView.Adapter<PortfolioHolder> {
        private final List<SinglePortfolio> items;
        private int mode = 0;
        /**
         * The chosen portfolio's index. The dialog also writes it directly when rows move, are
         * deleted or edit mode ends.
         */
        private int selectedPosition;
        private final PortfolioManager portfolioManager;
        private final boolean showDrag;
        private final View.OnClickListener clickListener;

        PortfolioAdapter(List<SinglePortfolio> items, int selectedPosition, PortfolioManager portfolioManager, boolean isFreeRT, View.OnClickListener clickListener) {
            this.items = items;
            this.selectedPosition = selectedPosition;
            this.portfolioManager = portfolioManager;
            this.clickListener = clickListener;
            this.showDrag = isFreeRT;
        }

        public int getMode() {
            return mode;
        }

        public void setMode(int mode) {
            this.mode = mode;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        @Override
        public void onBindViewHolder(PortfolioHolder holder, int position) {
            SinglePortfolio portfolio = items.get(position);

            // Click listeners are set on every bind because the mode may have changed since the
            // row was last bound.
            if (mode != 1) {
                boolean isSave = position == selectedPosition;
                holder.showNormalMode();
                holder.tickView.setVisibility(isSave ? View.VISIBLE : View.INVISIBLE);
                holder.nameView.setSelected(isSave);
                holder.itemView.setOnClickListener(v -> onItemSelect(holder, v));
            } else {
                holder.showEditMode();
                holder.checkView.setSelected(portfolio.selected);
                holder.itemView.setOnClickListener(v -> onItemToggle(portfolio, holder, v));
            }

            holder.nameView.setText(portfolio.name);
            // Only the first row shows the freeRt label, and only when showDrag is true.
            holder.freeRtView.setVisibility(position == 0 && showDrag ? View.VISIBLE : View.GONE);
        }

        /**
         * Flips the row's flag and rebinds that row alone; the listener then lets the dialog
         * recount.
         */
        private void onItemToggle(SinglePortfolio portfolio, PortfolioHolder holder, View view) {
            portfolio.selected = !portfolio.selected;
            notifyItemChanged(holder.getAdapterPosition());
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        /**
         * Takes the holder's live position and rebinds all rows to move the tick. It then stores
         * and selects the index in the manager and saves, before the listener makes the dialog
         * dismiss.
         */
        private void onItemSelect(PortfolioHolder holder, View view) {
            selectedPosition = holder.getAdapterPosition();
            notifyDataSetChanged();
            portfolioManager.getPortfolio().setSelectedPosition(selectedPosition);
            portfolioManager.getPortfolio().selectPortfolio(selectedPosition);
            portfolioManager.savePortfolio(view.getContext());
            if (clickListener != null) {
                clickListener.onClick(view);
            }
        }

        @Override
        public PortfolioHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PortfolioHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_dialog_portfolio_list, parent, false));
        }

        @Override
        public int getItemCount() {
            if (items == null) {
                return 0;
            }
            return items.size();
        }
    }

    private static class PortfolioHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        View tickView;
        View freeRtView;
        View checkView;
        View dragView;

        public PortfolioHolder(View v) {
            super(v);

            nameView = v.findViewById(R.id.text_view_name);
            tickView = v.findViewById(R.id.image_view_tick);
            freeRtView = v.findViewById(R.id.text_view_free_rt);
            checkView = v.findViewById(R.id.image_view_check);
            dragView = v.findViewById(R.id.image_view_drag);
        }

        /**
         * Clears the recycled check state first; onBindViewHolder then sets the row's real state.
         */
        void showEditMode() {
            tickView.setVisibility(View.GONE);
            checkView.setVisibility(View.VISIBLE);
            dragView.setVisibility(View.VISIBLE);

            nameView.setSelected(false);
            checkView.setSelected(false);
        }

        /**
         * Makes the tick visible so onBindViewHolder can then set it VISIBLE or INVISIBLE per row.
         */
        void showNormalMode() {
            tickView.setVisibility(View.VISIBLE);
            checkView.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);

            tickView.setSelected(false);
        }
    }
}
