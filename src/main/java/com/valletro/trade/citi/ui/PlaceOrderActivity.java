/*
 * Hosts the order-entry flow: a PlaceOrderFragment built from the intent extras, later replaced by
 * an acknowledgement message. currentStep mirrors the step of the shown fragment and drives the
 * two footer buttons' labels, enabled state and actions. The fragments call back into syncStep,
 * updateButtons, setButtonsEnabled, setProgressVisible and postAcknowledgement as the flow moves
 * on. start packs the type and key under "km" and "kib", and onCreate reads them back from there.
 */
package com.valletro.trade.citi.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.valletro.trade.citi.BaseCitiActivity;
import com.valletro.trade.citi.ui.fragment.BaseOrderFragment.OrderStep;
import com.valletro.trade.citi.ui.fragment.OrderConfirmationFragment;
import com.valletro.trade.citi.ui.fragment.PlaceOrderFragment;
import com.valletro.trade.citi.ui.fragment.SimpleMessageFragment;
import com.kaopiz.kprogresshud.KProgressHUD;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.TradingManager;
import app.util3.AppUtils;
import app.util3.Logger2;

public class PlaceOrderActivity extends BaseCitiActivity {
    private static final String TAG = "PlaceOrderActivity";

    private KProgressHUD progressHud;
    private SimpleMessageFragment acknowledgementFragment;
    private PlaceOrderFragment orderFragment;
    private Button leftButton;
    private Button rightButton;
    /**
     * The step is only copied from a fragment and never follows it on its own. After the fragment
     * changes its step, syncStep and then updateButtons must be called to keep the buttons in
     * line.
     */
    private OrderStep currentStep;
    /**
     * Holds the "kib" extra, which is passed to the order fragment unchanged.
     */
    private String detailKey = null;

    private void onCloseClicked(View view) {
        finish();
    }

    /**
     * In both order steps the left button, labelled confirm or submit, is handed to the fragment,
     * which decides what to do next. On the acknowledgement step it just closes the screen.
     */
    private void onLeftClicked(View view) {
        switch (currentStep) {
            case PLACE_ORDER:
            case ORDER_CONFIRMATION:
                if( orderFragment != null ) { orderFragment.onConfirmClicked(); }
                break;
            case ORDER_ACKNOWLEDGEMENT:
                finish();
                break;
        }
    }

    /**
     * In both order steps the right button, labelled reset or back, asks the fragment to refresh
     * its options. On acknowledgement it opens order status through the login path and closes this
     * screen.
     */
    private void onRightClicked(View view) {
        switch (currentStep) {
            case PLACE_ORDER:
            case ORDER_CONFIRMATION:
                if( orderFragment != null ) { orderFragment.refreshOrderOptions(); }
                break;
            case ORDER_ACKNOWLEDGEMENT:
                TradingManager.getCitiTradingManager().openOrderStatusWithLogin(this);
                finish();
                break;
        }
    }

    /**
     * The message is the prefix, one space, then the key. For example, key "A1" gives "<prefix>
     * A1". The fragment is registered under OrderConfirmationFragment's tag.
     * commitAllowingStateLoss lets the swap go through even after the activity's state has been
     * saved.
     */
    private void showAcknowledgement(String orderKey) {
        String title = getString(StringIds2.ackTitle);
        String message = getString(StringIds2.ackMessagePrefix)+" "+orderKey;
        acknowledgementFragment = SimpleMessageFragment.newInstance(OrderStep.ORDER_ACKNOWLEDGEMENT, title, message);
        currentStep = acknowledgementFragment.getOrderStep();
        getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainerId, acknowledgementFragment, OrderConfirmationFragment.TAG).commitAllowingStateLoss();
        updateButtons();
    }

    public static void start(Activity activity, int type, String detailKey) {
        Intent intent = new Intent(activity, PlaceOrderActivity.class);
        Bundle data = new Bundle();
        data.putInt("km", type);
        data.putString("kib", detailKey);
        intent.putExtras(data);
        ContextCompat.startActivity(activity, intent, null);
    }

    /**
     * Only an attached order fragment is read; otherwise the step stays as it was. Button state is
     * not touched here.
     */
    public void syncStep()
    {
        if( orderFragment != null && orderFragment.isAdded() )
        {
            currentStep = orderFragment.getOrderStep();
        }
    }

    /**
     * Can be called from any thread, because the fragment swap is moved onto the UI thread.
     */
    public void postAcknowledgement(String orderKey) {
        runOnUiThread(() -> showAcknowledgement(orderKey));
    }

    public void setProgressVisible(boolean isVisible) {
        if (isVisible) {
            progressHud.show();
        } else {
            progressHud.dismiss();
        }
    }

    public void setButtonsEnabled(boolean left, boolean right) {
        leftButton.setEnabled(left);
        rightButton.setEnabled(right);
    }

    /**
     * In PLACE_ORDER the left button starts disabled until the fragment enables it through
     * setButtonsEnabled. Steps without a case here, such as NA or the amend and cancel steps,
     * leave the labels and enabled state as they are.
     */
    public void updateButtons() {
        switch (currentStep) {
            case PLACE_ORDER:
                rightButton.setText(StringIds2.resetButtonText);
                leftButton.setText(StringIds2.confirmButtonText);
                setButtonsEnabled(false, true);
                break;
            case ORDER_CONFIRMATION:
                rightButton.setText(StringIds2.backButtonText);
                leftButton.setText(StringIds2.submitButtonText);
                setButtonsEnabled(true, true);
                break;
            case ORDER_ACKNOWLEDGEMENT:
                rightButton.setText(StringIds2.homeButtonText);
                leftButton.setText(StringIds2.closeButtonText);
                setButtonsEnabled(true, true);
                break;
        }
    }

    /**
     * While the order fragment reports that login is needed, back is swallowed and the step is
     * copied again. If it does not, control falls into the acknowledgement check, and back is
     * swallowed only if that fragment needs login. Every other path gets the normal back
     * behaviour.
     */
    @Override
    public void onBackPressed() {
        switch (currentStep) {
            case PLACE_ORDER:
            case ORDER_CONFIRMATION:
                if( orderFragment != null && orderFragment.isLoginRequired() ) {
                    currentStep = orderFragment.getOrderStep();
                    return;
                }
            case ORDER_ACKNOWLEDGEMENT:
                if( acknowledgementFragment != null && acknowledgementFragment.isLoginRequired() )
                {
                    return;
                }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.placeOrderLayout);

        TextView titleView = findViewById(StringIds.titleViewId);
        titleView.setText(StringIds2.placeOrderTitle);

        progressHud = AppUtils.createLoadingHud(this);
        if( getIntent().getExtras() != null )
        {
            detailKey = getIntent().getExtras().getString( "kib" );
            // Bundle.getInt returns 0 when "km" is missing, so the fragment type falls back to 0.
            orderFragment = PlaceOrderFragment.newInstance( getIntent().getExtras().getInt( "km" ), detailKey );
            currentStep = orderFragment.getOrderStep();
            getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainerId, orderFragment, PlaceOrderFragment.TAG).commit();
        }
        else
        {
            Logger2.info(TAG, "[onCreate] PlaceOrderActivity cannot init successfully, missing bundle data");
            finish();
        }

        findViewById(StringIds.closeButtonId).setOnClickListener(this::onCloseClicked);
        leftButton = findViewById(StringIds.leftButtonId);
        rightButton = findViewById(StringIds.rightButtonId);
        // The labels are set from the step taken from the fragment above, before the click
        // handlers are attached.
        updateButtons();

        leftButton.setOnClickListener(this::onLeftClicked);
        rightButton.setOnClickListener(this::onRightClicked);
    }

    @Override
    protected void onDestroy() {
        progressHud.dismiss();
        super.onDestroy();
    }
}
