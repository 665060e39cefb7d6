/*
 * Hosts one child page at a time in its body container and swaps it when MainActivity passes on
 * tab events 1001 to 1004. onRestoreState reads language, theme, gender and the isTablet flag from
 * MainActivity's Setting, and onViewCreated takes the banner data. loadPage copies these into
 * whichever child fragment it builds. onBindViews opens page 1001 first, and refreshPage can later
 * push the banner data into that page again.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.jalmeno.fragment.BaseFragment;
import app.jalmeno.fragment.CategoryFragment;
import app.jalmeno.fragment.HotTopFragment;
import app.jalmeno.fragment.NewReleaseFragment;
import app.jalmeno.fragment.PlaylistFragment;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.model.VideoInfo2;

public class AaTvFragment extends BaseDataFragment {

    /**
     * Filled from MainActivity.hasFullAccess(), not from the screen, and passed to every child
     * page.
     */
    private boolean isTablet = false;
    private View bodyContainer;
    private int language;
    private int theme;
    private int userGender;
    /**
     * Set only through setStockCode and read only when page 1002 is built; null until then.
     */
    private String stockCode;
    private Setting setting;
    private VideoInfo2 dataSource;
    /**
     * True only for the first loadPage call, from onBindViews, so page 1001 can tell its first
     * showing from later tab switches.
     */
    private boolean firstLoad = true;

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_aatv, container, false);
        bodyContainer = view.findViewById(R.id.container_body);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // The activity from getActivity() is cast to MainActivity, so this fragment only works inside that
        // activity.
        dataSource = ((MainActivity) getActivity()).getBannerView();
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        setting = activity.getSetting();

        language = setting.getIntExtra("language", 2);
        theme = setting.getIntExtra("theme", 0);
        userGender = setting.getIntExtra("user_gender", 0);
        isTablet = activity.hasFullAccess();
        // The keyboard leaves the layout alone while this fragment is shown; onPause puts pan mode
        // back.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
    }

    @Override
    protected void onBindViews(View view) {
        // Copies fields set in onRestoreState and onViewCreated into the new page, so both must
        // have run before this.
        loadPage(1001);
        firstLoad = false;
    }

    public void loadPage(int pageId) {
        BaseFragment fragment = null;
        String url = "wdata.quotes.example";
        String mwinnerVersion = "6.58.1";
        // Every page gets the same url, version and display settings; page 1001 also gets the
        // banner data and firstLoad, and page 1002 gets the stock code.
        switch (pageId) {
            case 1001:
                fragment = NewReleaseFragment.newInstanceWithArgs(url, mwinnerVersion, dataSource, language, theme,
                        userGender, isTablet, firstLoad);
                break;
            case 1002:
                fragment = CategoryFragment.newInstance(url, mwinnerVersion, stockCode, language, theme, userGender,
                        isTablet);
                break;
            case 1003:
                fragment = HotTopFragment.newInstanceWithParams(url, mwinnerVersion, language, theme, userGender,
                        isTablet);
                break;
            case 1004:
                fragment = PlaylistFragment.newInstance(url, mwinnerVersion, language, theme, userGender, isTablet);
                break;
            default:
                break;
        }

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.container_body, fragment, fragment.getClass().getCanonicalName());
        // commitAllowingStateLoss lets a tab switch go through after the activity has saved its
        // state, and executePendingTransactions runs it at once so refreshPage's lookup sees the
        // new page.
        ft.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
    }

    /** The title bar's tabs (events 1001 to 1004, handed on by MainActivity) open their page. */
    @Override
    public void onReceiveEvent(int event) {
        if (event >= 1001 && event <= 1004) {
            loadPage(event);
        } else {
            super.onReceiveEvent(event);
        }
    }

    public void refreshPage() {
        // Acts only while the body holds the new-release page; on other tabs nothing happens.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof NewReleaseFragment) {
            ((NewReleaseFragment) fragment).setPinnedItem(dataSource);
        }
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    @Override
    protected Request createRequest(int index) {
        // This fragment sends no data request of its own; its child pages fetch their content.
        return null;
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }
}
