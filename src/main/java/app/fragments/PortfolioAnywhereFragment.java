/*
 * Shows a signed-in member's saved portfolios, a login prompt for guests, or an upgrade prompt
 * when the member's "Portfolio" extra is nonzero. For members who see the list, onResume empties
 * the list and sends a list request (type 0, main flag 200) through MainActivity. onResponse2
 * refills the shared portfolios list that backs the adapter. A row's delete button carries a
 * Bundle tag with "name" and "id"; confirming the dialog sends a delete request (type 1, flag
 * 216), and a reply body of 1 triggers a fresh list request. Event 26 toggles the adapter's delete
 * mode.
 */
package app.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.adapter.PortfolioAdapter;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;

import java.util.ArrayList;

public class PortfolioAnywhereFragment extends BaseDataFragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    /**
     * Null for a guest; set in onRestoreState and read by the visibility, menu and request code,
     * which call its getters without a null check only on paths where it was already checked.
     */
    private User user;

    private Button loginButton;
    private LinearLayout upgradePanel;
    private LinearLayout loginPanel;

    private ListView portfolioListView;

    private PortfolioAdapter portfolioAdapter;

    private ArrayList<PortfolioAnywhere> portfolios;

    private Button upgradeButton;

    /**
     * Whether rows show delete controls. It is reset to false whenever the view is created,
     * flipped by event 26 and pushed to the adapter in onBindViews.
     */
    private boolean editing;
    /**
     * Kept in a field so the dialog's OK callback, which runs after onClick has returned, can read
     * the id of the portfolio chosen for deletion.
     */
    private int portfolioId;

    /**
     * Needs a non-null user. Calling onRequestPrepared directly after sending is what reports the
     * page view, because that method acts only on flag 200 requests.
     */
    private void requestPortfolios() {
        Request request = getRequest(0);
        request.putExtra("member_id", user.getStringExtra("member_id"));
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.sendRequest(request, this);
        mainActivity.showProgressDialog();
        onRequestPrepared(request);
    }

    /**
     * The three branches are mutually exclusive, so exactly one panel is visible. A "Portfolio"
     * extra of 0, or none at all, shows the list; any other value shows the upgrade panel.
     */
    private void updateViewVisibility() {
        if (user == null) {
            loginPanel.setVisibility(View.VISIBLE);
            upgradePanel.setVisibility(View.GONE);
            portfolioListView.setVisibility(View.GONE);
        } else if (user.getIntExtra("Portfolio", 0) == 0) {
            loginPanel.setVisibility(View.GONE);
            upgradePanel.setVisibility(View.GONE);
            portfolioListView.setVisibility(View.VISIBLE);
        } else {
            loginPanel.setVisibility(View.GONE);
            upgradePanel.setVisibility(View.VISIBLE);
            portfolioListView.setVisibility(View.GONE);
        }
    }

    private void updateMenuVisibility() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (user == null) {
            mainActivity.forwardQuoteStatus(View.GONE);
        } else {
            mainActivity.forwardQuoteStatus(View.VISIBLE);
        }
    }

    /**
     * Type 0 adds the language, which defaults to 2 when the setting lacks it; type 1 only sets
     * flag 216. Any other type returns a request with just the action set.
     */
    @Override
    protected Request createRequest(int type) {
        Request request = new Request();
        request.setAction(logTag);
        switch (type) {
            case 0:
                request.addMainFlags(200);
                request.putExtra("language", ((MainActivity) getActivity()).getSetting().getIntExtra("language", 2));
                break;
            case 1:
                request.addMainFlags(216);
                break;
        }
        return request;
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_portfolio_anywhere, container, false);

        loginPanel = (LinearLayout) view.findViewById(R.id.linear_layout_login);
        loginButton = (Button) view.findViewById(R.id.button_login);

        upgradePanel = (LinearLayout) view.findViewById(R.id.linear_layout_upgrade);
        upgradeButton = (Button) view.findViewById(R.id.button_upgrade);

        portfolioListView = (ListView) view.findViewById(R.id.list_view_portfolio);
        // The footer becomes the row after the last portfolio, and onItemClick tells it apart by
        // position.
        View footer = inflater.inflate(R.layout.list_item_portfolio_anywhere_footer, null);
        portfolioListView.addFooterView(footer);
        return view;
    }

    @Override
    protected void onViewCreated(View view) {
        // The list and adapter are created once and survive view recreation. The adapter holds
        // this same list instance, which onResponse2 clears and refills in place.
        if (portfolios == null) {
            portfolios = new ArrayList<PortfolioAnywhere>();
            portfolioAdapter = new PortfolioAdapter(getActivity(), portfolios, this);
        }
        editing = false;
    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        // Re-read on every restore, so a login or logout in the activity is picked up here. A
        // guest (not signed in) has no member record: the login panel shows.
        user = ((MainActivity) getActivity()).isLoggedIn() ? ((MainActivity) getActivity()).getCurrentUser() : null;
    }

    @Override
    public void onReceiveEvent(int requestedCode) {
        MainActivity mainActivity = (MainActivity) getActivity();

        switch (requestedCode) {
            // Each event 26 flips the mode and relabels the activity's button: "done" while
            // editing, "edit" otherwise.
            case 26:
                editing = !editing;
                if (editing) {
                    mainActivity.forwardQuoteMode(R.string.portfolio_done);
                } else {
                    mainActivity.forwardQuoteMode(R.string.edit);
                }

                portfolioAdapter.setDeleteMode(editing);
                portfolioAdapter.notifyDataSetChanged();

                break;
            default:
                break;
        }
        // The base class still receives every event after this handling.
        super.onReceiveEvent(requestedCode);
    }

    @Override
    protected void onBindViews(View view) {
        portfolioListView.setAdapter(portfolioAdapter);
        portfolioListView.setOnItemClickListener(this);
        loginButton.setOnClickListener(this);
        upgradeButton.setOnClickListener(this);
        portfolioAdapter.setDeleteMode(editing);
        portfolioAdapter.notifyDataSetChanged();
        updateViewVisibility();
    }

    @Override
    public void onRequestPrepared(Request request) {
        // Only list requests are reported. The URL is the base URL for the access level and
        // language, followed by "portfolio"; here the language defaults to 0.
        switch (request.getMainFlags()) {
            case 200:
                MainActivity mainActivity = (MainActivity) getActivity();
                int lang = mainActivity.getSetting().getIntExtra("language", 0);
                String url = mainActivity.getBaseUrl(mainActivity.hasFullAccess(), lang);
                mainActivity.reportEvent(url + "portfolio");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only members shown the list refetch on each resume. Clearing first keeps stale rows from
        // showing while the request is in flight.
        if (user != null && user.getIntExtra("Portfolio", 0) == 0) {
            portfolios.clear();
            portfolioAdapter.notifyDataSetChanged();
            requestPortfolios();
        }
        updateMenuVisibility();
    }

    @Override
    public void onClick(View v) {
        MainActivity mainActivity = (MainActivity) getActivity();
        switch (v.getId()) {
            case R.id.button_login: // open the login page
                mainActivity.openPageInContainer(51, null, R.id.container_surface);
                break;
            case R.id.button_upgrade: // open the app's store page
                // If no activity handles ACTION_VIEW, startActivity throws
                // ActivityNotFoundException; the catch then starts a chooser for the same intent.
                Uri marketUri = Uri.parse("market://details?id=com.example.app");
                Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    startActivity(Intent.createChooser(intent, null));
                }
                break;
            case R.id.button_delete:
                // The tag must be a Bundle holding "name" (used as the dialog title) and "id";
                // otherwise the cast or the reads fail.
                final Bundle bundle = (Bundle) v.getTag();
                final String strName = bundle.getString("name");
                portfolioId = bundle.getInt("id");
                progressDialog = AppUtils.createAlertDialog(getActivity(), strName,
                        getString(R.string.portfolio_confirm_delete),
                        android.R.drawable.ic_dialog_alert,
                        getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The portfolioId field is read at the moment OK is tapped, not
                                // captured when the dialog opens.
                                Request request = getRequest(1);
                                request.putExtra("portfolio_id", portfolioId);
                                request.putExtra("member_id", user.getStringExtra("member_id"));
                                ((MainActivity) getActivity()).sendRequest(request,
                                        PortfolioAnywhereFragment.this);
                            }
                        }, getString(R.string.cancel), null);
                progressDialog.show();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // the footer row follows the last portfolio
        if (position == portfolios.size()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("is_clear_text", true);
            mainActivity.openPageWithArgs(43, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            mainActivity.openPageWithArgs(45, bundle);
        }
    }

    @Override
    public void onResponse2(Response response) {
        MainActivity mainActivity = (MainActivity) getActivity();
        Request request = response.getParcelableExtra("request");
        switch (request.getMainFlags()) {
            case 200:
                // Ends the progress dialog shown by requestPortfolios.
                mainActivity.dismissLoadingDialog();

                // The list is cleared before the status check. A failed reply, or one without a
                // status (read as 5), therefore leaves the list empty.
                portfolios.clear();
                if (response.getIntExtra("status", 5) == 0) {
                    ArrayList<PortfolioAnywhere> portfolioArrayList = response
                            .getParcelableArrayListExtra("body");
                    portfolios.addAll(portfolioArrayList);
                    portfolioAdapter.notifyDataSetChanged();
                    return;
                }
                portfolioAdapter.notifyDataSetChanged();
                break;
            case 216:
                if (response.getIntExtra("status", 5) == 0) {
                    // The trimmed body must parse as an int. Only 1 triggers a reload; other
                    // values leave the list as it is.
                    int state = Integer.parseInt(response.getStringExtra("body").trim());
                    if (state == 1) {
                        requestPortfolios();
                    }
                }
                break;
        }
    }
}
