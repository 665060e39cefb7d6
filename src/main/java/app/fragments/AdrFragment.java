/*
 * Loads a list of Adr entries each time the fragment resumes, using a request with main flag 20,
 * and fills a bounce list plus header and footer text from the reply. onResume sends the request,
 * shows a progress dialog and reports an "adr" event URL; onResponse2 closes the dialog, replaces
 * the list contents and writes the data quality, two update times and the USD/HKD rate. Taps on
 * code cells come from the adapter back to onClick, which opens a quote page or another page.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.adapter.AdrAdapter;
import app.common.LogonConfig;

import com.valletro.android.dm.model.Adr;
import com.valletro.android.dm.model.Header;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.view.BounceListView;
import com.valletro.util.TokenizerFactory;

import java.util.ArrayList;
import java.util.Date;

public class AdrFragment extends BaseDataFragment implements View.OnClickListener {

    /**
     * Created once and kept while the view is rebuilt; the adapter holds this same list, so
     * clearing and refilling it is how new data appears.
     */
    private ArrayList<Adr> adrs;
    private AdrAdapter adrAdapter;

    private TextView methodText;
    private TextView lastUpdateText;
    private TextView adrLastUpdateText;
    private TextView exchangeRateText;
    private BounceListView listView;
    private Setting setting;

    @Override
    protected Request createRequest(int index) {
        Request request = new Request();
        request.setAction(logTag);
        // Only index 0 gets main flag 20 and a language, default 2; any other index yields a
        // request with just the action set.
        switch (index) {
        case 0:
            request.addMainFlags(20);
            request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
            break;
        default:
            break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_adr, container, false);

        listView = (BounceListView) view.findViewById(R.id.bounce_list_view);

        methodText = (TextView) view.findViewById(R.id.text_view_h_method);
        lastUpdateText = (TextView) view.findViewById(R.id.text_view_h_last_update);
        adrLastUpdateText = (TextView) view.findViewById(R.id.text_view_adr_last_update);

        // Inflated without a parent and added as a non-selectable footer, so the exchange-rate row
        // scrolls with the list but takes no item selection.
        View footer = inflater.inflate(R.layout.list_item_adr_footer, null);
        exchangeRateText = (TextView) footer.findViewById(R.id.text_view_exchange_rate);

        this.listView.addFooterView(footer, null, false);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        if (adrs == null) {
            adrs = new ArrayList<Adr>();
            // The adapter gets this fragment as its click listener, which is how code taps reach
            // onClick.
            adrAdapter = new AdrAdapter(getActivity(), adrs, this);
        }
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        MainActivity activity = (MainActivity) getActivity();
        setting = activity.getSetting();
    }

    @Override
    protected void onBindViews(View view) {
        this.listView.setAdapter(this.adrAdapter);
        this.listView.setOnRefreshListener(this);
    }

    @Override
    public void onRequestPrepared(Request request) {
        MainActivity activity = (MainActivity) getActivity();
        int lang = activity.getSetting().getIntExtra("language", 0);
        // The reported address is the base URL for the access level and language with "adr"
        // appended.
        activity.reportEvent(activity.getBaseUrl(activity.hasFullAccess(), lang) + "adr");
    }

    @Override
    public void onResume() {
        super.onResume();
        Request request = getDefaultRequest();

        MainActivity activity = (MainActivity) getActivity();
        activity.sendRequest(request, this);
        activity.showProgressDialog();

        onRequestPrepared(request);
    }

    @Override
    public void onClick(View v) {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId()) {
        case R.id.text_view_adr_code:
            // The tag holds the code as a string, e.g. "ABC.XY" becomes "ABC" before the quote
            // page opens.
            String code = (String) v.getTag();
            // Keep only the part before the first dot
            if (code.contains(".")) {
                code = TokenizerFactory.createAuto(code, ".").nextToken();
            }

            activity.initQuotePageWithCode(code);
            break;
        case R.id.text_view_h_code:
            // Here the tag is an Integer page number passed straight to showPage.
            activity.showPage((Integer) v.getTag());
        default:
            break;
        }
    }

    @Override
    public void onResponse2(Response response) {
        MainActivity activity = (MainActivity) getActivity();
        // The dialog is closed before the status check, so a failed reply still removes it but
        // keeps the old rows and any running refresh.
        activity.dismissLoadingDialog();

        int status = response.getIntExtra("status", 5);
        if (status != 0) {
            return;
        }

        ArrayList<Adr> adrList = response.getParcelableArrayListExtra("body");

        adrs.clear();
        adrs.addAll(adrList);
        adrAdapter.notifyDataSetChanged();

        Header header = (Header) response.getParcelableExtra("header");
        // Quality "R" selects the realtime label; any other value shows the delayed one.
        if (header.getStringExtra("quality").equals("R")) {
            methodText.setText(getActivity().getResources().getString(R.string.adr_h_method_realtime));
        }
        else {
            methodText.setText(getActivity().getResources().getString(R.string.adr_h_method_delay));
        }
        // A missing update time falls back to 0, which formats as the epoch.
        lastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update", 0L))));

        adrLastUpdateText.setText(LogonConfig.dateTimeFormat.format(new Date(header.getLongExtra("last_update_extra", 0L))));
        String exchangeText = String.format(getString(R.string.adr_usd_hkd_exchange_rate, header.getFloatExtra("exchange_rate", 0f)));
        exchangeRateText.setText(exchangeText);

        if (this.listView.isRefreshing()) {
            this.listView.setRefreshing(false);
        }
    }
}
