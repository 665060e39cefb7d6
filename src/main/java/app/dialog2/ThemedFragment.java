/*
 * Base for these keypad, list and panel dialogs. onCreate picks the host activity's theme from the
 * TradingManager type, and onCreateView inflates whatever layout the subclass names through
 * getLayoutId. Subclasses call super.onCreate before their own setStyle, so the activity theme is
 * set first.
 */
package app.dialog2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.trade.TradeFragment;

import app.trading2.ThemeIds2;
import app.trading2.TradingManager;

public abstract class ThemedFragment extends TradeFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Apply the theme that matches the manager's current type
        if (TradingManager.isCitiRegistered()) {
            // Nothing is set when the manager is not registered or getActivity() returns null. Any type
            // other than 1, 2 or 3 gets defaultTheme.
            switch (TradingManager.getInstance().getType()) {
                case 1:
                    if (getActivity() != null) {
                        getActivity().setTheme(ThemeIds2.typeOneTheme);
                    }
                    break;
                case 2:
                    if (getActivity() != null) {
                        getActivity().setTheme(ThemeIds2.typeTwoTheme);
                    }
                    break;
                case 3:
                    if (getActivity() != null) {
                        getActivity().setTheme(ThemeIds2.typeThreeTheme);
                    }
                    break;
                default:
                    if (getActivity() != null) {
                        getActivity().setTheme(ThemeIds2.defaultTheme);
                    }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    /**
     * Layout resource inflated by onCreateView, called each time the view is created.
     */
    public abstract int getLayoutId();
}
