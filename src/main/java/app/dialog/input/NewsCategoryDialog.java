/*
 * Shows news source categories in a three-column grid and reports the tapped position to a
 * listener before closing. The title and list travel in the fragment arguments and are read in
 * initViews. The listener is kept only in a field. Tapping the root view or the close icon also
 * dismisses.
 */
package app.dialog.input;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.NewsSourceCategory;
import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import util.ListUtils;

import app.adapter.NewsSourceCategoryAdapter;

import java.util.ArrayList;

import app.fragments.BaseRequestFragment;

public class NewsCategoryDialog extends BaseRequestFragment {

    public static final String TAG = "k";

    private NewsSourceCategoryAdapter adapter;
    private ArrayList<NewsSourceCategory> categories;
    private NewsSourceCategoryAdapter.OnCategoryClickListener listener;

    private TextView titleView;
    private View closeView;
    private RecyclerView recyclerView;

    /**
     * The title and categories go into the arguments bundle, but the listener is set directly on
     * the instance. After the framework recreates the fragment, selections simply dismiss until
     * setListener is called again.
     */
    public static NewsCategoryDialog newInstance(String title, ArrayList<NewsSourceCategory> categories, NewsSourceCategoryAdapter.OnCategoryClickListener listener) {
        NewsCategoryDialog dialog = new NewsCategoryDialog();
        Bundle args = new Bundle();
        args.putString("main_title", title);
        args.putParcelableArrayList("data", categories);
        dialog.setArguments(args);
        dialog.setListener(listener);
        return dialog;
    }

    @Override
    protected Request createRequest(int id) {
        return null;
    }

    @Override
    protected View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.dialog_news_category, viewGroup, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        titleView = view.findViewById(R.id.text_view_title);
        closeView = view.findViewById(R.id.image_view_close);
        return view;
    }

    @Override
    protected void initViews(View view) {
        // With no arguments, the title keeps its layout text and the grid is empty.
        if (getArguments() != null) {
            titleView.setText(getArguments().getString("main_title", ""));
            categories = getArguments().getParcelableArrayList("data");
        } else {
            categories = ListUtils.newArrayList();
        }
        // Item clicks go through onCategorySelected, so the listener receives only the position
        // within categories.
        adapter = new NewsSourceCategoryAdapter(requireActivity(), categories, this::onCategorySelected);
    }

    @Override
    protected void bindListeners(View view) {
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setAdapter(adapter);
        // The 10dp spacing is converted to pixels with AppUtils before use.
        recyclerView.addItemDecoration(new SpacingItemDecoration(AppUtils.dpToPx(10f, requireActivity())));
        // Only taps on the root view itself arrive here. Grid items and the close icon handle
        // their own clicks.
        view.setOnClickListener(this::onRootClick);
        closeView.setOnClickListener(this::onCloseClick);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(2, R.style.DialogTheme);
    }

    public void setListener(NewsSourceCategoryAdapter.OnCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * If the listener is set, it is called before dismiss().
     */
    private void onCategorySelected(int position) {
        if (listener != null) {
            listener.onCategoryClick(position);
        }
        dismiss();
    }

    private void onRootClick(View view) {
        dismiss();
    }

    private void onCloseClick(View view) {
        dismiss();
    }

    // Adds vertical spacing above and below each grid item
    private static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.left = 0;
            outRect.right = 0;
            outRect.bottom = outRect.top = spacing;
        }
    }

}
