/*
 * Shows a titled dialog whose rows, each an icon and a title, can be dragged up or down into a new
 * order, then passes that order to a listener when Done is tapped. newInstance packs the title and
 * an ItemList into the arguments and keeps the listener in a field. initViews unpacks them into
 * items, and bindListeners builds the adapter and drag helper on that same list. initViews must
 * therefore run before bindListeners, and drags rearrange the very list later given to onOrdered.
 */
package app.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fragments.BaseRequestFragment;

import app.theme.ThemeResourceSets;

import util.ListUtils;

import divider.DividerDecorations;

import com.valletro.android.dm.model.Request;

import com.valletro.dzh.R;

import com.valletro.mwinner.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OrderingDialog extends BaseRequestFragment {
    public static final String TAG = "v";

    /**
     * One list shared by the adapter and the drag callback; getItems returns the ItemList's own
     * field rather than a copy.
     */
    private ArrayList<OrderItem> items;
    private RecyclerView recyclerView;
    private View doneButton;
    private TextView titleView;

    private OrderAdapter adapter;

    /**
     * Kept only in this field, not in the arguments; while it is null, Done just dismisses.
     */
    private OnOrderedListener listener;

    @Override
    protected Request createRequest(int id) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View mainView = layoutInflater.inflate(R.layout.dialog_ordering, viewGroup, false);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycler_view);
        doneButton = mainView.findViewById(R.id.text_view_done);
        titleView = mainView.findViewById(R.id.text_view_title);

        return mainView;
    }

    @Override
    protected void initViews(View view) {
        // Without arguments the list is empty and the title keeps whatever the layout sets.
        if (getArguments() != null) {

            // Get the data object which contains all the item
            ItemList data = (ItemList) getArguments().getSerializable("data");

            // Store into this variable for modification
            items = data.getItems();

            titleView.setText(getArguments().getString("main_title"));
        } else {
            items = ListUtils.newArrayList();
        }
    }

    @Override
    protected void bindListeners(View view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerDecorations.DividerBuilder(getActivity())
                .color(ThemeResourceSets.themeDarkBackgroundColors[AppUtils.marketType])
                .size(1)
                .showFirstDivider(false)
                .showLastDivider(false)
                .build());

        // The adapter holds this same list reference, so swaps made in onMove show up on rebind
        // without copying.
        adapter = new OrderAdapter(items);

        recyclerView.setAdapter(adapter);

        // Drag directions: up | down
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(3, 0) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                // onMove fires each time the dragged row passes a neighbour, so one swap per step
                // moves it along; dragging row 0 of [A,B,C] to position 2 swaps (0,1) then (1,2),
                // giving [B,C,A]. The swap comes before the notify so the rebind reads the new
                // order.
                Collections.swap(items, viewHolder.getAdapterPosition(), target.getAdapterPosition());
                adapter.notifyItemMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());

                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // Swiping is not handled
            }
        });

        itemTouchHelper.attachToRecyclerView(recyclerView);

        doneButton.setOnClickListener(this::onDoneClicked);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set in onCreate so the style is in place before the dialog window is built.
        setStyle(2, R.style.DialogTheme);
    }

    // -- Event listeners ----------------------------------------------------------------------

    private void onDoneClicked(View view) {
        if (listener != null) {
            listener.onOrdered(items);
        }

        // Dismisses whether or not a listener was set.
        dismiss();
    }

    // -- Interface and callbacks --------------------------------------------------------------

    public interface OnOrderedListener {
        void onOrdered(List<OrderItem> items);
    }

    public static class ItemList implements Serializable {
        private final ArrayList<OrderItem> items = new ArrayList<>();

        /**
         * Package-private, so ItemList instances are built only from within app.dialog.
         */
        ItemList() {

        }

        /**
         * Returns this so calls chain, e.g. new ItemList().addItem(a, "x", "y").addItem(b, "z",
         * "w") holds two items in that order; icon is a drawable resource id later passed to
         * setImageResource.
         */
        ItemList addItem(int icon, String title, String subtitle) {
            OrderItem item = new OrderItem();
            item.iconRes = icon;
            item.title = title;
            item.subtitle = subtitle;

            items.add(item);
            return this;
        }

        ArrayList<OrderItem> getItems() {
            return this.items;
        }

    }

    /**
     * Serializable so a list of these can travel inside the arguments Bundle with ItemList.
     */
    public static class OrderItem implements Serializable {
        int iconRes;
        String title;
        String subtitle;
    }

    private static class OrderAdapter extends RecyclerView.Adapter<OrderViewHolder> {

        private ArrayList<OrderItem> items;

        OrderAdapter(ArrayList<OrderItem> items) {
            this.items = items;
        }

        @Override
        public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            return new OrderViewHolder(layoutInflater.inflate(R.layout.list_item_dialog_ordering, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderViewHolder holder, int position) {
            OrderItem orderItem = items.get(position);
            // Only the icon and title are shown per row.
            OrderViewHolder.getIcon(holder).setImageResource(orderItem.iconRes);
            OrderViewHolder.getTitle(holder).setText(orderItem.title);

        }

        @Override
        public int getItemCount() {
            // A null or empty list counts as zero rows, so a null list is never dereferenced here.
            return items != null && !items.isEmpty() ? items.size() : 0;
        }
    }

    private static class OrderViewHolder extends RecyclerView.ViewHolder {

        private ImageView icon;
        private TextView title;

        public OrderViewHolder(View v) {
            super(v);

            icon = (ImageView) v.findViewById(R.id.image_view_icon);
            title = (TextView) v.findViewById(R.id.text_view_title);
        }


        /**
         * Static accessors let the adapter reach the holder's private views.
         */
        static ImageView getIcon(OrderViewHolder holder) {
            return holder.icon;
        }

        static TextView getTitle(OrderViewHolder holder) {
            return holder.title;
        }
    }

    // -- Public accessors ---------------------------------------------------------------------

    public static OrderingDialog newInstance(String title, ItemList list, OnOrderedListener listener) {
        // The listener goes into a field, not the Bundle, because the Bundle holds only the title
        // string and the serializable list.
        OrderingDialog orderingDialog = new OrderingDialog();

        // Pass data or action if any
        Bundle args = new Bundle();
        args.putString("main_title", title);
        args.putSerializable("data", list);

        orderingDialog.setArguments(args);
        orderingDialog.setListener(listener);

        return orderingDialog;
    }

    public void setListener(OnOrderedListener listener) {
        this.listener = listener;
    }

}
