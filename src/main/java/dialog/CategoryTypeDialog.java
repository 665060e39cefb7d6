/*
 * Shows a single-choice list of category names in an AlertDialog. setCategories has to run before
 * the dialog is created, since onCreateDialog builds the rows from the copy it holds then. A tap
 * records the index, reports it to the listener if one is set, and dismisses.
 */
package dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import app.model.Author;

/**
 * Lets the user pick one of the video categories; the pick goes to the select listener and closes the
 * dialog.
 */
public class CategoryTypeDialog extends DialogFragment {

    public interface OnCategorySelectListener {
        void onCategorySelected(int position);
    }

    private final List<Author> categories = new ArrayList<>();
    private int selectedIndex = -1;
    private OnCategorySelectListener listener;

    public void setOnSelectListener(OnCategorySelectListener listener) {
        this.listener = listener;
    }

    /** selectedIndex -1 marks none. */
    public void setCategories(List<Author> categories, int selectedIndex) {
        // Copies into the dialog's own list, so later changes to the caller's list leave the shown
        // rows alone; a null list leaves it empty.
        this.categories.clear();
        if (categories != null) {
            this.categories.addAll(categories);
        }
        this.selectedIndex = selectedIndex;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<String> names = new ArrayList<>();
        for (Author category : categories) {
            // A null name shows as an empty row, so row positions still match the category
            // positions.
            names.add(category.name != null ? category.name : "");
        }
        ListView list = new ListView(requireContext());
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_single_choice, names));
        // An index out of range, including -1, leaves no row checked.
        if (selectedIndex >= 0 && selectedIndex < names.size()) {
            list.setItemChecked(selectedIndex, true);
        }
        list.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            if (listener != null) {
                listener.onCategorySelected(position);
            }
            // Allowing state loss means the dismiss does not throw when the tap comes after the
            // host has saved its state.
            dismissAllowingStateLoss();
        });
        return new AlertDialog.Builder(requireContext()).setView(list).create();
    }
}
