/*
 * Edits one portfolio: its name in a list header text field, and its holdings in the rows below.
 * The portfolio id, name, page number and holdings come from the fragment arguments, or from the
 * bundle onDestroy saved in the setting. onRestoreState fills those, so it must run before
 * onViewCreated for them to be used. Tapping a row opens a menu: the first item opens the stock
 * edit page, and the second confirms and sends a delete request whose success reloads the
 * holdings. Event 26 URL-encodes the typed name and sends a rename, and a successful rename acts
 * like pressing back.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valletro.android.dm.model.PortfolioAnywhere;
import com.valletro.android.dm.model.PortfolioAnywhereDetails;
import com.valletro.android.dm.model.Request;
import com.valletro.android.dm.model.Response;
import com.valletro.android.dm.model.User;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.adapter.PortfolioDetailsAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class PortfolioEditFragment extends BaseDataFragment
        implements AdapterView.OnItemClickListener, View.OnClickListener,
        DialogInterface.OnClickListener
{
    //== instance variable(s) ==========================================================================================

    private ArrayList<PortfolioAnywhereDetails> portfolioDetails;
    /**
     * The adapter shares the portfolioDetails list, so filling that same list in place and
     * notifying the adapter updates the rows.
     */
    private PortfolioDetailsAdapter detailsAdapter;
    /**
     * This indexes portfolioDetails directly, so it is the list position minus the one header row.
     */
    private int selectedPosition;
    private int portfolioId;
    private String portfolioName;
    private int pageNo;
    private Setting setting;
    private Bundle arguments;
    private ListView listView;
    private EditText headerEditText;
    private LinearLayout addPortfolioLayout;
    private AlertDialog actionDialog;
    private PortfolioAnywhereDetails selectedDetails;
    private User user;
    /**
     * Sent as the "quality" field of the details request. loadDetails sets it to 0 or 2.
     */
    private int quality;

    //== base methods ==================================================================================================

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_portfolio_anywhere_edit_portfolio, container, false);
        listView = (ListView) v.findViewById(R.id.list_view_edit_portfolio);
        addPortfolioLayout = (LinearLayout) v.findViewById(R.id.linear_layout_add_portfolio);

        View headerView = inflater.inflate(R.layout.list_item_portfolio_edit_header, null);
        headerEditText = (EditText) headerView.findViewById(R.id.edit_text_input);
        // The header row takes list position 0, which shifts every holding down by one in
        // onItemClick.
        listView.addHeaderView(headerView);
        return v;
    }

    @Override
    protected void onViewCreated(View v)
    {
        selectedPosition = 0;

        // Without arguments, the screen edits portfolio id 0 with an empty name and no holdings.
        if (arguments != null)
        {
            portfolioDetails = arguments.getParcelableArrayList("list");
            portfolioId = arguments.getInt("id");
            portfolioName = arguments.getString("name");
            pageNo = arguments.getInt("page_no");
        }
        else
        {
            portfolioDetails = new ArrayList<PortfolioAnywhereDetails>();
            portfolioId = 0;
            portfolioName = "";
            pageNo = 0;
        }

        detailsAdapter = new PortfolioDetailsAdapter(getActivity(), portfolioDetails, R.layout.list_item_portfolio_edit);

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState)
    {
        super.onRestoreState(savedInstanceState);
        setting = ((MainActivity) getActivity()).getSetting();
        // Falls back to the bundle stored by onDestroy, so a screen reopened without arguments still
        // knows which portfolio it edits.
        arguments = getArguments();
        if (arguments == null)
        {
            arguments = setting.getBundleExtra("pa_edit_portfolio");
        }

        user = ((MainActivity)getActivity()).getCurrentUser();
    }

    @Override
    public void onReceiveEvent(int eventId)
    {
        if (eventId == 26)
        {
            try
            {
                // For example, "My Stocks" becomes "My+Stocks". The fallback sends the trimmed
                // text unencoded.
                portfolioName = URLEncoder.encode(headerEditText.getText().toString().trim(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                portfolioName = headerEditText.getText().toString().trim();
            }
            renamePortfolio();
        }
        // The base class gets every event, including 26.
        super.onReceiveEvent(eventId);
    }

    @Override
    protected void onBindViews(View v)
    {
        listView.setAdapter(detailsAdapter);
        listView.setOnItemClickListener(this);
        addPortfolioLayout.setOnClickListener(this);
        // The name shown here is the one from the arguments, before any encoding.
        headerEditText.setText(portfolioName);
    }

    @Override
    protected Request createRequest(int type)
    {
        Request req = new Request();
        // Every request type except the default adds the member id from the user set in
        // onRestoreState. Type 3 also adds the language, defaulting to 2, and a page size of 20.
        req.setAction(logTag);
        switch (type)
        {
            case 1:
                //Rename portfolio.
                req.addMainFlags(212);
                req.putExtra("member_id", user.getStringExtra("member_id"));
                break;
            case 2:
                //Delete stock from portfolio.
                req.addMainFlags(228);
                req.putExtra("member_id", user.getStringExtra("member_id"));
                break;
            case 3:
                req.addMainFlags(236);
                req.putExtra("language", setting.getIntExtra("language", 2));
                req.putExtra("member_id", user.getStringExtra("member_id"));
                req.putExtra("page_size", 20);
                break;
            default:
                break;
        }
        return req;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // This bundle is read back by onRestoreState when the fragment is later created without
        // arguments.
        setting.putExtra("pa_edit_portfolio", arguments);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The menu dialog is dismissed on pause so it is not left showing over a paused screen.
        if (actionDialog != null)
        {
            actionDialog.dismiss();
        }
    }
    //== end base methods ==============================================================================================

    //== implements OnClickListener ====================================================================================

    @Override
    public void onClick(View v)
    {
        MainActivity activity = (MainActivity) getActivity();
        switch (v.getId())
        {
            case R.id.linear_layout_add_portfolio:
                Bundle bundle = new Bundle();
                bundle.putInt("portfolio_id", portfolioId);
                // The add page is told which portfolio to add to.
                activity.openPageWithArgs(44, bundle);
                break;
            default:
                break;
        }
    }
    //== end implements OnClickListener ================================================================================

    //== implements OnItemClickListener ================================================================================

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if (position == 0) return;
        selectedPosition = position - 1;
        // The dialog title is the holding's "desp" text, and this fragment receives the chosen
        // menu index.
        actionDialog = new AlertDialog.Builder(getActivity())
                .setTitle(portfolioDetails.get(selectedPosition).getStringExtra("desp"))
                .setItems(getResources().getStringArray(R.array.portfolio_anywhere_menu), this)
                .create();
        actionDialog.show();
    }


    //== end implements OnItemClickListener ============================================================================

    @Override
    public void onResponse2(Response dmaResponse)
    {
        // Replies with a missing or nonzero status are ignored. For rename and delete, a body of
        // "1" marks success.
        if (dmaResponse.getIntExtra("status", 5) == 0)
        {
            MainActivity activity = (MainActivity) getActivity();
            Request request = dmaResponse.getParcelableExtra("request");
            switch (request.getMainFlags())
            {
                case 212://Rename portfolio
                    if (dmaResponse.getStringExtra("body").equals("1"))
                    {
                        // A simulated back key leaves this screen once the rename succeeds.
                        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
                    }
                    break;
                case 228://Delete stock from portfolio.
                    if (dmaResponse.getStringExtra("body").equals("1"))
                    {
                        loadDetails();//Reload portfolio details.
                    }
                    break;
                case 236://Get portfolio details.
                    if (dmaResponse.getIntExtra("status", 5) == 0)
                    {
                        PortfolioAnywhere portfolio = dmaResponse.getParcelableExtra("body");
                        ArrayList<PortfolioAnywhereDetails> details = portfolio.getParcelableArrayListExtra("DETAILS");
                        // The list is cleared and refilled in place instead of replaced, so the
                        // adapter keeps seeing the same list.
                        portfolioDetails.clear();
                        portfolioDetails.addAll(details);
                        detailsAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //== implements OnClickListener ====================================================================================

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
        // The chosen holding is kept in a field because the delete confirmation runs later, in its
        // own callback.
        selectedDetails = portfolioDetails.get(selectedPosition);
        if (which == 0)//Edit selected stock.
        {
            Bundle args = new Bundle();
            args.putParcelable("pa", selectedDetails);
            args.putInt("id", portfolioId);
            ((MainActivity) getActivity()).openPageWithArgs(47, args);
        }
        else if (which == 1)//Delete selected stock.
        {
            // The symbol shown in the confirmation is padded by formatFixed to width 5 and wrapped
            // in angle brackets after the prompt text.
            String symbol = AppUtils.formatFixed(selectedDetails.getIntExtra("symbol", 0), 5, false);
            String message = getString(R.string.portfolio_confirm_delete_stock) + "<" + symbol + ">";
            // The base class's progressDialog field holds the confirmation. OK deletes the
            // holding, and cancel only closes the dialog.
            progressDialog = AppUtils.createDialogWithNegative(getActivity(), message,
                    getString(R.string.ok),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            removeSelectedStock();
                        }
                    },
                    getString(R.string.cancel), null
            );
            progressDialog.show();
        }
    }

    private void removeSelectedStock()
    {
        // The delete request names the holding by its code and seq_id, and each falls back to 0
        // when missing.
        int symbol = selectedDetails.getIntExtra("symbol", 0);
        Request req = getRequest(2);
        req.putExtra("portfolio_id", portfolioId);
        req.putExtra("code", symbol);
        req.putExtra("seq_id", selectedDetails.getIntExtra("seq_id", 0));
        ((MainActivity) getActivity()).sendRequest(req, this);
    }

    //==end implements OnClickListener ==================================================================================

    private void loadDetails()
    {
        MainActivity activity = (MainActivity) getActivity();
        // Quality is 0 with full access or on page 1, and 2 otherwise.
        if(activity.hasFullAccess() || pageNo == 1)
        {
            quality = 0;
        }
        else
        {
            quality = 2;
        }
        Request req = getRequest(3);
        req.putExtra("portfolio_id", portfolioId);
        req.putExtra("page_no", pageNo);
        req.putExtra("quality", quality);
        activity.sendRequest(req, this);
    }

    private void renamePortfolio()
    {
        Request req = getRequest(1);
        req.putExtra("portfolio_id", portfolioId);
        // portfolioName was URL-encoded by onReceiveEvent before this request is built.
        req.putExtra("portfolio_name", portfolioName);
        ((MainActivity) getActivity()).sendRequest(req, this);
    }
}
