/*
 * Lets the user select saved notes from the default Realm and delete them in bulk. The notes are
 * held as detached copies, newest lastUpdate first, so the selected flags can change outside a
 * transaction. Deleting looks each selected note up again by id inside a transaction, cancels its
 * alert and removes it. The results' change listener then rebuilds the list and resets the delete
 * button. The Realm opened in loadNotes stays open until onDestroy closes it and drops the
 * listener.
 */
package com.valletro.mwinner;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.NoteListEditAdapter;
import app.bubble.NewsArticle;
import app.popup.SpacingItemDecoration;
import androidx.core.content.ContextCompat;

import com.valletro.dzh.R;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import util.ListUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class NoteListEditActivity extends BaseActivity
{
	private View backView;
	private View doneView;
	private TextView statusText;
	private RecyclerView recyclerView;
	private TextView selectAllText;
	private TextView deleteText;
	private NoteListEditAdapter adapter;
	private List<NewsArticle> notes;
	private Realm realm;
	private RealmResults<NewsArticle> results;

	private void deleteSelectedNotes()
	{
		// All selected notes are deleted in one transaction on the screen's own instance. If it
		// throws, none of them are removed.
		realm.executeTransaction(realmInstance -> removeSelectedNotes(realmInstance));
	}

	private void loadNotes()
	{
		// Needs notes set first, which onCreate does just before calling this.
		if (notes == null)
		{
			return;
		}
		notes.clear();
		realm = Realm.getDefaultInstance();
		results = realm.where(NewsArticle.class).sort("lastUpdate", Sort.DESCENDING).findAll();
		// Copies are detached, so toggling selected on them never needs a write transaction.
		notes.addAll(realm.copyFromRealm(results));
		// Later changes, including this screen's own deletions, arrive through refreshNotes.
		results.addChangeListener(changedResults -> refreshNotes(changedResults));
	}

	private void removeSelectedNotes(final Realm realm)
	{
		Iterator<NewsArticle> iterator = notes.iterator();
		while (iterator.hasNext())
		{
			NewsArticle note = iterator.next();
			if (note.selected)
			{
				// The list holds copies, so each one's managed object is found again by id. The
				// alert is cancelled while that object is still valid, before it is deleted.
				NewsArticle oldNote = realm.where(NewsArticle.class).equalTo("id", note.getNewsId()).findFirst();
				if (oldNote != null)
				{
					AppUtils.cancelNoteAlert(this, oldNote);
					oldNote.deleteFromRealm();
				}
			}
		}
	}

	private void refreshNotes(RealmResults<NewsArticle> changedResults)
	{
		notes.clear();
		// Fresh copies bring every selected flag back to its default, which is why the delete
		// button resets to 0.
		notes.addAll(realm.copyFromRealm(changedResults));
		// The listener may fire before onCreate has built the adapter.
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
			updateStatus();
			updateDeleteButton(0);
		}
	}

	private void onSelectionChanged(int selectedSize)
	{
		updateDeleteButton(selectedSize);
		// On an empty list, 0 equals the size, so the label shows "deselect all".
		if (selectedSize == notes.size())
		{
			selectAllText.setText(R.string.note_deselect_all);
		}
		else
		{
			selectAllText.setText(R.string.note_select_all);
		}
	}

	private void onBackClick(View v)
	{
		finish();
	}

	private void onDoneClick(View v)
	{
		finish();
	}

	private void onSelectAllClick(View v)
	{
		// Acts as a toggle. If every note is selected all are cleared, otherwise all are selected.
		// An empty list counts as all selected and ends with the "select all" label.
		boolean allSelected = true;
		for (NewsArticle note : notes)
		{
			if (!note.selected)
			{
				allSelected = false;
				break;
			}
		}
		for (NewsArticle note : notes)
		{
			note.selected = !allSelected;
		}
		adapter.notifyDataSetChanged();
		updateDeleteButton(allSelected ? 0 : notes.size());
		selectAllText.setText(allSelected ? R.string.note_select_all : R.string.note_deselect_all);
	}

	private void onDeleteConfirmed(DialogInterface dialog, int which)
	{
		deleteSelectedNotes();
	}

	private void onDeleteClick(View v)
	{
		int selectedSize = 0;
		for (NewsArticle note : notes)
		{
			if (note.selected)
			{
				selectedSize++;
			}
		}
		// Counts the selection again rather than trusting the adapter's callback value.
		String msg = getString(R.string.note_list_edit_delete_confirmation_msg, Integer.valueOf(selectedSize));
		// Only the confirm button deletes. Cancel has no listener and just dismisses.
		Dialog dialog = AppUtils.createDialogWithNegative(this, msg, getString(R.string.confirm), (d, w) -> onDeleteConfirmed(d, w), getString(R.string.cancel), null);
		dialog.show();
	}

	private void updateDeleteButton(int selectedSize)
	{
		deleteText.setEnabled(selectedSize > 0);
		if (selectedSize > 0)
		{
			// For example, 3 selected gives the delete string followed by " (3)". Locale.US keeps
			// the digits ASCII.
			String label = String.format(Locale.US, "%s (%d)", getString(R.string.delete), Integer.valueOf(selectedSize));
			deleteText.setText(label);
		}
		else
		{
			deleteText.setText(R.string.delete);
		}
	}

	public static void launch(Activity activity)
	{
		// Marks the main screen active before leaving it for this editor.
		if (activity instanceof MainActivity)
		{
			((MainActivity) activity).setAppActive(true);
		}
		Intent intent = new Intent(activity, NoteListEditActivity.class);
		ContextCompat.startActivity(activity, intent, null);
	}

	private void updateStatus()
	{
		// The cap of 30 is used only in the status text. Nothing here enforces it.
		int max = 30;
		statusText.setText(getString(R.string.note_list_edit_status, Integer.valueOf(notes.size()), Integer.valueOf(max)));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AppUtils.applyThemeStyle(this, AppUtils.marketType);
		setContentView(R.layout.activity_note_list_edit);

		backView = findViewById(R.id.image_view_back);
		doneView = findViewById(R.id.text_view_done);
		statusText = (TextView) findViewById(R.id.text_view_status);
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		selectAllText = (TextView) findViewById(R.id.text_view_select_all);
		deleteText = (TextView) findViewById(R.id.text_view_delete);

		notes = ListUtils.newList();
		loadNotes();
		updateStatus();

		adapter = new NoteListEditAdapter(notes, selectedSize -> onSelectionChanged(selectedSize));

		backView.setOnClickListener(v -> onBackClick(v));
		doneView.setOnClickListener(v -> onDoneClick(v));
		selectAllText.setOnClickListener(v -> onSelectAllClick(v));
		deleteText.setOnClickListener(v -> onDeleteClick(v));

		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new SpacingItemDecoration(10, 10, 0, 10));
	}

	@Override
	protected void onDestroy()
	{
		if (results != null)
		{
			results.removeAllChangeListeners();
		}
		if (realm != null)
		{
			realm.close();
		}
		super.onDestroy();
	}
}
