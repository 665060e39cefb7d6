package app.trade;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import common.CommonUtils;
import app.trading2.TradingManager;

public class TradeFragment extends DialogFragment {
    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);

        // Reapplies the stored language only when isCitiRegistered() is true; otherwise the locale
        // is left as it was.
        if (TradingManager.isCitiRegistered())
            CommonUtils.setLanguage(H0(), TradingManager.getInstance().getLanguageIndex());
    }
}
