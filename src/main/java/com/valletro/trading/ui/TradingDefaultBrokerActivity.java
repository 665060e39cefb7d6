/*
 * Lets the user pick one default broker for each of three markets (HK, US, CN) and keeps the
 * picks. onCreate turns the broker codes listed in the TradeProvider config into one
 * code-to-BrokerInfo map per market. It wires each row to a BrokerSelectionDialog and shows any
 * saved BrokerPrefs broker that is still offered. The current pick for a market lives only as its
 * row layout's view tag: dialog callbacks and the negative button change that tag. Only the
 * positive button writes the tags to BrokerPrefs, returns RESULT_OK and finishes, while the close
 * button finishes without writing anything.
 */
package com.valletro.trading.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.ArrayMap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valletro.dzh.R;

import trading.ui.BrokerSelectionDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import model.BrokerInfo;
import prefs.BrokerPrefs;
import app.trade.TradeProvider;

/**
 * Activity for selecting default brokers for HK, US, and CN markets.
 * Persists via BrokerPrefs.
 */
public class TradingDefaultBrokerActivity extends AppCompatActivity {

    /**
     * Row containers; each row's tag holds the chosen BrokerInfo or null, and that tag is the only
     * selection state saveSelections reads.
     */
    private View hkLayout;
    private View usLayout;
    private View cnLayout;
    /**
     * Broker name labels; when a row is emptied its text is set to "", so the hint posted in
     * onCreate shows again.
     */
    private TextView tvHk;
    private TextView tvCn;
    private TextView tvUs;
    /**
     * Broker logos, kept GONE whenever their row has no BrokerInfo tag.
     */
    private ImageView ivHk;
    private ImageView ivCn;
    private ImageView ivUs;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_trading_default_selection);
        // The HK row uses the unsuffixed ids while the CN and US rows use suffixed ones, and each
        // label and icon is looked up inside its own row view.
        hkLayout = findViewById(R.id.layout_spinner);
        tvHk = hkLayout.findViewById(R.id.text_view_title);
        ivHk = hkLayout.findViewById(R.id.image_view_icon);
        cnLayout = findViewById(R.id.layout_spinner_cn);
        tvCn = cnLayout.findViewById(R.id.text_view_title_cn);
        ivCn = cnLayout.findViewById(R.id.image_view_icon_cn);
        usLayout = findViewById(R.id.layout_spinner_us);
        tvUs = usLayout.findViewById(R.id.text_view_title_us);
        ivUs = usLayout.findViewById(R.id.image_view_icon_us);


        // These maps are captured by the click lambdas and reused by every later dialog callback.
        // They stay empty when TradeProvider is not initialized, and then every pick from a dialog
        // empties its row.
        final ArrayMap<String, BrokerInfo> hkBrokers = new ArrayMap<>();
        final ArrayMap<String, BrokerInfo> cnBrokers = new ArrayMap<>();
        final ArrayMap<String, BrokerInfo> usBrokers = new ArrayMap<>();
        // A null market list is skipped, and codes registerBroker does not know add nothing, so a
        // map can hold fewer entries than its config list.
        if (TradeProvider.isInitialized()) {
            if (TradeProvider.getInstance().getConfig().brokers.hkBrokers != null) {
                for (String code : TradeProvider.getInstance().getConfig().brokers.hkBrokers) registerBroker(hkBrokers, code);
            }
            if (TradeProvider.getInstance().getConfig().brokers.cnBrokers != null) {
                for (String code : TradeProvider.getInstance().getConfig().brokers.cnBrokers) registerBroker(cnBrokers, code);
            }
            if (TradeProvider.getInstance().getConfig().brokers.usBrokers != null) {
                for (String code : TradeProvider.getInstance().getConfig().brokers.usBrokers) registerBroker(usBrokers, code);
            }
        }

        hkLayout.setOnClickListener(v -> openHkBrokerDialog(hkBrokers, v));
        // post queues the hint on the view's message queue, so it is applied after onCreate
        // returns rather than immediately.
        tvHk.post(this::setHkHint);
        ivHk.setVisibility(View.GONE);

        usLayout.setOnClickListener(v -> openUsBrokerDialog(usBrokers, v));
        tvUs.post(this::setUsHint);
        ivUs.setVisibility(View.GONE);

        cnLayout.setOnClickListener(v -> openCnBrokerDialog(cnBrokers, v));
        tvCn.post(this::setCnHint);
        ivCn.setVisibility(View.GONE);

        // The negative button resets the rows on screen only, the positive one persists and
        // closes, and the close button leaves without saving.
        findViewById(R.id.btn_neg).setOnClickListener(this::clearSelections);
        findViewById(R.id.btn_pos).setOnClickListener(this::saveSelections);
        findViewById(R.id.button_close).setOnClickListener(this::closeActivity);

        
        // A saved code is shown only if the config still lists it and registerBroker added it to
        // the map. For example, a saved "KGCL" the config no longer lists leaves the row empty,
        // and pressing the positive button then clears it from BrokerPrefs.
        String savedHkBroker = BrokerPrefs.getHkBroker(this);
        if(savedHkBroker != null && TradeProvider.isInitialized() && TradeProvider.getInstance().getConfig().brokers.hkBrokers != null && TradeProvider.getInstance().getConfig().brokers.hkBrokers.contains(savedHkBroker)) {
            for (BrokerInfo brokerInfo : hkBrokers.values()) {
                if (brokerInfo.code.equals(savedHkBroker)) {
                    hkLayout.setTag(brokerInfo);
                    ivHk.setVisibility(View.VISIBLE);
                    ivHk.setImageResource(brokerInfo.iconRes);
                    tvHk.setText(brokerInfo.name);
                    break;
                }
            }
        }

        
        // Same restore rule as the HK row, applied to the US map and row.
        String savedUsBroker = BrokerPrefs.getUsBroker(this);
        if(savedUsBroker != null && TradeProvider.isInitialized() && TradeProvider.getInstance().getConfig().brokers.usBrokers != null && TradeProvider.getInstance().getConfig().brokers.usBrokers.contains(savedUsBroker)) {
            for (BrokerInfo brokerInfo : usBrokers.values()) {
                if (brokerInfo.code.equals(savedUsBroker)) {
                    usLayout.setTag(brokerInfo);
                    ivUs.setVisibility(View.VISIBLE);
                    ivUs.setImageResource(brokerInfo.iconRes);
                    tvUs.setText(brokerInfo.name);
                    break;
                }
            }
        }

        
        // Same restore rule as the HK row, applied to the CN map and row.
        String savedCnBroker = BrokerPrefs.getCnBroker(this);
        if(savedCnBroker != null && TradeProvider.isInitialized() && TradeProvider.getInstance().getConfig().brokers.cnBrokers != null && TradeProvider.getInstance().getConfig().brokers.cnBrokers.contains(savedCnBroker)) {
            for (BrokerInfo brokerInfo : cnBrokers.values()) {
                if (brokerInfo.code.equals(savedCnBroker)) {
                    cnLayout.setTag(brokerInfo);
                    ivCn.setVisibility(View.VISIBLE);
                    ivCn.setImageResource(brokerInfo.iconRes);
                    tvCn.setText(brokerInfo.name);
                    break;
                }
            }
        }
    }

    private void setHkHint() {
        tvHk.setHint(R.string.trading_broker_selection_hint_hk);
    }

    /**
     * The row's current code lets the dialog know the existing pick; when the row has no tag the
     * fixed string "nd" is sent instead. The HK row passes 0 as the first argument, the CN row 1
     * and the US row 2, and the callback resolves the returned code against the HK map.
     */
    private void openHkBrokerDialog(ArrayMap<String, BrokerInfo> hkBrokers, View v) {
        BrokerInfo tag = (BrokerInfo) hkLayout.getTag();
        String currentCode = tag == null ? "nd" : tag.code;
        BrokerSelectionDialog dialog = BrokerSelectionDialog.newInstance(0, true, false, currentCode,
                (selectCode) -> applyHkBroker(hkBrokers, selectCode));
        dialog.show(getSupportFragmentManager(), BrokerSelectionDialog.TAG);
    }

    private void setUsHint() {
        tvUs.setHint(R.string.trading_broker_selection_hint_hk);
    }

    private void openUsBrokerDialog(ArrayMap<String, BrokerInfo> usBrokers, View v) {
        BrokerInfo tag = (BrokerInfo) usLayout.getTag();
        String currentCode = tag == null ? "nd" : tag.code;
        BrokerSelectionDialog dialog = BrokerSelectionDialog.newInstance(2, true, false, currentCode,
                (selectCode) -> applyUsBroker(usBrokers, selectCode));
        dialog.show(getSupportFragmentManager(), BrokerSelectionDialog.TAG);
    }

    private void setCnHint() {
        tvCn.setHint(R.string.trading_broker_selection_hint_hk);
    }

    private void openCnBrokerDialog(ArrayMap<String, BrokerInfo> cnBrokers, View v) {
        BrokerInfo tag = (BrokerInfo) cnLayout.getTag();
        String currentCode = tag == null ? "nd" : tag.code;
        BrokerSelectionDialog dialog = BrokerSelectionDialog.newInstance(1, true, false, currentCode,
                (selectCode) -> applyCnBroker(cnBrokers, selectCode));
        dialog.show(getSupportFragmentManager(), BrokerSelectionDialog.TAG);
    }

    /**
     * A code found in the map fills the row; any other code empties it, so tag, icon and text
     * always change together.
     */
    private void applyHkBroker(ArrayMap<String, BrokerInfo> hkBrokers, String code) {
        BrokerInfo info = hkBrokers.get(code);
        if (info != null) {
            hkLayout.setTag(info);
            ivHk.setVisibility(View.VISIBLE);
            ivHk.setImageResource(info.iconRes);
            tvHk.setText(info.name);
        } else {
            hkLayout.setTag(null);
            ivHk.setVisibility(View.GONE);
            // Resource id 0 removes the drawable from the ImageView.
            ivHk.setImageResource(0);
            tvHk.setText("");
        }
    }

    private void applyUsBroker(ArrayMap<String, BrokerInfo> usBrokers, String code) {
        BrokerInfo info = usBrokers.get(code);
        if (info != null) {
            usLayout.setTag(info);
            ivUs.setVisibility(View.VISIBLE);
            ivUs.setImageResource(info.iconRes);
            tvUs.setText(info.name);
        } else {
            usLayout.setTag(null);
            ivUs.setVisibility(View.GONE);
            ivUs.setImageResource(0);
            tvUs.setText("");
        }
    }

    private void applyCnBroker(ArrayMap<String, BrokerInfo> cnBrokers, String code) {
        BrokerInfo info = cnBrokers.get(code);
        if (info != null) {
            cnLayout.setTag(info);
            ivCn.setVisibility(View.VISIBLE);
            ivCn.setImageResource(info.iconRes);
            tvCn.setText(info.name);
        } else {
            cnLayout.setTag(null);
            ivCn.setVisibility(View.GONE);
            ivCn.setImageResource(0);
            tvCn.setText("");
        }
    }

    /**
     * Builds a BrokerInfo with a localized name and logo for each recognized code. Unknown codes
     * fall through the switch and are not added, and a repeated code replaces its entry with a new
     * one built the same way.
     */
    private void registerBroker(ArrayMap<String, BrokerInfo> brokers, String code) {
        switch (code) {
            case "AATG":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_aatg), R.drawable.trading_small_logo_aatg));
                break;
            case "BCHK":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_brilalix), R.drawable.trading_small_logo_boc));
                break;
            case "BOCM":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_boc_macau), R.drawable.trading_small_logo_bocm));
                break;
            case "CBHK":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_citibank), R.drawable.trading_small_logo_citi));
                break;
            case "KGCL":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_kaisa), R.drawable.trading_small_logo_kaisa));
                break;
            case "USSL":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_usmart), R.drawable.trading_small_logo_usmart));
                break;
            case "MIVONIX":
                brokers.put(code, new BrokerInfo(code, getString(R.string.trading_mivonix), R.drawable.trading_mivonix_menu_logo));
                break;
        }
    }

    /**
     * Resets the on-screen state only; BrokerPrefs changes only in saveSelections, so closing
     * afterwards keeps the stored brokers.
     */
    private void clearSelections(View view) {

        hkLayout.setTag(null);
        ivHk.setImageResource(0);
        ivHk.setVisibility(View.GONE);
        tvHk.setText("");
        usLayout.setTag(null);
        ivUs.setImageResource(0);
        ivUs.setVisibility(View.GONE);
        tvUs.setText("");
        cnLayout.setTag(null);
        ivCn.setImageResource(0);
        ivCn.setVisibility(View.GONE);
        tvCn.setText("");

    }

    /**
     * Each market is written independently: a tagged row stores its BrokerInfo code, and an empty
     * row removes that market's stored entry.
     */
    private void saveSelections(View view) {

        if(hkLayout.getTag() != null) {
            BrokerPrefs.setHkBroker(this, ((BrokerInfo) hkLayout.getTag()).code);
        } else {
            BrokerPrefs.clearHkBroker(this);
        }

        if(usLayout.getTag() != null) {
            BrokerPrefs.setUsBroker(this, ((BrokerInfo) usLayout.getTag()).code);
        } else {
            BrokerPrefs.clearUsBroker(this);
        }

        if(cnLayout.getTag() != null) {
            BrokerPrefs.setCnBroker(this, ((BrokerInfo) cnLayout.getTag()).code);
        } else {
            BrokerPrefs.clearCnBroker(this);
        }

        setResult(android.app.Activity.RESULT_OK);
        finish();
    }

    /**
     * Finishes without setResult, so the launching activity receives the default RESULT_CANCELED.
     */
    private void closeActivity(View view) {
        finish();
    }

    public static void launch(Activity activity) {
        // 432 is the request code the caller receives back in onActivityResult for this screen.
        ActivityCompat.startActivityForResult(activity, new Intent(activity, TradingDefaultBrokerActivity.class), 432, null);
    }
}
