/*
 * Base fragment whose onCreate passes its activity and TradingManager's language index to
 * AppUtils.setLanguage; isLoginRequired returns false unless a subclass overrides it.
 */
package app.trade;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.util3.AppUtils;
import app.trading2.TradingManager;

public class BaseFragment extends Fragment {

    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.setLanguage(getActivity(), TradingManager.getInstance().getLanguageIndex());
    }
}
