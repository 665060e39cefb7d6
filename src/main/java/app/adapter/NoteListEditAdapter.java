/*
 * Shows articles as selectable rows for an edit screen. Each item's selected field holds its
 * state, and the tick view mirrors it. A tap flips the tick, writes the new state back to the item
 * and reports the new total of selected items to the listener. The list is used as given, so
 * counts reflect any changes made to it elsewhere.
 */
package app.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.dzh.R;

import app.bubble.NewsArticle;

import java.util.List;

public class NoteListEditAdapter extends RecyclerView.Adapter<NoteListEditAdapter.NoteViewHolder> {

	private SelectionListener selectionListener;
	private List<NewsArticle> items;
	
	public NoteListEditAdapter(List<NewsArticle> items, SelectionListener selectionListener) {
		this.items = items;
		this.selectionListener = selectionListener;
	}
	
	private void toggleSelection(NewsArticle item, NoteViewHolder holder, View view) {
		// The new state is taken from the tick view rather than the item; onBindViewHolder keeps
		// the two equal, so either would give the same answer.
		boolean selected = !holder.tickView.isSelected();
		item.selected = selected;
		holder.tickView.setSelected(selected);
		if (selectionListener != null) {
			// The count comes from a full scan of the items on each tap, so it stays correct
			// however the selection was changed.
			selectionListener.onSelectionChanged(getSelectedCount());
		}
	}
	
	public int getSelectedCount() {
		int count = 0;
		for (NewsArticle item : items) {
			if (item.selected) {
				count++;
			}
		}
		return count;
	}
	
	@Override
	public void onBindViewHolder(@NonNull NoteViewHolder holder, int position) {
		NewsArticle item = items.get(position);
		holder.titleView.setText(item.getTitle());
		holder.contentView.setText(item.getContent());
		holder.tickView.setSelected(item.selected);
		// The lambda captures this bind's item and holder; rebinding the holder replaces the
		// listener, so a tap always acts on the item now shown.
		holder.itemView.setOnClickListener(view -> toggleSelection(item, holder, view));
	}

	@NonNull
	@Override
	public NoteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		return new NoteListEditAdapter.NoteViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.list_item_note_list_edit, parent, false));
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty rather than failing.
		return items == null ? 0 : items.size();
	}

	static class NoteViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		TextView contentView;
		View tickView;
		
		public NoteViewHolder(@NonNull View itemView) {
			super(itemView);
			titleView = itemView.findViewById(R.id.text_view_title);
			contentView = itemView.findViewById(R.id.text_view_content);
			tickView = itemView.findViewById(R.id.image_view_tick);
		}
	}
	
	public interface SelectionListener {
		/**
		 * When selection changed
		 * @param selectedCount         no. of select count
		 */
		void onSelectionChanged(int selectedCount);
	}
}
