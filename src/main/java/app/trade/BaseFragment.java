package app.trade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import common.CommonUtils;
import app.trading2.TradingManager;

public class BaseFragment extends Fragment {

    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void O1(Bundle savedInstanceState) {
        super.O1(savedInstanceState);

        // Unlike TradeFragment, applies the stored language every time, with no registration
        // check.
        CommonUtils.setLanguage(H0(), TradingManager.getInstance().getLanguageIndex());
    }
}
