/*
 * Shows a list of selectable period labels in a RecyclerView whose items stretch to share each
 * flexbox line. Selection state lives in the TextFlagHolder items themselves, in the same list
 * object the caller passes in. Tapping an item makes it the only selected one, tells the listener,
 * and rebinds every row so text and arrow states follow the new selection.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.bubble.TextFlagHolder;
import com.valletro.dzh.R;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class PeriodTypeAdapter extends RecyclerView.Adapter<PeriodTypeAdapter.PeriodViewHolder> {

    private ArrayList<TextFlagHolder> periodTypes = new ArrayList<>();
    private PeriodClickListener clickListener;

    public PeriodTypeAdapter(ArrayList<TextFlagHolder> periodTypes) {
        this.periodTypes = periodTypes;
    }

    @Override
    public PeriodViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PeriodViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_period_type, parent, false));
    }

    /**
     * Runs only when a listener is set, so without one a tap changes no selection. The loop clears
     * every other item so exactly one stays selected. notifyDataSetChanged comes after the
     * listener call and redraws all rows, because the old selection may sit on any row.
     */
    private void onItemSelected(int pos, PeriodViewHolder holder, View v) {
        if (clickListener != null) {
            periodTypes.get(pos).setSelected(true);
            for (int i = 0; i < periodTypes.size(); ++i) {
                periodTypes.get(i).setSelected(i == pos);
            }
            clickListener.onItemClick(holder.periodLayout, pos);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(PeriodViewHolder holder, int position) {
        holder.periodText.setText(periodTypes.get(position).getText());
        // Layout params can be null before the item is attached, hence the check; a flex grow of 1
        // lets items split leftover space on their line.
        FlexboxLayoutManager.LayoutParams params = (FlexboxLayoutManager.LayoutParams) holder.periodLayout.getLayoutParams();
        if (params != null) {
            params.setFlexGrow(1.0f);
        }

        boolean selected = periodTypes.get(position).isSelected();
        // The selected label is disabled and marked selected, so its drawable state differs from
        // the tappable labels.
        holder.periodText.setEnabled(!selected);
        holder.periodText.setSelected(selected);
        // Positions 1, 2 and 3 never show the arrow; every other position shows it only while
        // selected, e.g. position 0 selected shows it, position 2 selected does not.
        if (position == 1 || position == 2 || position == 3) {
            holder.arrowImage.setVisibility(View.GONE);
        } else {
            holder.arrowImage.setSelected(selected);
            holder.arrowImage.setVisibility(selected ? View.VISIBLE : View.GONE);
        }
        // The lambda captures the position at bind time; the full rebind after each selection
        // refreshes these captured positions.
        holder.periodLayout.setOnClickListener(v -> { onItemSelected(position, holder, v); });
    }

    /**
     * Keeps the caller's list object rather than a copy and redraws all rows.
     */
    public void setPeriodTypes(ArrayList<TextFlagHolder> periodTypes) {
        this.periodTypes = periodTypes;
        notifyDataSetChanged();
    }

    public void setClickListener(PeriodClickListener listener){
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return periodTypes.size();
    }

    static class PeriodViewHolder extends RecyclerView.ViewHolder {
        LinearLayout periodLayout;
        TextView periodText;
        ImageView arrowImage;

        public PeriodViewHolder(View itemView) {
            super(itemView);
            periodLayout = itemView.findViewById(R.id.layout_period);
            periodText = itemView.findViewById(R.id.text_view_period);
            arrowImage = itemView.findViewById(R.id.image_view_arrow);
        }
    }

    public interface PeriodClickListener {
        void onItemClick(View v, int pos);
    }
}
