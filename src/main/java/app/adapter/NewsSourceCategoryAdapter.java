/*
 * Binds NewsSourceCategory entries to RecyclerView rows showing an icon, a name and optional star
 * and new badges, and reports taps back by adapter position through OnCategoryClickListener. The
 * list is kept by reference, so edits made by the caller appear once the adapter is notified.
 * Icons come from a URL through the Universal Image Loader singleton, or from a bundled drawable
 * id, or are cleared.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valletro.android.dm.model.NewsSourceCategory;
import com.valletro.dzh.R;

import java.lang.ref.WeakReference;
import java.util.List;

import com.nostra13.universalimageloader.core.ImageLoader;

public class NewsSourceCategoryAdapter extends RecyclerView.Adapter<NewsSourceCategoryAdapter.CategoryViewHolder> {

    private List<NewsSourceCategory> categories;
    private OnCategoryClickListener listener;
    private WeakReference<Context> contextRef;

    public NewsSourceCategoryAdapter(Context context , List<NewsSourceCategory> categories, OnCategoryClickListener listener) {
       this.contextRef = new WeakReference<>(context);
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_news_main_page_news_source_catg , parent , false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder , final int position) {
        String name = categories.get(position).getStringExtra("Name");
        String iconUrl = categories.get(position).getStringExtra("Icon_Url");
        // Each flag is true only when its extra equals "1" ignoring case; any other value, such as
        // "0" or "true", leaves the badge hidden.
        boolean isStar = categories.get(position).getStringExtra("bIsStar").equalsIgnoreCase("1");
        boolean isNews = categories.get(position).getStringExtra("bIsNews").equalsIgnoreCase("1");

        // load the icon from its URL, else fall back to a bundled drawable
        if (!TextUtils.isEmpty(iconUrl)) {
            // Loads asynchronously into the recycled ImageView.
            ImageLoader.getInstance().displayImage(iconUrl , holder.iconView);
        } else if (categories.get(position).hasExtra("drawable_id")) {
            // Any pending URL load for this view is cancelled first, otherwise a load started for
            // an earlier item could finish later and replace this drawable.
            ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
            holder.iconView.setImageResource(categories.get(position).getIntExtra("drawable_id" , 0));
        } else {
            ImageLoader.getInstance().cancelDisplayTask(holder.iconView);
            // Clearing the image stops a recycled row from showing the previous category's icon.
            holder.iconView.setImageDrawable(null);
        }

        // INVISIBLE keeps each badge's space in the layout whether or not it is shown.
        holder.starView.setVisibility(isStar ? View.VISIBLE : View.INVISIBLE);
        holder.newLabelView.setVisibility(isNews ? View.VISIBLE : View.INVISIBLE);

        holder.nameView.setText(name);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * An inner (non-static) class so the click handler can reach the adapter's listener field.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;
        ImageView newLabelView;
        ImageView starView;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.image_view_category_icon);
            nameView = itemView.findViewById(R.id.text_view_category_name);
            newLabelView = itemView.findViewById(R.id.image_view_new_label);
            starView = itemView.findViewById(R.id.image_view_star_label);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects the row's current place
                    // in the list; it can be RecyclerView.NO_POSITION (-1) while a removed item's
                    // view is still on screen.
                    listener.onCategoryClick(CategoryViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public interface OnCategoryClickListener {
        /**
         * index is the adapter position of the tapped row in the categories list.
         */
        void onCategoryClick(int index);
    }
}
