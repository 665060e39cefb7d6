package swipe;

import android.view.View;

import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;

/** The view holder of a SwipeableAdapter's rows (items, header and footer alike). */
public class GenericViewHolder extends UltimateRecyclerviewViewHolder<Object> {
    public GenericViewHolder(View itemView) {
        super(itemView);
    }
}
