/*
 * Shows a dialog listing the brokers configured for one market (1 uses the cn list and prefs, 2
 * the us ones, any other value the hk ones), lets the user pick one, and stores or clears that
 * market's default broker in BrokerPrefs before reporting the pick to a BrokerSelectListener.
 * newInstance packs the options into the fragment arguments, and onViewCreated reads them back,
 * builds one row per broker through populateBrokers and preselects the saved or given default. Row
 * clicks keep one row selected across brokerViews, and onConfirmClick reads the selected row's tag
 * to decide what to save. showClearDefault switches between trade mode, with a confirm button and
 * a remember-as-default checkbox, and clear-default mode, which hides both and adds a row tagged
 * NO_DEFAULT_BROKER.
 */
package trading.ui;

import app.trade.HubClient;
import app.trade.TradeProvider;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import model.TradingAccount;

import com.valletro.dzh.R;
import com.valletro.mwinner.MWinnerApplication;
import com.valletro.mwinner.TradingIntroActivity;
import com.valletro.mwinner.PreferenceStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import prefs.BrokerPrefs;

public class BrokerSelectionDialog extends DialogFragment {

  public static final String TAG = "l";
  /**
   * Bundle keys written by newInstance and read back in onViewCreated; they only need to be
   * distinct from each other.
   */
  private static final String ARG_SHOW_CLEAR_DEFAULT = "kftn";
  private static final String ARG_USE_DEFAULT_BROKER = "kdud";
  private static final String ARG_DEFAULT_BROKER = "kdii";
  private static final String ARG_MARKET = "km";
  // Tag of the list item that clears the default broker
  private static final String NO_DEFAULT_BROKER = "nd";

  private View descView;
  private TextView titleView;
  private TextView confirmView;
  private View defaultCheckBox;
  /**
   * Every row added to the list, the clear-default row included. The click handlers, the
   * preselection in onViewCreated and onConfirmClick all scan this list and rely on at most one
   * row being selected.
   */
  private List<View> brokerViews;
  private boolean showClearDefault;
  private BrokerSelectListener listener;
  /**
   * When true, a tap in clear-default mode goes through onConfirmClick and is saved to
   * BrokerPrefs; when false the tap is only reported to the listener and the prefs are left
   * unchanged.
   */
  private boolean useDefaultBroker = true;
  /**
   * Market code from the arguments: 1 selects the cn list and prefs, 2 the us ones, and any other
   * value falls back to hk.
   */
  private int market;

  /**
   * Rebuilds the rows inside parent from scratch, so a second call replaces the rows rather than
   * adding to them. brokerViews is reset before the initialization check, so it is empty, not
   * null, when TradeProvider is not ready. In that case the method returns early, leaving the
   * clear-default row unadded and the checkbox visibility untouched.
   */
  private void populateBrokers(boolean showClearDefault, ViewGroup parent, List<String> brokers) {
    parent.removeAllViews();

    this.brokerViews = new ArrayList<View>();
    // Language code from preferences: 1 picks the sc message, 2 the tc message, and anything else
    // the en message.
    int locale = PreferenceStore.getLanguage(parent.getContext());
    if (!TradeProvider.isInitialized()) {
      return;
    }
    if (brokers != null) {
      LayoutInflater inflater = getLayoutInflater();
      for (String aBroker : brokers) {
        View view =
            inflater.inflate(R.layout.list_item_broker_selection, parent, false);
        TradingAccount tradingAccount =
            TradeProvider.getInstance().getItem(aBroker);
        ImageView logoView =
            (ImageView) view.findViewById(R.id.image_view_logo);
        TextView nameView = (TextView) view.findViewById(R.id.text_view_name);
        TextView moreView = (TextView) view.findViewById(R.id.text_view_more);
        TextViewCompat.setCompoundDrawableTintList(moreView, ColorStateList.valueOf(Color.parseColor("#289fd3")));
        View msgContainerView = view.findViewById(R.id.layout_extra_msg_container);
        TextView msgView = (TextView) view.findViewById(R.id.text_view_extra_msg);

        HashMap<String, String> extraMessages = tradingAccount.localizedNames;
        // A null map, an empty map or an empty entry for the current language all hide the extra
        // message container.
        if (extraMessages == null || extraMessages.isEmpty()) {
          msgContainerView.setVisibility(View.GONE);
        } else {
          String extraMsg;
          // The en text may wrap to two lines, while the sc and tc texts are held to one.
          switch (locale) {
            case 1:
              extraMsg = extraMessages.get("sc");
              msgView.setMaxLines(1);
              break;
            case 2:
              extraMsg = extraMessages.get("tc");
              msgView.setMaxLines(1);
              break;
            default:
              extraMsg = extraMessages.get("en");
              msgView.setMaxLines(2);
          }
          if (TextUtils.isEmpty(extraMsg)) {
            msgContainerView.setVisibility(View.GONE);
          } else {
            msgContainerView.setVisibility(View.VISIBLE);
            msgView.setText(extraMsg);
          }
        }

        // Logo, name and the detail link's handler depend on the broker code. A code not listed
        // here keeps the layout's logo and name, and its detail link gets no click handler. The
        // AATG row hides the detail link instead.
        switch (aBroker) {
          case "BCHK":
            logoView.setImageResource(R.drawable.trading_small_logo_boc);
            nameView.setText(R.string.trading_brilalix);
            moreView.setOnClickListener(v -> onBrilalixClick(aBroker, v));
            break;
          case "CBHK":
            logoView.setImageResource(R.drawable.trading_small_logo_citi);
            nameView.setText(R.string.trading_citibank);
            moreView.setOnClickListener(v -> onCitibankClick(aBroker, v));
            break;
          case "KGCL":
            logoView.setImageResource(R.drawable.trading_small_logo_kaisa);
            nameView.setText(R.string.trading_kaisa);
            moreView.setOnClickListener(v -> onKaisaClick(aBroker, v));
            break;
          case "USSL":
            logoView.setImageResource(R.drawable.trading_small_logo_usmart);
            nameView.setText(R.string.trading_usmart);
            moreView.setOnClickListener(v -> onUsmartClick(aBroker, v));
            break;
          case "AATG":
            logoView.setImageResource(R.drawable.trading_small_logo_aatg);
            nameView.setText(R.string.trading_aatg);
            moreView.setVisibility(View.GONE);
            break;
          case "MIVONIX":
            // Only the MIVONIX row shows the special label; the null check lets the code run when
            // the inflated row has no such view.
            View specialLabel = view.findViewById(R.id.text_view_special_label);
            if (specialLabel != null) {
              specialLabel.setVisibility(View.VISIBLE);
            }
            logoView.setImageResource(R.drawable.trading_mivonix_menu_logo);
            nameView.setText(R.string.trading_mivonix);
            moreView.setOnClickListener(v -> onMivonixClick(aBroker, v));
            break;
          case "BOCM":
            logoView.setImageResource(R.drawable.trading_small_logo_bocm);
            nameView.setText(R.string.trading_boc_macau);
            moreView.setOnClickListener(v -> onBocMacauClick(aBroker, v));
            break;
        }
        // The broker code is both the click argument and the row tag. onConfirmClick and the
        // preselection in onViewCreated read the tag back, so the two must stay equal.
        view.setOnClickListener(v -> onBrokerItemClick(showClearDefault, aBroker, v));
        view.setTag(aBroker);
        brokerViews.add(view);
        parent.addView(view);
      }
    }

    // Clear-default mode hides the description, the confirm button and the checkbox, so tapping a
    // row takes effect at once instead of waiting for a confirm press.
    if (showClearDefault) {
      descView.setVisibility(View.GONE);
      confirmView.setVisibility(View.GONE);
      defaultCheckBox.setVisibility(View.GONE);
      View clearDefaultView = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.list_item_broker_selection, parent, false);
      ImageView nondView = (ImageView) clearDefaultView.findViewById(R.id.image_view_logo);
      TextView clearTextView = (TextView) clearDefaultView.findViewById(R.id.text_view_name);
      TextView untagView = (TextView) clearDefaultView.findViewById(R.id.text_view_more);
      untagView.setVisibility(View.GONE);
      nondView.setImageResource(R.drawable.trading_dialog_no_default);
      clearTextView.setText(R.string.trading_broker_selection_dialog_clear_default);
      // Tagging with NO_DEFAULT_BROKER lets onConfirmClick clear the default, not store it as a broker.
      clearDefaultView.setTag(NO_DEFAULT_BROKER);
      clearDefaultView.setOnClickListener(v -> onClearDefaultClicked(showClearDefault, v));
      brokerViews.add(clearDefaultView);
      parent.addView(clearDefaultView);
    } else {
      defaultCheckBox.setVisibility(View.VISIBLE);
    }

    // Hides the divider of the last row, which is the clear-default row when it was added, so the
    // list does not end with a line.
    if (!brokerViews.isEmpty()) {
      View lastBroker = brokerViews.get(brokerViews.size() - 1);
      lastBroker.findViewById(R.id.view_divider).setVisibility(View.GONE);
    }
  }

  /**
   * Each populate method passes its market's broker list from the provider config, or null when
   * the provider is not initialized, in which case populateBrokers returns before adding any row.
   */
  private void populateCnBrokers(boolean showClearDefault, ViewGroup parent) {
    if (TradeProvider.isInitialized()) {
      populateBrokers(showClearDefault, parent,
          TradeProvider.getInstance().getConfig().brokers.cnBrokers);
    } else {
      populateBrokers(showClearDefault, parent, null);
    }
  }

  private void populateHkBrokers(boolean showClearDefault, ViewGroup parent) {
    if (TradeProvider.isInitialized()) {
      populateBrokers(showClearDefault, parent,
          TradeProvider.getInstance().getConfig().brokers.hkBrokers);
    } else {
      populateBrokers(showClearDefault, parent, null);
    }
  }

  private void populateUsBrokers(boolean showClearDefault, ViewGroup parent) {
    if (TradeProvider.isInitialized()) {
      populateBrokers(showClearDefault, parent,
          TradeProvider.getInstance().getConfig().brokers.usBrokers);
    } else {
      populateBrokers(showClearDefault, parent, null);
    }
  }

  /**
   * Works like onBrokerItemClick but reports NO_DEFAULT_BROKER. In the other mode it also ticks
   * the checkbox, if visible, when the row is selected.
   */
  private void onClearDefaultClicked(boolean showClearDefault, View view) {
    for (View v : brokerViews) {
      v.setSelected(false);
    }
    view.setSelected(true);
    // Same branching as onBrokerItemClick. With useDefaultBroker, the tap goes through
    // onConfirmClick, which finds this row's NO_DEFAULT_BROKER tag and clears the market's saved
    // broker.
    if (showClearDefault) {
      if (useDefaultBroker) {
        confirmView.performClick();
      } else {
        if (listener != null) {
          listener.onBrokerSelected(NO_DEFAULT_BROKER);
        }
        dismiss();
      }
    } else {
      confirmView.setEnabled(true);
      if (defaultCheckBox.getVisibility() == View.VISIBLE) {
        defaultCheckBox.setSelected(true);
      }
    }
  }

  /**
   * Each detail-link handler enables ads on the application object and opens the link from
   * HubClient's config section for this broker code in TradingIntroActivity. The handlers differ
   * only in the intent factory and the number passed to it.
   */
  private void onCitibankClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForUrl(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url));
  }

  /**
   * Unlike onCitibankClick, this handler builds the intent with createIntentForBroker and a fixed
   * number for this broker.
   */
  private void onBrilalixClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForBroker(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url, 889));
  }

  private void onUsmartClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForBroker(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url, 890));
  }

  private void onKaisaClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForBroker(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url, 891));
  }

  private void onMivonixClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForBroker(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url, 894));
  }

  private void onBocMacauClick(String broker, View view) {
    MWinnerApplication app = (MWinnerApplication) requireActivity().getApplication();
    app.setAdsEnabled(true);
    startActivity(TradingIntroActivity.createIntentForBroker(view.getContext(),
        HubClient.getInstance().getConfigSection(broker).link.url, 892));
  }

  /**
   * Selects only the tapped row. In clear-default mode the choice takes effect at once and the
   * dialog closes. In trade mode the tap only enables the confirm button, which the user must then
   * press.
   */
  private void onBrokerItemClick(boolean showClearDefault, String broker, View view) {
    for (View v : brokerViews) {
      v.setSelected(false);
    }
    view.setSelected(true);
    if (showClearDefault) {
      if (useDefaultBroker) {
        // performClick runs the confirm listener even though the button is hidden in this mode, so
        // the pick is saved, reported and the dialog dismissed there.
        confirmView.performClick();
      } else {
        if (listener != null) {
          listener.onBrokerSelected(broker);
        }
        dismiss();
      }
    } else {
      confirmView.setEnabled(true);
    }
  }

  private void onCloseClick(View v) {
    dismiss();
  }

  /**
   * Takes the tag of the first selected row as the broker code. When no row is selected, nothing
   * is saved or reported, but the dialog still closes.
   */
  private void onConfirmClick(View view) {
    String selectedBrokerId = null;
    for (View brokerView : brokerViews) {
      if (brokerView.isSelected()) {
        selectedBrokerId = (String) brokerView.getTag();
        break;
      }
    }

    if (selectedBrokerId != null) {
      // A visible checkbox means trade mode, where the checkbox decides whether the chosen broker
      // is saved or the default is cleared. A hidden checkbox means clear-default mode, where the
      // NO_DEFAULT_BROKER row clears the default and any other row saves.
      if (defaultCheckBox.getVisibility() == View.VISIBLE) {
        // Trade mode example: with market 2, broker X selected and the checkbox ticked,
        // setUsBroker stores X. The same pick with the checkbox unticked clears the us default,
        // yet X is still reported to the listener.
        switch (market) {
          case 1:
            if (defaultCheckBox.isSelected()) {
              BrokerPrefs.setCnBroker(view.getContext(), selectedBrokerId);
            } else {
              BrokerPrefs.clearCnBroker(view.getContext());
            }
            break;
          case 2:
            if (defaultCheckBox.isSelected()) {
              BrokerPrefs.setUsBroker(view.getContext(), selectedBrokerId);
            } else {
              BrokerPrefs.clearUsBroker(view.getContext());
            }
            break;
          default:
            if (defaultCheckBox.isSelected()) {
              BrokerPrefs.setHkBroker(view.getContext(), selectedBrokerId);
            } else {
              BrokerPrefs.clearHkBroker(view.getContext());
            }
            break;
        }
      } else {
        // Comparing with the clear row's tag makes that row remove the saved broker instead of
        // storing the tag itself as a broker code.
        switch (market) {
          case 1:
            if (selectedBrokerId.equalsIgnoreCase(NO_DEFAULT_BROKER)) {
              BrokerPrefs.clearCnBroker(view.getContext());
            } else {
              BrokerPrefs.setCnBroker(view.getContext(), selectedBrokerId);
            }
            break;
          case 2:
            if (selectedBrokerId.equalsIgnoreCase(NO_DEFAULT_BROKER)) {
              BrokerPrefs.clearUsBroker(view.getContext());
            } else {
              BrokerPrefs.setUsBroker(view.getContext(), selectedBrokerId);
            }
            break;
          default:
            if (selectedBrokerId.equalsIgnoreCase(NO_DEFAULT_BROKER)) {
              BrokerPrefs.clearHkBroker(view.getContext());
            } else {
              BrokerPrefs.setHkBroker(view.getContext(), selectedBrokerId);
            }
            break;
        }
      }
      // The listener also receives NO_DEFAULT_BROKER when the clear-default row was chosen.
      if (listener != null) {
        listener.onBrokerSelected(selectedBrokerId);
      }
    }
    dismiss();
  }

  /**
   * Shorthand that saves picks made in clear-default mode and preselects the market's saved
   * default.
   */
  public static BrokerSelectionDialog newInstance(int market, boolean showClearDefault,
                                                  BrokerSelectListener listener) {
    return newInstance(market, showClearDefault, true, null, listener);
  }

  /**
   * The listener is kept in a field rather than in the arguments. An empty or null defaultBroker
   * is left out, so onViewCreated falls back to the default saved in BrokerPrefs.
   */
  public static BrokerSelectionDialog newInstance(int market, boolean showClearDefault,
                                                  boolean useDefaultBroker,
                                                  String defaultBroker,
                                                  BrokerSelectListener listener) {
    BrokerSelectionDialog fragment = new BrokerSelectionDialog();
    Bundle extra = new Bundle();
    extra.putBoolean(ARG_SHOW_CLEAR_DEFAULT, showClearDefault);
    extra.putBoolean(ARG_USE_DEFAULT_BROKER, useDefaultBroker);
    extra.putInt(ARG_MARKET, market);
    if (!TextUtils.isEmpty(defaultBroker)) {
      extra.putString(ARG_DEFAULT_BROKER, defaultBroker);
    }
    fragment.setListener(listener);
    fragment.setArguments(extra);
    return fragment;
  }

  private void setListener(BrokerSelectListener listener) {
    this.listener = listener;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // setStyle has to run before the dialog is created, so it is called here rather than in
    // onCreateView.
    super.onCreate(savedInstanceState);
    int style = DialogFragment.STYLE_NO_FRAME;
    int theme = R.style.DialogTheme;
    setStyle(style, theme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.dialog_broker_selection, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Looked up before populateBrokers runs, because that method changes the visibility of
    // descView, confirmView and defaultCheckBox.
    defaultCheckBox = view.findViewById(R.id.layout_default_check_box);
    confirmView = (TextView) view.findViewById(R.id.text_view_confirm);
    titleView = (TextView) view.findViewById(R.id.text_view_title);
    descView = view.findViewById(R.id.text_view_desp);

    String preselected = null;
    // The fallbacks match the short newInstance: trade mode, useDefaultBroker true, no
    // preselection, and market 0, which falls to hk.
    if (getArguments() != null) {
      showClearDefault = getArguments().getBoolean(ARG_SHOW_CLEAR_DEFAULT, false);
      useDefaultBroker = getArguments().getBoolean(ARG_USE_DEFAULT_BROKER, true);
      preselected = getArguments().getString(ARG_DEFAULT_BROKER, null);
      market = getArguments().getInt(ARG_MARKET, 0);
    }

    LinearLayout parent = view.findViewById(R.id.layout_brokers);

    String marketName;
    switch (market) {
      case 1:
        populateCnBrokers(showClearDefault, parent);
        marketName = getString(R.string.trading_broker_selection_dialog_cn_stock);
        break;
      case 2:
        populateUsBrokers(showClearDefault, parent);
        marketName = getString(R.string.trading_broker_selection_dialog_us_stock);
        break;
      default:
        populateHkBrokers(showClearDefault, parent);
        marketName = getString(R.string.trading_broker_selection_dialog_hk_stock);
        break;
    }

    // The title is a format string that takes the market name, with a separate wording in
    // clear-default mode.
    titleView.setText(
        getString(showClearDefault ? R.string.trading_broker_selection_dialog_default_title
            : R.string.trading_broker_selection_dialog_title, marketName));
    confirmView.setText(showClearDefault ? R.string.citi_ok : R.string.quote_trade_now);

    view.findViewById(R.id.image_view_close).setOnClickListener(this::onCloseClick);
    // The checkbox is a plain view toggled through its selected state; onConfirmClick reads
    // isSelected, not a checked flag.
    defaultCheckBox.setOnClickListener(v -> v.setSelected(!v.isSelected()));
    confirmView.setOnClickListener(this::onConfirmClick);

    // With no ARG_DEFAULT_BROKER argument, the saved default for this market is used. If it is
    // NO_DEFAULT_BROKER, no broker is preselected. Any other value is preselected directly.
    String defaultBroker = null;
    if (preselected == null) {
      switch (market) {
        case 1:
          defaultBroker = BrokerPrefs.getCnBroker(view.getContext());
          break;
        case 2:
          defaultBroker = BrokerPrefs.getUsBroker(view.getContext());
          break;
        default:
          defaultBroker = BrokerPrefs.getHkBroker(view.getContext());
      }
    } else if (!preselected.equals(NO_DEFAULT_BROKER)) {
      defaultBroker = preselected;
    }
    // Preselecting a broker also ticks the checkbox, so confirming the same pick keeps it as the
    // default. A saved hk code missing from the current hk list matches no row, which leaves every
    // row unselected.
    if (defaultBroker != null) {
      for (View brokerView : brokerViews) {
        if (brokerView.getTag().equals(defaultBroker)) {
          brokerView.setSelected(true);
          defaultCheckBox.setSelected(true);
          break;
        }
      }
    } else {
      // With no default in clear-default mode, the NO_DEFAULT_BROKER row is selected to show that
      // state; trade mode has no such row, so nothing is selected.
      if (showClearDefault) {
        for (View brokerView : brokerViews) {
          if (brokerView.getTag().equals(NO_DEFAULT_BROKER)) {
            brokerView.setSelected(true);
            defaultCheckBox.setSelected(true);
            break;
          }
        }
      }
    }
  }

  /**
   * Receives the chosen broker code, or NO_DEFAULT_BROKER when the clear row was picked, and is
   * called before the dialog is dismissed.
   */
  public interface BrokerSelectListener {

    void onBrokerSelected(String broker);
  }
}
