/*
 * Bottom sheet that shows a titled single-choice list of strings and reports the chosen index when
 * Done is pressed. newInstance stores the title, header, items and starting index in the fragment
 * arguments and keeps the listener in a field. onCreateView reads these back and builds an
 * OptionAdapter over the list. Tapping a row moves the adapter's tick and updates selectedPosition
 * through onOptionSelected. Done passes that position to the listener and dismisses, while Cancel
 * dismisses without reporting.
 */
package app.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import divider.DividerDecorations;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.Callback2;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class PortfolioOptionDialog extends BaseBottomSheetDialog {
    public static final String FRAGMENT_TAG = "d";
    private OptionAdapter optionAdapter;
    private OnOptionSelectedListener listener;
    private String title;
    private String header;
    private ArrayList<String> items;
    /**
     * Index reported on Done; it starts from the "pos" argument and follows each row tap.
     */
    private int selectedPosition;
    private void onOptionSelected(Integer pos) {
        selectedPosition = pos;
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    private void onDoneClick(View v) {
        // Without a listener, Done only closes the sheet.
        if (listener != null) {
            listener.onOptionSelected(selectedPosition);
        }
        dismiss();
    }


    public static PortfolioOptionDialog newInstance(String title, String header, List<String> items, int selectedPos,
                                                    OnOptionSelectedListener listener) {
        PortfolioOptionDialog dialog = new PortfolioOptionDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("header", header);
        // The items are copied into a new ArrayList, so later changes to the caller's list do not
        // reach the dialog.
        args.putStringArrayList("list", Lists.newArrayList(items));
        args.putInt("pos", selectedPos);
        dialog.setArguments(args);
        // The listener is kept only in a field and not in the arguments, so a fragment rebuilt
        // from its arguments alone has none, and Done then only dismisses.
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    public float getHeightRatio() {
        // On a 2000-pixel display, 0.95 gives a 1900-pixel sheet, taller than the 0.8 default.
        return 0.95f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When getArguments() is null the fields keep their current values, which on a new instance are null
        // and 0; a null list then shows no rows.
        if (getArguments() != null) {
            title = getArguments().getString("title");
            header = getArguments().getString("header");
            selectedPosition = getArguments().getInt("pos");
            items = getArguments().getStringArrayList("list");
        }
        // The layout has two list sections; only the first is used here, so the separator, the
        // second header and the second list are hidden.
        View view = inflater.inflate(R.layout.dialog_portfolio_option, container, false);
        (view.findViewById(R.id.layout_separate_quote)).setVisibility(View.GONE);
        (view.findViewById(R.id.text_view_header_2)).setVisibility(View.GONE);
        (view.findViewById(R.id.recycler_view_2)).setVisibility(View.GONE);

        ((TextView) view.findViewById(R.id.text_view_title)).setText(title);
        TextView headerView = (TextView) view.findViewById(R.id.text_view_header_1);
        RecyclerView optionsView = (RecyclerView) view.findViewById(R.id.recycler_view_1);

        // The divider colour is #d0d0d0 when AppUtils.marketType is 0 or 2, and #707070 for any
        // other value.
        DividerDecorations divider = new DividerDecorations.DividerBuilder(getActivity())
                .orientation(1)
                .marginStart(5)
                .marginEnd(8)
                .size(1)
                .color(Color.parseColor(AppUtils.marketType != 0 && AppUtils.marketType != 2 ?
                        "#707070" :
                        "#d0d0d0"))
                .build();

        headerView.setText(header);
        // The adapter starts from the same index as selectedPosition, so the preselected row is
        // ticked before any tap.
        optionAdapter = new OptionAdapter(items, selectedPosition);
        optionAdapter.setSelectionListener(this::onOptionSelected);
        optionsView.setLayoutManager(new LinearLayoutManager(getContext()));
        optionsView.setAdapter(optionAdapter);
        optionsView.addItemDecoration(divider);
        optionsView.setNestedScrollingEnabled(true);

        view.findViewById(R.id.text_view_cancel).setOnClickListener(this::onCancelClick);
        view.findViewById(R.id.text_view_done).setOnClickListener(this::onDoneClick);

        return view;
    }


    public void setListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The constructor hides the free-rt, check and drag views of the shared row layout and clears
     * its background, leaving only the name and the tick.
     */
    private static class OptionViewHolder extends RecyclerView.ViewHolder {
        View dragView;
        TextView nameView;
        View checkView;
        View tickView;
        View freeRtView;

        public OptionViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_view_name);
            tickView = itemView.findViewById(R.id.image_view_tick);
            freeRtView = itemView.findViewById(R.id.text_view_free_rt);
            checkView = itemView.findViewById(R.id.image_view_check);
            dragView = itemView.findViewById(R.id.image_view_drag);
            freeRtView.setVisibility(View.GONE);
            checkView.setVisibility(View.GONE);
            dragView.setVisibility(View.GONE);
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private static class OptionAdapter extends RecyclerView.Adapter<OptionViewHolder> {
        private final ArrayList<String> items;
        private Callback2<Integer> listener;
        private int selectedIndex;

        OptionAdapter(ArrayList<String> items, int selectedIndex) {
            this.items = items;
            this.selectedIndex = selectedIndex;
        }

        /**
         * selectedIndex takes the holder's current adapter position, while the listener gets the
         * position captured at bind time. notifyDataSetChanged then rebinds every row so that only
         * one row is ticked: with row 2 selected, tapping row 4 hides the tick on row 2 and shows
         * it on row 4.
         */
        private void onItemClick(OptionViewHolder holder, int position, View v) {
            selectedIndex = holder.getAdapterPosition();
            if (listener != null) {
                listener.accept(position);
            }
            notifyDataSetChanged();
        }



        @Override
        public void onBindViewHolder(OptionViewHolder holder, int position) {
            // A row shows the tick, and its name is put in the selected state, only when its
            // position equals selectedIndex.
            holder.tickView.setVisibility(position == selectedIndex ? View.VISIBLE : View.GONE);
            holder.nameView.setSelected(position == selectedIndex);
            holder.nameView.setText(items.get(position));
            holder.itemView.setOnClickListener(v -> onItemClick(holder, position, v));
        }

        @Override
        public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_dialog_portfolio_list, parent,
                            false));
        }

        public void setSelectionListener(Callback2<Integer> listener) {
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            // A null list, as when no arguments were set, gives an empty list.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Receives the index into the items list that was passed to newInstance.
     */
    public interface OnOptionSelectedListener {
        void onOptionSelected(int selectedPos);
    }
}
