// Stand-in for UltimateRecyclerView (com.marshalchen.ultimaterecyclerview:library), whose AAR needs support-library
// artifacts that are not served: the view holder of its adapters.
package com.marshalchen.ultimaterecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class UltimateRecyclerviewViewHolder<T> extends RecyclerView.ViewHolder {
    public UltimateRecyclerviewViewHolder(View itemView) {
        super(itemView);
    }
}
