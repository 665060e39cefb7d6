/*
 * Binds one row of the trade transaction list over a linear layout root, exposing the
 * executed-price, executed-quantity and time text views as fields. inflate builds the row and
 * forwards it to bind. bind looks up the three children in order, throws naming the first one
 * missing, and otherwise constructs the binding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valletro.dzh.R;

/**
 * View binding for a trade transaction list item: executed price, executed quantity and time.
 */
public final class TradeTransactionItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootLayout;

    /**
     * The view found under this ID is assigned to an AppCompatTextView variable in bind, so the
     * layout must declare it as one.
     */
    @NonNull
    public final AppCompatTextView exePriceText;

    @NonNull
    public final AppCompatTextView exeQtyText;

    @NonNull
    public final TextView timeText;

    private TradeTransactionItemBinding(
            @NonNull LinearLayout root,
            @NonNull AppCompatTextView exePriceText,
            @NonNull AppCompatTextView exeQtyText,
            @NonNull TextView timeText
    ) {
        this.rootLayout = root;
        this.exePriceText = exePriceText;
        this.exeQtyText = exeQtyText;
        this.timeText = timeText;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static TradeTransactionItemBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        // The layout is inflated with attachToRoot false whatever the argument says, then added to
        // parent only when requested. parent must therefore be non-null when the flag is true.
        View root = inflater.inflate(R.layout.list_item_trade_tanscation, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TradeTransactionItemBinding bind(@NonNull View rootView) {
        int id;
        // Each lookup sets id before searching, so after a break the exception reports exactly the
        // view that was absent, and the later lookups are skipped.
        missingId:
        {
            id = R.id.text_view_exe_price;
            AppCompatTextView exePriceText = ViewBindings.findChildViewById(rootView, id);
            if (exePriceText == null) {
                break missingId;
            }

            id = R.id.text_view_exe_qty;
            AppCompatTextView exeQtyText = ViewBindings.findChildViewById(rootView, id);
            if (exeQtyText == null) {
                break missingId;
            }

            id = R.id.text_view_time;
            TextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // This cast means the layout's top-level element must be a LinearLayout; any other
            // root type throws ClassCastException.
            LinearLayout root = (LinearLayout) rootView;
            return new TradeTransactionItemBinding(root, exePriceText, exeQtyText, timeText);
        }
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
