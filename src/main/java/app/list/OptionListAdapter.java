/*
 * Shows a list of OptionItem entries, each row giving a name and an optional description. Clicks
 * on enabled rows are reported through an AdapterListener as onItemChanged, with the row's
 * position and item. onCreateViewHolder creates rows and onBindViewHolder fills them; a disabled
 * item gets its views disabled and no click listener.
 */
package app.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model.OptionItem;
import app.util3.AdapterListener;

import java.util.List;

import app.trading2.LayoutIds;
import app.trading2.StringIds;

/**
 * Adapter for a list of selectable options; disabled options are shown disabled and ignore clicks.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.OptionViewHolder> {

    /**
     * Caches the three row views once per inflated row, so binding does not search the view tree
     * again.
     */
    static class OptionViewHolder extends RecyclerView.ViewHolder {
        View actionView;
        TextView nameText;
        TextView descriptionText;

        OptionViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(StringIds.optionName);
            descriptionText = itemView.findViewById(StringIds.optionDescription);
            actionView = itemView.findViewById(StringIds.optionAction);
        }
    }

    private List<OptionItem> items;
    /**
     * May be null, in which case onItemClick ignores clicks.
     */
    private AdapterListener<OptionItem> listener;

    public OptionListAdapter(List<OptionItem> items, AdapterListener<OptionItem> listener) {
        this.items = items;
        this.listener = listener;
    }

    private void onItemClick(int pos, OptionItem item, View v) {
        if (listener != null) {
            listener.onItemChanged(pos, item);
        }
    }

    @Override
    public void onBindViewHolder(OptionViewHolder holder, int position) {
        final OptionItem item = items.get(position);
        holder.nameText.setText(item.text);
        // Only a non-empty description is written. An empty one clears the text the view
        // already holds.
        if (!TextUtils.isEmpty(item.description)) {
            holder.descriptionText.setText(item.description);
        } else {
            holder.descriptionText.setText("");
        }
        // Both branches set the enabled state and the click listener, because a recycled holder
        // still carries whatever the previous item left on it. A disabled row therefore removes
        // any listener it may have kept.
        if (item.disabled) {
            holder.itemView.setOnClickListener(null);
            holder.nameText.setEnabled(false);
            holder.descriptionText.setEnabled(false);
            holder.actionView.setEnabled(false);
        }
        else {
            holder.nameText.setEnabled(true);
            holder.descriptionText.setEnabled(true);
            holder.actionView.setEnabled(true);
            // The lambda captures the position and item as they were at bind time.
            holder.itemView.setOnClickListener((v) -> {
                onItemClick(position, item, v);
            });
        }
    }

    @Override
    public OptionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
        return new OptionViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, giving zero rows.
        return items == null ? 0 : items.size();
    }

}
