/*
 * Shows one of three IPO lists, chosen by the page id: 27 maps to the current-IPO job, 28 to
 * upcoming and 30 to listed. The order of calls is onPreCreateView, which resolves the job, then
 * onFindView, onInitView and onSetView, which build the view. After that, every onResume sends a
 * request through MainActivity, and onResponse refills the one list that the adapter wraps. Typed
 * text filters that adapter, and taps on row items either open other fragments or show a
 * calculator dialog. Only the listed page shows sort tabs; the chosen tab is kept in the Setting
 * and saved in onDestroy.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.mwinner.AppConstants;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.IPO;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.adapter.IpoAdapter;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.dialog.CalculatorDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class IPOFragment extends BaseFragment implements View.OnClickListener, Filter.FilterListener,
        View.OnKeyListener {

    /**
     * Tab values 1 to 3 are stored under "listed_ipos_tab" in the Setting, and 1 is used when
     * nothing has been stored yet.
     */
    public static final int TAB_BY_LIST_DAY = 1;

    public static final int TAB_BY_LIST_DATE_PCT_CHG = 2;

    public static final int TAB_BY_ACC_PCT_CHG = 3;

    /**
     * Set by the constructor or restored from the saved bundle; it picks the job in
     * onPreCreateView and the adapter type in onInitView.
     */
    private int mPageId;

    /**
     * Holds one of the JOB_ constants; it stays 0 if the page id is not 27, 28 or 30.
     */
    private int mJobId;

    private static final int JOB_CURRENT_IPO = 1;

    private static final int JOB_UPCOMING_IPO = 2;

    private static final int JOB_LISTED_IPO = 3;

    private int mCurrentTab;

    private Button mButtonByListDay;

    private Button mButtonByListDatePctChg;

    private Button mButtonByAccPctChg;

    private EditText mEditTextInput;

    private IpoAdapter mIpoAdapter;

    private ListView mListViewIpo;

    private LinearLayout mLayoutHeaderButton;

    private RelativeLayout mLayoutHeaderMethod;

    private TextView mTextViewMethod;

    private TextView mTextViewLastUpdate;

    private Setting mSetting;

    private CalculatorDialog mCalculatorDialog;

    /**
     * The same instance is handed to the adapter, so refills and sorts change it in place and then
     * call notifyDataSetChanged instead of replacing it.
     */
    private ArrayList<IPO> mIpoList;

    /**
     * With this constructor mPageId stays 0, so only a restored "page_id" can select a job.
     */
    public IPOFragment() {
        super();
    }

    public IPOFragment(int pageId) {
        super();
        mPageId = pageId;
    }

    /**
     * Turns a job into a request: current, upcoming and listed map to ids 120, 124 and 128. Any
     * other job leaves the request id unset, and the job is also recorded in mJobId.
     */
    @Override
    protected Request onCreateRequest(int jobId) {
        mJobId = jobId;

        Request request = new Request();
        request.setAction(TAG);

        // If the Setting has no "language" value, 2 is sent.
        request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));

        switch (jobId) {
        case JOB_CURRENT_IPO:
            request.setRequestId(120);
            break;
        case JOB_UPCOMING_IPO:
            request.setRequestId(124);
            break;
        case JOB_LISTED_IPO:
            request.setRequestId(128);
            break;
        }

        return request;
    }

    /**
     * A page id restored from the saved bundle takes precedence over the one given to the
     * constructor, so a recreated fragment keeps its page.
     */
    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        if (savedInstanceState != null) {
            mPageId = savedInstanceState.getInt("page_id", mPageId);
        }

        mSetting = ((MainActivity) getActivity()).getSetting();

        switch (mPageId) {
        case 27:
            mJobId = JOB_CURRENT_IPO;
            break;
        case 28:
            mJobId = JOB_UPCOMING_IPO;
            break;
        case 30:
            mJobId = JOB_LISTED_IPO;
            break;
        }

    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ipo, container, false);

        mButtonByListDay = (Button) view.findViewById(R.id.button_sort_by_list_day);
        mButtonByListDatePctChg = (Button) view.findViewById(R.id.button_sort_by_list_date_pct_chg);
        mButtonByAccPctChg = (Button) view.findViewById(R.id.button_sort_by_acc_pct_chg);
        mEditTextInput = (EditText) view.findViewById(R.id.edit_text_input);
        mLayoutHeaderButton = (LinearLayout) view.findViewById(R.id.linear_layout_header_button);
        mListViewIpo = (ListView) view.findViewById(R.id.list_view_ipo);
        mLayoutHeaderMethod = (RelativeLayout) view.findViewById(R.id.relative_layout_header_method);
        mTextViewMethod = (TextView) view.findViewById(R.id.text_view_method);
        mTextViewLastUpdate = (TextView) view.findViewById(R.id.text_view_last_update);

        return view;
    }

    /**
     * The list and adapter are created only when none exist yet, so a rebuilt view reuses the
     * loaded data. The tab is read here, before onSetView uses it.
     */
    @Override
    protected void onInitView(View view) {
        if (mIpoList == null) {
            mIpoList = new ArrayList<IPO>();
            mIpoAdapter = new IpoAdapter(getActivity(), mIpoList, this);
        }

        mListViewIpo.setAdapter(mIpoAdapter);
        mIpoAdapter.setType(mPageId);

        mCurrentTab = mSetting.getIntExtra("listed_ipos_tab", 1);
    }

    /**
     * Only the listed job shows the sort headers and wires the three buttons. The sort applied
     * here works on whatever the list already holds, which may still be empty.
     */
    @Override
    protected void onSetView(View view) {
        if (mJobId == JOB_LISTED_IPO) {
            mLayoutHeaderButton.setVisibility(View.VISIBLE);
            mLayoutHeaderMethod.setVisibility(View.VISIBLE);

            mButtonByListDay.setOnClickListener(this);
            mButtonByListDatePctChg.setOnClickListener(this);
            mButtonByAccPctChg.setOnClickListener(this);

            setSelectedTab();
            arrangeOrder();
        } else {
            mLayoutHeaderButton.setVisibility(View.GONE);
            mLayoutHeaderMethod.setVisibility(View.GONE);
        }

        mEditTextInput.addTextChangedListener(mTextWatcher);
        mEditTextInput.setOnKeyListener(this);
    }

    /**
     * Data is requested again on every resume, and the loading indicator runs until onResponse
     * stops it.
     */
    @Override
    public void onResume() {
        super.onResume();

        Request request = obtainRequest(mJobId);

        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.execute(request, this);
        mainActivity.startLoading();

        trackView(request);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses dismissAllowingStateLoss because onPause can run after the fragment's state has
        // already been saved.
        if (mCalculatorDialog != null) {
            mCalculatorDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * The loading indicator is stopped first, whatever the status. A missing status reads as 5,
     * which matches neither branch, so the list is left unchanged.
     */
    @Override
    public void onResponse(Response response) {
        MainActivity mainActivity = ((MainActivity) getActivity());
        mainActivity.stopLoading();

        if (response.getIntExtra("status", 5) == 6) {
            mDialog = Util.getDialog(getActivity(), getString(R.string.ipo_no_record_message), getString(R.string.ok),
                    null);
            mDialog.show();
        } else if (response.getIntExtra("status", 5) == 0) {
            // Clearing and then adding keeps the adapter bound to the same list object.
            mIpoList.clear();

            mIpoList.addAll(response.<IPO> getParcelableArrayListExtra("body"));
            mIpoAdapter.notifyDataSetChanged();

            // Only the listed page (id 30) reads the header for its data quality and last-update
            // time.
            if (mPageId == 30) {
                Header header = response.getParcelableExtra("header");

                // A quality of "R" shows the real-time text; any other value shows the
                // 15-minute-delay text.
                if (header.getStringExtra("quality").equals("R")) {
                    mTextViewMethod.setText(getResources().getString(R.string.real_time_request));
                } else {
                    mTextViewMethod.setText(getResources().getString(R.string.delay_15_mins));
                }

                // The long value is passed straight to Date, so a missing "last_update" (0)
                // formats as the epoch start.
                mTextViewLastUpdate.setText(AppConstants.DATE_FORMAT_NO_SECOND.format(new Date(header.getLongExtra(
                        "last_update", 0))));

                // New rows come in the order the response gives, so the current tab's sort is
                // applied again.
                arrangeOrder();
            }
        }
    }

    /**
     * Re-filters the adapter on every edit. The result goes to onFilterComplete, which ignores the
     * count.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            mIpoAdapter.getFilter().filter(s, IPOFragment.this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    @Override
    public void onFilterComplete(int count) {
    }

    /**
     * Row views carry their data in their tags: an Integer code, an Integer industry code, or a
     * Bundle for the calculator.
     */
    @Override
    public void onClick(View v) {
        Request request;
        Setting setting;
        MainActivity mainActivity;
        switch (v.getId()) {
        case R.id.text_view_code:
        case R.id.button_related_quote:
            // The tag is unboxed, so it must be a non-null Integer.
            int code = (Integer) v.getTag();

            mSetting.addLatestSearch(code);
            PreferenceStore.saveLatestSearch(getActivity(), mSetting);

            mainActivity = (MainActivity) getActivity();
            mainActivity.onChangeFragment(0);

            break;

        case R.id.button_sort_by_list_day:

            // Tapping the tab that is already selected does nothing, so it neither re-sorts nor
            // tracks a view again.
            if (mCurrentTab != TAB_BY_LIST_DAY) {
                mCurrentTab = TAB_BY_LIST_DAY;
                setSelectedTab();
                arrangeOrder();

                // This request only carries id 128 so that trackView picks the title from
                // mCurrentTab, which must already be updated; it is never executed.
                request = new Request();
                request.setRequestId(128);
                trackView(request);
            }

            break;

        case R.id.button_sort_by_list_date_pct_chg:

            if (mCurrentTab != TAB_BY_LIST_DATE_PCT_CHG) {
                mCurrentTab = TAB_BY_LIST_DATE_PCT_CHG;
                setSelectedTab();
                arrangeOrder();

                request = new Request();
                request.setRequestId(128);
                trackView(request);
            }

            break;

        case R.id.button_sort_by_acc_pct_chg:

            if (mCurrentTab != TAB_BY_ACC_PCT_CHG) {
                mCurrentTab = TAB_BY_ACC_PCT_CHG;
                setSelectedTab();
                arrangeOrder();

                request = new Request();
                request.setRequestId(128);
                trackView(request);
            }

            break;

        case R.id.text_view_industry:
        case R.id.text_view_industry_2:
            int industryCode = (Integer) v.getTag();
            setting = mSetting;
            // Only the first element of the stored array is overwritten with the tapped industry
            // code, so the array must exist and have at least one slot.
            int[] industryTypeList = setting.getIntArrayExtra("industry_constituent_type_position");
            industryTypeList[0] = industryCode;
            setting.putExtra("industry_constituent_type_position", industryTypeList);

            PreferenceStore.saveMarketCategoryPositions(getActivity(), setting);

            mainActivity = (MainActivity) getActivity();
            mainActivity.onChangeFragment(11);
            break;

        case R.id.button_calculator:
            showCalculatorDialog((Bundle) v.getTag());
            break;
        }
    }

    /**
     * Marks exactly one of the three buttons as selected; a tab value outside 1 to 3 leaves every
     * button as it was.
     */
    private void setSelectedTab() {
        switch (mCurrentTab) {
        case TAB_BY_LIST_DAY:
            mButtonByListDay.setSelected(true);
            mButtonByListDatePctChg.setSelected(false);
            mButtonByAccPctChg.setSelected(false);
            break;

        case TAB_BY_LIST_DATE_PCT_CHG:
            mButtonByListDay.setSelected(false);
            mButtonByListDatePctChg.setSelected(true);
            mButtonByAccPctChg.setSelected(false);
            break;

        case TAB_BY_ACC_PCT_CHG:
            mButtonByListDay.setSelected(false);
            mButtonByListDatePctChg.setSelected(false);
            mButtonByAccPctChg.setSelected(true);
            break;
        }
    }

    /**
     * Sorts the shared list in place with a new comparator for the current tab; a tab value
     * outside 1 to 3 keeps the current order.
     */
    private void arrangeOrder() {
        switch (mCurrentTab) {
        case TAB_BY_LIST_DAY:
            ComparatorByListDay compByListDay = new ComparatorByListDay();
            Collections.sort(mIpoList, compByListDay);
            mIpoAdapter.notifyDataSetChanged();
            break;

        case TAB_BY_LIST_DATE_PCT_CHG:
            ComparatorByListDatePctChg compByListDatePctChg = new ComparatorByListDatePctChg();
            Collections.sort(mIpoList, compByListDatePctChg);
            mIpoAdapter.notifyDataSetChanged();
            break;

        case TAB_BY_ACC_PCT_CHG:
            ComparatorByAccPctChg compByAccPctChg = new ComparatorByAccPctChg();
            Collections.sort(mIpoList, compByAccPctChg);
            mIpoAdapter.notifyDataSetChanged();
            break;
        }
    }

    /**
     * Saves the page id so that onPreCreateView can restore it when the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page_id", mPageId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The tab is saved on every page, not just the listed one; on other pages it is simply the
        // value read in onInitView.
        if (mSetting != null) {
            mSetting.putExtra("listed_ipos_tab", mCurrentTab);
            PreferenceStore.saveListedIpoTab(getActivity(), mSetting);

        }

        if (getActivity() != null && mEditTextInput != null) {
            Util.hideSoftInput(getActivity(), mEditTextInput);
        }
    }

    /**
     * Only the release of Enter in the input box is consumed, and it hides the keyboard. Every
     * other key returns false, so the EditText handles it as usual.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean isHandled = true;

        switch (v.getId()) {
        case R.id.edit_text_input:
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    Util.hideSoftInput(getActivity(), mEditTextInput);
                    return isHandled;
                }
            }
            break;
        }

        isHandled = false;

        return isHandled;
    }

    /**
     * Orders by "listed_date", newest first; for example, 200 against 100 gives -1, so the 200
     * entry comes first. A missing date reads as 0 and sorts last, and any exception counts as
     * equal.
     */
    class ComparatorByListDay implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {

            int result = 0;

            IPO ipo1 = (IPO) o1;
            IPO ipo2 = (IPO) o2;

            try {
                long value1 = ipo1.getLongExtra("listed_date", 0);
                long value2 = ipo2.getLongExtra("listed_date", 0);

                if (value1 > value2) {
                    // The listed date of value1 is later, should put the top of
                    // listing page
                    result = -1;
                } else if (value1 < value2) {
                    result = 1;
                }
            } catch (Exception e) {
            }

            return result;
        }
    }

    /**
     * Orders by "per_change_in_listed_date", largest first; for example, 5.0 against 2.0 gives -1,
     * while 2.0 against 5.0 keeps the default of 1.
     */
    class ComparatorByListDatePctChg implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            // A NaN first value keeps this default of 1 against a number, and a smaller first value
            // also leaves it at 1. Two NaN values are equal. The effect is a descending order with
            // NaN entries placed after all numbers.
            int result = 1;

            IPO ipo1 = (IPO) o1;
            IPO ipo2 = (IPO) o2;

            try {
                float value1 = ipo1.getFloatExtra("per_change_in_listed_date", 0f);
                float value2 = ipo2.getFloatExtra("per_change_in_listed_date", 0f);

                if (Float.isNaN(value1) == false) {
                    if (Float.isNaN(value2) == true) {
                        result = -1;
                    } else if (value1 > value2) {
                        result = -1;
                    } else if (value1 < value2) {

                    } else {
                        result = 0;
                    }
                } else if (Float.isNaN(value2) == true) {
                    result = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }
    }

    /**
     * Uses the same NaN-last, descending scheme as the listed-date comparator, applied to
     * "acc_per_change"; a missing value reads as 0.
     */
    class ComparatorByAccPctChg implements Comparator<Object> {

        @Override
        public int compare(Object o1, Object o2) {
            // Left at 1 when the first value is smaller, or when it is NaN and the second is a
            // number, so such entries move later.
            int result = 1;

            IPO ipo1 = (IPO) o1;
            IPO ipo2 = (IPO) o2;

            try {
                float value1 = ipo1.getFloatExtra("acc_per_change", 0f);
                float value2 = ipo2.getFloatExtra("acc_per_change", 0f);

                if (Float.isNaN(value1) == false) {
                    if (Float.isNaN(value2) == true) {
                        result = -1;
                    } else if (value1 > value2) {
                        result = -1;
                    } else if (value1 < value2) {

                    } else {
                        result = 0;
                    }
                } else if (Float.isNaN(value2) == true) {
                    result = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result = 0;
            }

            return result;
        }
    }

    /**
     * One dialog instance is reused. The isAdded check stops a second show while it is already
     * attached, and new data is set only when it is about to be shown.
     */
    public void showCalculatorDialog(Bundle data) {

        if (mCalculatorDialog == null) {
            mCalculatorDialog = new CalculatorDialog();
        }

        if (!mCalculatorDialog.isAdded()) {
            mCalculatorDialog.setData(data);
            mCalculatorDialog.show(getActivity().getSupportFragmentManager(), mCalculatorDialog.getClass()
                    .getSimpleName());
        }
    }

    /**
     * Builds the tracked screen name from the request id: 120 and 124 have fixed titles, 128 takes
     * its title from the current tab, and any other id is not tracked at all.
     */
    @Override
    public void trackView(Request request) {
        String title = "";
        switch (request.getRequestId()) {
        case 120:
            title = "currentipo";
            break;
        case 124:
            title = "upcomingipo";
            break;
        case 128:
            // A tab value outside 1 to 3 leaves the title empty, so only the prefix is tracked.
            switch (mCurrentTab) {
            case TAB_BY_LIST_DAY:
                title = "listedipo_date";
                break;
            case TAB_BY_LIST_DATE_PCT_CHG:
                title = "listedipo_perform";
                break;
            case TAB_BY_ACC_PCT_CHG:
                title = "listedipo_accperform";
                break;
            }
            break;
        default:
            return;
        }

        MainActivity mainActivity = (MainActivity) getActivity();
        int language = mainActivity.getSetting().getIntExtra("language", 0);
        // The prefix comes from the paid-user state and the language setting (default 0 here), and
        // the title is appended to it.
        String posFix = mainActivity.getTrackViewPrefix(mainActivity.isPaidUser(), language, false, true, true)
                + title;
        mainActivity.trackView(posFix);
    }
}
