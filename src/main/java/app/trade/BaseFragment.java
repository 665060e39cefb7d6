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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Unlike TradeFragment, applies the stored language every time, with no registration
        // check.
        CommonUtils.setLanguage(getActivity(), TradingManager.getInstance().getLanguageIndex());
    }
}
