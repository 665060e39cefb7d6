package trading;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.util.StockCodes;

/**
 * The floating trade button over a quote list (R.id.layout_trade_button in the screen's layout).
 * create finds it in the root view and hands its clicks to the listener; show and hide toggle it
 * (show does nothing when the screen does not offer trading); setMarket picks the market whose
 * default broker the button trades with, and update/refresh mark the button activated when that
 * market has a default broker; reset puts a slid button back in place.
 */
public class BottomBar {
    private final boolean showTrade;
    private final View container;
    private final View button;
    private StockCodes.Market market = StockCodes.Market.HK;

    private BottomBar(boolean showTrade, View container, View button) {
        this.showTrade = showTrade;
        this.container = container;
        this.button = button;
    }

    public static BottomBar create(boolean showTrade, View root, View.OnClickListener listener) {
        View container = root == null ? null : root.findViewById(R.id.layout_trade_button);
        View button = container;
        if (container instanceof ViewGroup && ((ViewGroup) container).getChildCount() > 0) {
            button = ((ViewGroup) container).getChildAt(0);
        }
        if (button != null) {
            button.setOnClickListener(listener);
        }
        BottomBar bar = new BottomBar(showTrade, container, button);
        bar.hide();
        bar.update();
        return bar;
    }

    public void show() {
        if (container != null && showTrade) {
            container.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return container != null && container.getVisibility() == View.VISIBLE;
    }

    public View getButton() {
        return button;
    }

    public View getContainer() {
        return container;
    }

    public void setMarket(StockCodes.Market market) {
        this.market = market;
        update();
    }

    /** Marks the button activated when the current market has a default broker. */
    public void update() {
        if (button == null) {
            return;
        }
        button.setActivated(AppUtils.getDefaultBroker(button.getContext(), market) != null);
    }

    public void refresh() {
        update();
    }

    public void reset() {
        if (container != null) {
            container.animate().cancel();
            container.setTranslationX(0);
        }
    }

    /** Tablets show the button centred at the bottom, phones at the bottom right. */
    public void alignForTablet() {
        align(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    public void alignForPhone() {
        align(Gravity.BOTTOM | Gravity.END);
    }

    private void align(int gravity) {
        if (container != null && container.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) container.getLayoutParams();
            params.gravity = gravity;
            container.setLayoutParams(params);
        }
    }
}
