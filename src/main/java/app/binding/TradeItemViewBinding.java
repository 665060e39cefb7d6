/*
 * Binds a frame layout whose only required child is the record list, and exposes that RecyclerView
 * as a field. inflate creates the view tree and passes it to bind, which checks for the list and
 * throws if it is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valletro.dzh.R;

/**
 * View binding for a layout holding the transaction record list.
 */
public final class TradeItemViewBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final RecyclerView txnRecyclerView;

    private TradeItemViewBinding(
            @NonNull FrameLayout root,
            @NonNull RecyclerView txnRecyclerView
    ) {
        this.rootLayout = root;
        this.txnRecyclerView = txnRecyclerView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TradeItemViewBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // The layout is inflated detached and then added by hand, so parent must be non-null when
        // attachToRoot is true.
        View root = inflater.inflate(R.layout.trade_item_view_2, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TradeItemViewBinding bind(@NonNull View rootView) {
        int id;
        // If the lookup fails, control leaves the block with id still set, and the error below
        // names that ID.
        missingId:
        {
            id = R.id.recycler_view_txn_record;
            RecyclerView txnRecyclerView = ViewBindings.findChildViewById(rootView, id);
            if (txnRecyclerView == null) {
                break missingId;
            }

            // rootView must itself be a FrameLayout, or this cast throws ClassCastException.
            FrameLayout root = (FrameLayout) rootView;
            return new TradeItemViewBinding(root, txnRecyclerView);
        }
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
