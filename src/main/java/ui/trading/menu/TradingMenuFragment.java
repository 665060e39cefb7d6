/*
 * Builds a menu with one card per configured trading broker, ordered and flagged by the user's
 * default brokers for the HK, US and CN markets. onViewCreated reads the three defaults from
 * BrokerPrefs, then addProviderItems takes the broker keys from TradeProvider's config, moves the
 * defaults to the front and inflates one card per key, filling each through ProviderViewHolder.
 * The edit link opens the default-broker screen. When the user returns, onResume compares the
 * stored defaults with fresh BrokerPrefs values and rebuilds every card only if one of them
 * differs. Each row of a card calls openTradingPage with a page number, which passes the broker
 * key and page to the matching launch method on MainActivity.
 */
package ui.trading.menu;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;

import app.trade.TradeProvider;
import model.TradingAccount;
import app.broker.auth.BrokerSettings;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.TradingIntroActivity;
import com.valletro.trading.ui.TradingDefaultBrokerActivity;

import com.google.common.base.Joiner;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import prefs.BrokerPrefs;

/**
 * Fragment showing the broker cards. The three broker fields hold the defaults the current cards
 * were built with, and onResume compares against them, so they must be set in onViewCreated before
 * the first comparison.
 */
public class TradingMenuFragment extends Fragment {

    public static final String TAG = "u";
    /**
     * Maps each broker key to the holder of its card. It is cleared and replaced on every rebuild,
     * so it holds only the cards currently in providerLayout.
     */
    private ArrayMap<String, ProviderViewHolder> providerViews = new ArrayMap<>();
    /**
     * Container that receives one inflated card per broker. It is emptied with removeAllViews
     * before each rebuild so that cards are not duplicated.
     */
    private LinearLayout providerLayout;
    /**
     * Default HK broker key as last read from BrokerPrefs. When it is null, no card is moved to
     * the front or flagged for HK.
     */
    private String primaryBroker;
    /**
     * Default US broker key as last read from BrokerPrefs; null means no US default is applied.
     */
    private String secondaryBroker;
    /**
     * Default CN broker key as last read from BrokerPrefs; null means no CN default is applied.
     */
    private String tertiaryBroker;

    /**
     * Only inflates the layout. Broker cards are added in onViewCreated, once layout_providers can
     * be found in the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_trading_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cached so that onResume can tell whether any default broker changed since the list was built.
        primaryBroker = BrokerPrefs.getHkBroker(view.getContext());
        secondaryBroker = BrokerPrefs.getUsBroker(view.getContext());
        tertiaryBroker = BrokerPrefs.getCnBroker(view.getContext());
        // providerLayout must be assigned before addProviderItems runs, because that method
        // inflates the cards into it.
        providerLayout = view.findViewById(R.id.layout_providers);
        addProviderItems();

        // The edit link opens the default-broker screen. Changes made there are picked up by
        // onResume when this fragment is shown again.
        view.findViewById(R.id.text_view_edit).setOnClickListener(
                view1 -> TradingMenuFragment.this.onEditClick(view1));
    }

    @Override
    public void onResume() {
        super.onResume();
        String newPrimary = BrokerPrefs.getHkBroker(getActivity());
        String newSecondary = BrokerPrefs.getUsBroker(getActivity());
        String newTertiary = BrokerPrefs.getCnBroker(getActivity());

        // Rebuild the provider list only when the default brokers have changed
        if (!TextUtils.equals(newPrimary, primaryBroker) ||
            !TextUtils.equals(newSecondary, secondaryBroker) ||
            !TextUtils.equals(newTertiary, tertiaryBroker)) {
            // The fields are stored before the rebuild because addProviderItems reads them to
            // order and flag the cards.
            primaryBroker = newPrimary;
            secondaryBroker = newSecondary;
            tertiaryBroker = newTertiary;
            // Both the map and the views are reset, so the rebuild starts from nothing. Cards are
            // never updated in place, which is why bind can hide rows without ever having to make
            // them visible again.
            providerViews.clear();
            providerLayout.removeAllViews();
            addProviderItems();
        }
    }

    /**
     * Bound to the edit link; launches the default-broker screen from the host activity.
     */
    private void onEditClick(View view) {
        TradingDefaultBrokerActivity.launch(getActivity());
    }

    /**
     * Does nothing when TradeProvider is not initialized, which leaves the list empty until a
     * later rebuild. onResume starts a rebuild only when a default broker changes.
     */
    private void addProviderItems() {
        if(TradeProvider.isInitialized()) {
            providerViews = new ArrayMap<>();
            // The transformed key list is copied into an ArrayList so that keys can be removed and
            // reinserted. The copy keeps the config's account order.
            List<String> brokers = new ArrayList<>(Lists.transform(TradeProvider.getInstance().getConfig().accounts, account -> account.key));

            // Each default that is found moves to index 0, so the one moved last ends up first:
            // the final order is HK default, CN default, US default, then the rest. Example: keys
            // [A, B, C, D] with HK C, US A and CN D become [A, B, C, D], then [D, A, B, C], then
            // [C, D, A, B]. A broker that is the default for several markets still appears once,
            // because remove drops its earlier position.
            if (secondaryBroker != null && brokers.contains(secondaryBroker)) {
                brokers.remove(secondaryBroker);
                brokers.add(0, secondaryBroker);
            }

            if (tertiaryBroker != null && brokers.contains(tertiaryBroker)) {
                brokers.remove(tertiaryBroker);
                brokers.add(0, tertiaryBroker);
            }
            if (primaryBroker != null && brokers.contains(primaryBroker)) {
                brokers.remove(primaryBroker);
                brokers.add(0, primaryBroker);
            }

            for (String item : brokers) {
                // A fresh card is inflated for every key with attachToRoot set to false. It is
                // added to providerLayout only after it has been bound.
                View view = LayoutInflater.from(providerLayout.getContext()).inflate(
                        R.layout.view_trading_menu_item, providerLayout, false);
                ProviderViewHolder holder = new ProviderViewHolder(view);
                // getItem looks up the full account by key. bind switches on the account's key, so
                // a null account or a null key would throw here.
                TradingAccount account = TradeProvider.getInstance().getItem(item);
                holder.bind(account);
                // Flag matching ignores case, while the reordering above matches keys exactly.
                boolean isPrimary = primaryBroker != null && primaryBroker.equalsIgnoreCase(item);
                boolean isSecondary = secondaryBroker != null && secondaryBroker.equalsIgnoreCase(item);
                boolean isTertiary = tertiaryBroker != null && tertiaryBroker.equalsIgnoreCase(item);
                // setMarketFlags flags HK, CN, US in that order: the CN default is tertiaryBroker, the US one secondaryBroker
                holder.setMarketFlags(isPrimary, isTertiary, isSecondary);
                providerViews.put(item, holder);
                providerLayout.addView(holder.root);
            }
        }
    }

    /**
     * Holds the views of one broker card and fills them from a TradingAccount. Every holder wraps
     * a freshly inflated card and is bound once.
     */
    private static class ProviderViewHolder {

        /**
         * Card root that is added to providerLayout. It also supplies the context and resources
         * used for the flag strings and broker settings.
         */
        View root;
        ImageView iconView;
        TextView titleView;
        TextView subTitleView;
        ImageView methodIcon;
        TextView createAccountHeader;
        TextView tradingHeader;
        /**
         * defaultLabel, defaultText and the three flag views are made visible by setMarketFlags
         * for a card whose broker is a default.
         */
        View defaultLabel;
        TextView defaultText;
        View moreButton;
        View disclaimerLayout;
        View disclaimerLayout2;
        /**
         * For most brokers the four rows below show HK, CN and US trading and order status. For
         * MIVONIX they show overview, trade all, order and account management instead.
         */
        ViewGroup hkLayout;
        ViewGroup cnLayout;
        ViewGroup usLayout;
        ViewGroup orderStatusLayout;

        ViewGroup createAccountLayout;
        ViewGroup corpActionLayout;
        View hkFlag, usFlag, cnFlag;
        View specialLabel;
        /**
         * Wrapper that is shown or hidden as a whole, together with the create-account row and its
         * header.
         */
        View createAccountContainer;

        /**
         * Looks up every child view once. All of these ids must exist in view_trading_menu_item,
         * or the later bind calls fail on a null view.
         */
        ProviderViewHolder(View view) {
            this.root = view;
            iconView = view.findViewById(R.id.image_view_icon);
            titleView = view.findViewById(R.id.text_view_title);
            subTitleView = view.findViewById(R.id.text_view_sub_title);
            methodIcon = view.findViewById(R.id.image_view_method);
            createAccountHeader = view.findViewById(R.id.text_view_create_acc_header);
            tradingHeader = view.findViewById(R.id.text_view_trading_header);
            defaultLabel = view.findViewById(R.id.layout_default_label);
            defaultText = view.findViewById(R.id.text_view_default);

            moreButton = view.findViewById(R.id.text_view_trading_more);
            disclaimerLayout = view.findViewById(R.id.layout_disclaimer);
            disclaimerLayout2 = view.findViewById(R.id.layout_disclaimer_2);
            hkLayout = view.findViewById(R.id.layout_trade_hk);
            cnLayout = view.findViewById(R.id.layout_trade_cn);
            usLayout = view.findViewById(R.id.layout_trade_us);
            orderStatusLayout = view.findViewById(R.id.layout_trade_order_status);
            createAccountLayout = view.findViewById(R.id.layout_create_account);
            corpActionLayout = view.findViewById(R.id.layout_trade_corp_action);
            hkFlag = view.findViewById(R.id.image_view_flag_hk);
            usFlag = view.findViewById(R.id.image_view_flag_us);
            cnFlag = view.findViewById(R.id.image_view_flag_cn);
            specialLabel = view.findViewById(R.id.text_view_special_label);
            createAccountContainer = view.findViewById(R.id.layout_create_account_container);
        }

        /**
         * Fills the card in steps that depend on each other. The first switch sets the title text,
         * which the trading header, the create-account title and the create-account header then
         * reuse as a format argument, so it has to run first. Rows whose market flag is off are
         * set to GONE and never restored, which works because each card is bound only once.
         */
        void bind(final TradingAccount account) {
            // Switching on a String throws NullPointerException when account.key is null. An
            // unknown key matches no case, so the title, icons and more button keep their layout
            // defaults and the button gets no listener.
            switch (account.key) {
                case "AATG":
                    titleView.setText(R.string.trading_aatg);
                    iconView.setImageResource( R.drawable.trading_aatg_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    // The more button casts its context to MainActivity without checking, unlike
                    // openTradingPage. Every broker's button opens page 3.
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startTradingAATG(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "CBHK":
                    // The stored mode and getCtm together decide only which method icon is shown.
                    int mode = BrokerSettings.getCss(root.getContext());
                    titleView.setText(R.string.trading_citibank);
                    iconView.setImageResource( R.drawable.trading_citi_menu_logo);
                    // The API icon is shown when mode is 2, or when mode is 3 and getCtm is 2;
                    // every other combination shows the deeplink icon. Example: mode 3 with getCtm
                    // 1 gives deeplink, and mode 3 with getCtm 2 gives API.
                    if(mode != 2 && (BrokerSettings.getCtm(root.getContext()) != 2
                            || mode != 3)) {
                        methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    } else {
                        methodIcon.setImageResource(R.drawable.trading_icon_api);
                    }
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startCbhkTrading(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "BCHK":
                    titleView.setText(R.string.trading_brilalix);
                    iconView.setImageResource( R.drawable.trading_boc_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startBchkTrading(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "BOCM":
                    titleView.setText(R.string.trading_boc_macau);
                    iconView.setImageResource( R.drawable.trading_bocm_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startTradingBocm(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "KGCL":
                    titleView.setText(R.string.trading_kaisa);
                    iconView.setImageResource( R.drawable.trading_kaisa_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startTradingKaisa(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "USSL":
                    titleView.setText(R.string.trading_usmart);
                    iconView.setImageResource( R.drawable.trading_usmart_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startTradingUSmart(null, 62, 3, "tradinghub_tab");
                    });
                    break;
                case "MIVONIX":
                    titleView.setText(R.string.trading_mivonix);
                    iconView.setImageResource( R.drawable.trading_mivonix_menu_logo);
                    methodIcon.setImageResource(R.drawable.trading_icon_deeplink);
                    moreButton.setOnClickListener(view -> {
                        MainActivity activity = (MainActivity)view.getContext();
                        activity.startTradingMIVONIX(null, 62, 3, "tradinghub_tab");
                    });
                    // Only MIVONIX shows the special label. For other keys it keeps its layout
                    // visibility.
                    specialLabel.setVisibility(View.VISIBLE);
                    break;
            }
            // AATG uses a fixed in-house header and hides its subtitle. Every other key formats
            // the header with the title text set above.
            if(account.key.equals("AATG")) {
                tradingHeader.setText(R.string.trading_menu_trade_func_header_in_house);
                subTitleView.setVisibility(View.GONE);
            } else  if(account.key.equals("MIVONIX")) {
                tradingHeader.setText(tradingHeader.getContext().getString(R.string.trading_menu_trade_func_header, titleView.getText().toString()));
                // MIVONIX gets a fixed subtitle instead of the market summary from
                // buildShareSummary.
                subTitleView.setText(R.string.trading_menu_trading_service_mivonix);
            }
            else {
                tradingHeader.setText(tradingHeader.getContext().getString(R.string.trading_menu_trade_func_header, titleView.getText().toString()));
                // The subtitle lists the markets the account trades, as formatted by
                // buildShareSummary.
                subTitleView.setText(buildShareSummary(subTitleView.getContext(), account));
            }
            // trading
            if(account.key.equals("MIVONIX")) {
                // MIVONIX reuses the four market rows for overview, trade all, order and account
                // management. For MIVONIX its hk, cn, us and orderStatus market flags are ignored.
                bindItemRes(hkLayout, R.drawable.ic_trading_overview, R.string.trading_menu_item_overview, R.string.trading_menu_item_overview_desp);
                // Each MIVONIX row is bound whatever the account's market flags say, so none of
                // these four rows is hidden here.
                hkLayout.setOnClickListener(view -> onOverviewClick(account, view));
                bindItemRes(cnLayout, R.drawable.ic_trading_trade_all, R.string.trading_menu_item_trade_all, R.string.trading_menu_item_trade_all_desp);
                cnLayout.setOnClickListener(view -> onTradeAllClick(account, view));
                bindItemRes(usLayout, R.drawable.ic_trading_order, R.string.trading_menu_item_order, R.string.trading_menu_item_order_desp);
                usLayout.setOnClickListener(view -> onOrderClick(account, view));
                bindItemRes(orderStatusLayout, R.drawable.ic_trading_account_management, R.string.trading_menu_item_account_management, R.string.trading_menu_item_account_management_desp);
                orderStatusLayout.setOnClickListener(view -> onAccountManagementClick(account, view));
            } else {
                // hk
                if (account.markets.hk) {
                    // A row is bound and wired only when its market flag is set. Otherwise it is
                    // hidden, so the card shows only the markets this broker supports.
                    bindItemRes(hkLayout, R.drawable.ic_trading_hk_trade, R.string.trading_menu_item_trade_hk, R.string.trading_menu_item_trade_hk_desp);
                    hkLayout.setOnClickListener(view -> onHkTradeClick(account, view));
                } else {
                    hkLayout.setVisibility(View.GONE);
                }

                // cn
                if (account.markets.cn) {
                    bindItemRes(cnLayout, R.drawable.ic_trading_cn_trade, R.string.trading_menu_item_trade_cn, R.string.trading_menu_item_trade_cn_desp);
                    cnLayout.setOnClickListener(view -> onCnTradeClick(account, view));
                } else {
                    cnLayout.setVisibility(View.GONE);
                }

                if (account.markets.us) {
                    bindItemRes(usLayout, R.drawable.ic_trading_us_trade, R.string.trading_menu_item_trade_us, R.string.trading_menu_item_trade_us_desp);
                    usLayout.setOnClickListener(view -> onUsTradeClick(account, view));
                } else {
                    usLayout.setVisibility(View.GONE);
                }

                if(account.markets.orderStatus) {
                    bindItemRes(orderStatusLayout, R.drawable.ic_trading_order_status, R.string.trading_menu_item_order_status, R.string.trading_menu_item_order_status_desp);
                    orderStatusLayout.setOnClickListener(view -> onOrderStatusClick(account, view));
                } else {
                    orderStatusLayout.setVisibility(View.GONE);
                }
            }
            // The arrow is moved from vertical centring to a 5dp top margin, converted to pixels
            // with the screen density, for example 10px at density 2.0. The cast requires the
            // arrow's parent to be a RelativeLayout.
            if(account.markets.createAccount) {
                createAccountContainer.setVisibility(View.VISIBLE);
                View arrow = createAccountContainer.findViewById(R.id.image_view_arrow);
                ((RelativeLayout.LayoutParams)arrow.getLayoutParams()).removeRule(RelativeLayout.CENTER_VERTICAL);
                ((RelativeLayout.LayoutParams)arrow.getLayoutParams()).topMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, createAccountContainer.getResources().getDisplayMetrics());

                // The generic title formats the card title into the create-account string. It is
                // used unless the switch below supplies a replacement.
                String title = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc, titleView.getText().toString());
                String subTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_desp);
                String specialTitle = null;
                String specialSubTitle = null;
                // CBHK, BCHK and MIVONIX replace the title, while KGCL and USSL replace the
                // subtitle. Any other key uses the generic title and subtitle built above.
                switch (account.key) {
                    case "CBHK":
                        specialTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_citi);
                        break;
                    case "BCHK":
                        specialTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_boc);
                        break;
                    case "KGCL":
                        specialSubTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_kaisa);
                        break;
                    case "USSL":
                        specialSubTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_usmart);
                        break;
                    case "MIVONIX":
                        specialTitle = createAccountLayout.getContext().getString(R.string.trading_menu_item_create_acc_mivonix);
                        break;
                }
                // Each ternary uses the replacement only when one was set, so any key changes at
                // most one of the two lines.
                bindItem(createAccountLayout, R.drawable.ic_trading_create_account, specialTitle != null? specialTitle : title, specialSubTitle != null? specialSubTitle : subTitle);
                createAccountLayout.setOnClickListener(view -> onCreateAccountClick(account, view));
                // MIVONIX uses the second header string. Every key passes the card title as the
                // format argument.
                createAccountHeader.setText(createAccountHeader.getContext().getString(account.key.equals("MIVONIX") ? R.string.trading_menu_item_create_acc_header_2 : R.string.trading_menu_item_create_acc_header, titleView.getText().toString()));
            } else {
                createAccountContainer.setVisibility(View.GONE);
            }
            // The corporate-action row follows the same show-or-hide rule as the market rows, for
            // every key.
            if(account.markets.corpAction) {
                bindItemRes(corpActionLayout, R.drawable.ic_trading_dividend, R.string.trading_menu_item_corp_action, R.string.trading_menu_item_corp_action_desp);
                corpActionLayout.setOnClickListener(view -> onCorpActionClick(account, view));
            } else {
                corpActionLayout.setVisibility(View.GONE);
            }

            // The first disclaimer appears only when the account carries disclaimer text. Clicking
            // it opens the broker's intro page with a target number chosen per key.
            if(!TextUtils.isEmpty(account.disclaimer)) {
                disclaimerLayout.setVisibility(View.VISIBLE);
                // 888 is the default target, kept by CBHK and by any key that is not listed.
                int target = 888;
                switch(account.key) {
                    case "CBHK":
                        break;
                    case "BCHK":
                        target = 889;
                        break;
                    case "USSL":
                        target = 890;
                        break;
                    case "KGCL":
                        target = 891;
                        break;
                    case "BOCM":
                        target = 892;
                        break;
                    case "AATG":
                        target = 893;
                        // AATG hides the layout even though it has a disclaimer. The click
                        // listener set below is still attached, but a GONE view receives no taps.
                        disclaimerLayout.setVisibility(View.GONE);
                        break;
                    case "MIVONIX":
                        target = 894;
                        break;
                }
                // Copied into a final local because the lambda can capture only effectively final
                // variables, and target is reassigned in the switch.
                final int finalTarget = target;
                // The click casts the view's context to MainActivity, so the card must live inside
                // that activity. The language comes from the "language" extra, which defaults to
                // 0.
                disclaimerLayout.setOnClickListener(view -> {
                    MainActivity mainActivity = (MainActivity)view.getContext();
                    TradingIntroActivity.startTradingIntroForBroker(mainActivity,
                            TradingIntroActivity.getTradingUrl(mainActivity, account, MainActivity.settings.getIntExtra("language", 0), false),
                            finalTarget);
                });
            } else{
                disclaimerLayout.setVisibility(View.GONE);
            }

            // Only MIVONIX shows the second disclaimer. Other keys leave it at the layout's own
            // visibility.
            if(account.key.equals("MIVONIX")) {
                // The second disclaimer builds its URL with buildWebUrl rather than getTradingUrl
                // and uses the fixed target 894, the same target MIVONIX uses for the first
                // disclaimer.
                disclaimerLayout2.setVisibility(View.VISIBLE);
                disclaimerLayout2.setOnClickListener(view -> {
                    MainActivity mainActivity = (MainActivity)view.getContext();
                    TradingIntroActivity.startTradingIntroForBroker(mainActivity,
                            TradingIntroActivity.buildWebUrl(mainActivity, account, MainActivity.settings.getIntExtra("language", 0), false),
                            894);
                });
            }
        }

        /**
         * Builds a comma-separated list of market names in HK, CN, US order, adds JP for MIVONIX,
         * and formats the list into the trading-service suffix string. Example: with hk and us set
         * and cn clear, the list is the HK string, a comma, then the US string. When no market is
         * set, the suffix is formatted with an empty string.
         */
        private String buildShareSummary(Context context, TradingAccount account) {
            String summary = "";
            if(account.markets.hk){
                summary = summary + context.getString(R.string.trading_menu_hk_share);
            }
            if(account.markets.cn) {
                // A separator is added only after an earlier entry, so the list never starts with
                // a comma.
                if(!summary.isEmpty()) {
                    summary = summary + ", ";
                }
                summary = summary + context.getString(R.string.trading_menu_cn_share);
            }
            if(account.markets.us) {
                if(!summary.isEmpty()) {
                    summary = summary + ", ";
                }
                summary = summary + context.getString(R.string.trading_menu_us_share);
            }
            if(account.key.equals("MIVONIX")) {
                if(!summary.isEmpty()) {
                    summary = summary + ", ";
                }
                summary = summary + context.getString(R.string.trading_menu_jp_share);
            }

            return context.getString(R.string.trading_menu_trading_service_suffix, summary);
        }

        /**
         * Fills the shared icon, title and subtitle children of a row from resource ids. The row
         * must contain these ids, because findViewById returns null for a missing one.
         */
        private void bindItemRes(ViewGroup layout, @DrawableRes int iconResId, @StringRes int titleResId, @StringRes int subTitleResId) {
            ImageView iconView = layout.findViewById(R.id.image_view_icon);
            TextView titleView = layout.findViewById(R.id.text_view_title);
            TextView subTitleView = layout.findViewById(R.id.text_view_sub_title);

            iconView.setImageResource(iconResId);
            titleView.setText(titleResId);
            subTitleView.setText(subTitleResId);
        }

        /**
         * Works like bindItemRes but takes ready-made strings. It is used where the text is
         * formatted at run time, as for the create-account row.
         */
        private void bindItem(ViewGroup layout, @DrawableRes int iconResId, String title, String subTitle) {
            ImageView iconView = layout.findViewById(R.id.image_view_icon);
            TextView titleView = layout.findViewById(R.id.text_view_title);
            TextView subTitleView = layout.findViewById(R.id.text_view_sub_title);

            iconView.setImageResource(iconResId);
            titleView.setText(title);
            subTitleView.setText(subTitle);
        }

        // Opens the given trading page of the broker identified by key
        private void openTradingPage(Context context, String key, int page) {
            // Does nothing when the context is not a MainActivity or when the key matches no case,
            // so a row click for an unknown broker has no effect.
            switch (key) {
                case "AATG":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startTradingAATG(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "BCHK":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startBchkTrading(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "BOCM":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startTradingBocm(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "CBHK":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startCbhkTrading(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "KGCL":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startTradingKaisa(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "USSL":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startTradingUSmart(null, 62, page, "tradinghub_tab");
                    }
                    break;
                case "MIVONIX":
                    if (context instanceof MainActivity) {
                        ((MainActivity) context).startTradingMIVONIX(null, 62, page, "tradinghub_tab");
                    }
                    break;
                default:
                    break;
            }
        }

        /**
         * Page values used by the rows: HK 0, CN 5, US 6, order status 4, create account 12,
         * corporate action 13, overview 14, account management 15. MIVONIX's trade all and order
         * rows reuse 0 and 4.
         */
        private void onHkTradeClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 0);
        }

        private void onCnTradeClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 5);
        }

        private void onUsTradeClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 6);
        }

        private void onOrderStatusClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 4);
        }

        private void onCreateAccountClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 12);
        }

        private void onCorpActionClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 13);
        }

        private void onOverviewClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 14);
        }

        private void onTradeAllClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 0);
        }

        private void onOrderClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 4);
        }

        private void onAccountManagementClick(final TradingAccount account, View view) {
            openTradingPage(view.getContext(), account.key, 15);
        }

        /**
         * Returns early when the broker is not a default for any market, leaving the label and
         * flags at their layout visibility. Otherwise it shows the label and one flag per flagged
         * market.
         */
        void setMarketFlags(boolean isPrimary, boolean isSecondary, boolean isTertiary) {
            if(isPrimary || isSecondary || isTertiary) {
                defaultLabel.setVisibility(View.VISIBLE);
            } else {
                return;
            }

            // Collects the market names in HK, CN, US order for the default text. Example: a
            // broker that is the default for HK and US gives the HK and US share strings joined by
            // a middle dot.
            List<String> flagsList = Lists.newArrayList();

            if(isPrimary) {
                flagsList.add(root.getResources().getString(R.string.trading_menu_hk_share));
                hkFlag.setVisibility(View.VISIBLE);
            }

            if(isSecondary) {
                flagsList.add(root.getResources().getString(R.string.trading_menu_cn_share));
                cnFlag.setVisibility(View.VISIBLE);
            }

            if(isTertiary) {
                flagsList.add(root.getResources().getString(R.string.trading_menu_us_share));
                usFlag.setVisibility(View.VISIBLE);
            }

            // When getChineseVariant returns 0, a fixed default text is shown without the market
            // list. Any other variant formats the joined names into the HK default string.
            if(AppUtils.getChineseVariant() == 0) {
                defaultText.setText(R.string.trading_menu_default_trade_2);
            } else {
                defaultText.setText(defaultText.getResources().getString(R.string.trading_menu_default_trade_hk, Joiner.on("\u00b7").join(flagsList)));
            }
        }
    }
}
