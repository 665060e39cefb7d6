/*
 * Shows a titled, scrollable list of OptionItem choices and reports the chosen ones when the
 * dialog closes. A tap on a row rewrites the selected flag of every item in the list and
 * dismisses; Done and Close only dismiss. onDismiss then calls the listener for each item whose
 * flag is set, so closing without a tap still reports whatever was already selected. The flags
 * changed are those of the items in the list passed to setContent.
 */
package app.dialog2;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import java.util.List;

import app.trading2.ColorIds2;
import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.ThemeIds2;

import app.list.OptionListAdapter;

import app.util3.SimpleAdapterListener;

import app.model.OptionItem;

import app.decoration.DividerDecoration;

public class ListPickerFragment extends ThemedFragment {
    private OnItemSelectedListener listener;

    /**
     * The same list object given to setContent. Its items' selected flags are written in the row
     * callback and read in onDismiss.
     */
    private List<OptionItem> items;

    private OptionListAdapter adapter;
    private String title;

    public ListPickerFragment() {
    }

    /**
     * Title, items and listener go into fields, not into arguments.
     */
    public static ListPickerFragment newInstance(String title, List<OptionItem> items, OnItemSelectedListener listener) {
        ListPickerFragment fragment = new ListPickerFragment();
        fragment.setContent(title, items);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return LayoutIds.listPicker;
    }

    /**
     * Set listener
     *
     * @param listener on item selected listener
     */
    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setContent(String title, List<OptionItem> items) {
        this.items = items;
        this.title = title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, ThemeIds2.dialogTheme);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Without both a title and a list nothing is bound, and dismiss() is called at once.
        if (title == null || items == null) {
            dismiss();
            return;
        }

        TextView tvTitle = view.findViewById(StringIds.pickerTitle);
        tvTitle.setText(title);

        view.findViewById(StringIds.pickerClose).setOnClickListener(this::onCloseClick);
        view.findViewById(StringIds.pickerDone).setOnClickListener(this::onDoneClick);

        RecyclerView recyclerView = view.findViewById(StringIds.pickerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addItemDecoration(new DividerDecoration(ContextCompat.getDrawable(getActivity(), ColorIds2.divider)));
        // The anonymous listener closes over items, the same list the adapter shows, so a tap
        // updates the flags the adapter displays.
        recyclerView.setAdapter(adapter = new OptionListAdapter(items, new SimpleAdapterListener<OptionItem>() {
            @Override
            public void onItemChanged(int position, OptionItem item) {
                // Mark only the clicked option as selected
                for (OptionItem i : items) {
                    // Because this goes through OptionItem.equals, every item equal to the clicked
                    // one ends up selected.
                    i.selected = i.equals(item);
                }
                dismiss();
            }
        }));
    }

    private void onDoneClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) {
            // Called once per selected item, in list order. With no selected item, the listener is
            // not called at all.
            for (OptionItem item : items) {
                if (item.selected) {
                    listener.onItemSelected(item);
                }
            }
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(OptionItem item);
    }

    public static final String TAG = "o";
}
