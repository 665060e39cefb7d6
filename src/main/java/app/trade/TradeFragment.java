/*
 * Dialog fragment whose onCreate applies TradingManager's language index through
 * AppUtils.setLanguage, and only when Citi is registered with TradingManager.
 */
package app.trade;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import app.util3.AppUtils;
import app.trading2.TradingManager;

public class TradeFragment extends DialogFragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (TradingManager.isCitiRegistered())
            AppUtils.setLanguage(getActivity(), TradingManager.getInstance().getLanguageIndex());
    }
}
