/*
 * Screen that either cancels or amends an existing order, chosen by the mode extra given to start
 * (0 for cancel, 1 for amend). onCreate reads the order reference, price, quantity-or-stop-price
 * and good-till-date extras, puts the matching fragment into the container and records that
 * fragment's OrderStep in state. The two footer buttons act according to state, and
 * updateButtonTexts relabels them each time state changes. The public post methods can be called
 * from any thread because each goes through runOnUiThread before it swaps in a result fragment or
 * re-reads the amend fragment's step.
 */
package com.valletro.trade.citi.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.valletro.trade.citi.BaseCitiActivity;
import com.valletro.trade.citi.ui.fragment.AmendOrderFragment;
import com.valletro.trade.citi.ui.fragment.BaseOrderFragment;
import com.valletro.trade.citi.ui.fragment.OrderConfirmationFragment;
import com.valletro.trade.citi.ui.fragment.OrderStatusFragment;
import com.valletro.trade.citi.ui.fragment.SimpleMessageFragment;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.util3.AppUtils;

import com.kaopiz.kprogresshud.KProgressHUD;

public class EditOrderActivity extends BaseCitiActivity {

    /**
     * 0 selects the cancel flow and 1 the amend flow; any other value shows no fragment.
     */
    private int mode;

    private View backButton;
    private Button leftButton;
    private Button rightButton;

    /**
     * These values are read from the launch extras and passed unchanged to the chosen fragment's
     * newInstance.
     */
    private String orderRef;
    private String priceParam;
    private String quantityOrStopPrice;
    private String goodTillDate;

    /**
     * Current step of the flow; it decides both the button labels and what each button click does,
     * so every change to it is followed by updateButtonTexts.
     */
    private BaseOrderFragment.OrderStep state;
    /**
     * Only one of cancelFragment and amendFragment is created, depending on mode; the other stays
     * null, which is why the click handlers check for null.
     */
    private OrderStatusFragment cancelFragment;
    private AmendOrderFragment amendFragment;

    /**
     * Created in onCreate; onDestroy dismisses it without a null check, so it has to exist by
     * then.
     */
    private KProgressHUD progressHud;

    private void updateProgress(boolean show) {
        if (show) {
            progressHud.show();
        } else {
            progressHud.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        progressHud.dismiss();
        super.onDestroy();
    }

    /**
     * Takes whatever step the amend fragment now reports, so state and the labels follow the
     * fragment rather than the value recorded in onCreate.
     */
    private void onAmendLoaded() {
        state = amendFragment.getOrderStep();
        updateButtonTexts();
    }

    private void showModificationResult() {
        // The result fragment is built in the ORDER_MODIFICATION_RESULT step, which onCloseClicked
        // later checks in order to return RESULT_OK.
        BaseOrderFragment f = SimpleMessageFragment.newInstance(BaseOrderFragment.OrderStep.ORDER_MODIFICATION_RESULT, getString(StringIds2.modificationResultMessage), null);
        state = f.getOrderStep();
        // commitAllowingStateLoss lets the replacement go through even after the activity's state
        // has been saved, where a plain commit would throw.
        getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainer, f, OrderConfirmationFragment.TAG).commitAllowingStateLoss();
        updateButtonTexts();
    }

    private void onAmendUpdated() {
        state = amendFragment.getOrderStep();
        updateButtonTexts();
    }

    private void showCancelResult() {
        BaseOrderFragment f = SimpleMessageFragment.newInstance(BaseOrderFragment.OrderStep.ORDER_MODIFICATION_RESULT, getString(StringIds2.modificationResultMessage), null);
        state = f.getOrderStep();
        getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainer, f, OrderConfirmationFragment.TAG).commitAllowingStateLoss();

        updateButtonTexts();
    }

    public void setButtonsEnabled(boolean leftEnabled, boolean rightEnabled) {
        leftButton.setEnabled(leftEnabled);
        rightButton.setEnabled(rightEnabled);
    }

    /**
     * Closing from the result screen counts as success: RESULT_OK is returned only when the
     * fragment in the container is at ORDER_MODIFICATION_RESULT, and closing at any earlier step
     * returns RESULT_CANCELED.
     */
    private void onCloseClicked(View view) {
        Fragment f = getSupportFragmentManager().findFragmentById(StringIds.fragmentContainer);

        if ( f != null && f instanceof BaseOrderFragment &&
                ((BaseOrderFragment) f).getOrderStep().equals(BaseOrderFragment.OrderStep.ORDER_MODIFICATION_RESULT)) {
            setResult(RESULT_OK);
            finish();
            return;
        }

        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The left button is the forward action: it confirms a cancel or an amend through the
     * fragment, and on the result screen it finishes with RESULT_CANCELED and an empty Intent.
     */
    private void onLeftButtonClicked(View view) {
        switch (state) {
            case CANCEL_ORDER: {
                if (cancelFragment != null) {
                    cancelFragment.cancelOrder();
                }
                break;
            }

            // Both amend steps make the same onConfirmClick call; only their button labels differ.
            case AMEND_ORDER_CONFIRMATION:
            case AMEND_ORDER: {
                if (amendFragment != null) {
                    amendFragment.onConfirmClick();
                }
                break;
            }

            case ORDER_MODIFICATION_RESULT: {
                setResult(RESULT_CANCELED, new Intent());
                finish();
                break;
            }

        }
    }

    /**
     * The right button backs out. At the cancel step it simulates a tap on the close button, so
     * the activity ends with RESULT_CANCELED through onCloseClicked. At the amend steps it passes
     * the back press to the fragment, and on the result screen it returns RESULT_OK.
     */
    private void onRightButtonClicked(View view) {
        switch (state) {
            case CANCEL_ORDER: {
                backButton.performClick();
                break;
            }

            case AMEND_ORDER_CONFIRMATION:
            case AMEND_ORDER: {
                if (amendFragment != null) {
                    amendFragment.handleBackPress();
                }
                break;
            }

            case ORDER_MODIFICATION_RESULT: {
                setResult(RESULT_OK);
                finish();
                break;
            }

        }
    }

    /**
     * A state not listed here keeps the current labels. onCreate sets the first labels itself, so
     * the cancel flow starts with cancelOrderLeftButton and cancelOrderRightButton rather than the
     * CANCEL_ORDER texts set here.
     */
    private void updateButtonTexts() {
        switch (state) {
            case CANCEL_ORDER: {
                leftButton.setText(StringIds2.confirmButton);
                rightButton.setText(StringIds2.cancelOrderBackButton);
                break;
            }

            case AMEND_ORDER_CONFIRMATION: {
                leftButton.setText(StringIds2.confirmButton);
                rightButton.setText(StringIds2.amendOrderRightButton);
                break;
            }

            case AMEND_ORDER: {
                leftButton.setText(StringIds2.amendOrderLeftButton);
                rightButton.setText(StringIds2.amendOrderRightButton);
                break;
            }

            case ORDER_MODIFICATION_RESULT: {
                leftButton.setText(StringIds2.resultLeftButton);
                rightButton.setText(StringIds2.resultRightButton);
                break;
            }
        }
    }

    /**
     * Packs the arguments under the keys that onCreate reads back (km, krn, kp, kp2, kgtd) and
     * starts the screen for a result, which reaches the caller's onActivityResult with
     * requestCode.
     */
    public static void start(FragmentActivity activity, int requestCode, int mode,  String orderReference, String price, String quantityOrStopPrice, String goodTillDate) {
        Intent intent = new Intent(activity, EditOrderActivity.class);
        Bundle args = new Bundle();
        args.putInt("km", mode);
        args.putString("krn", orderReference);
        args.putString("kp", price);
        args.putString("kp2", quantityOrStopPrice);
        args.putString("kgtd", goodTillDate);
        intent.putExtras(args);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    /**
     * Like the other post methods, this can be called from any thread because the UI work is
     * handed to runOnUiThread.
     */
    public void postAmendLoaded() {
        runOnUiThread(() -> onAmendLoaded());
    }

    public void postModificationResult() {
        runOnUiThread(() -> showModificationResult());
    }

    public void postAmendUpdated() {
        runOnUiThread(() -> onAmendUpdated());
    }

    public void postCancelResult() {
        runOnUiThread(() -> showCancelResult());
    }

    public void postProgress(boolean show) {
        runOnUiThread(() -> updateProgress(show));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.editOrderActivity);
        progressHud = AppUtils.createLoadingHud(this);
        leftButton = findViewById(StringIds.leftButton);
        rightButton = findViewById(StringIds.rightButton);
        backButton = findViewById(StringIds.closeButton);

        // Without extras the screen returns RESULT_CANCELED and finishes.
        if (getIntent().getExtras() != null) {
            mode = getIntent().getExtras().getInt("km");
            orderRef = getIntent().getExtras().getString("krn");
            priceParam = getIntent().getExtras().getString("kp");
            quantityOrStopPrice = getIntent().getExtras().getString("kp2");
            goodTillDate = getIntent().getExtras().getString("kgtd");
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }

        switch (mode) {
            case 0: {
                TextView title = findViewById(StringIds.titleText);
                title.setText(StringIds2.cancelOrderTitle);
                // The fragment's own step becomes the initial state before the fragment is
                // committed into the container.
                cancelFragment = OrderStatusFragment.newInstance(orderRef, priceParam, quantityOrStopPrice, goodTillDate);
                state = cancelFragment.getOrderStep();
                getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainer, cancelFragment, OrderStatusFragment.TAG).commit();

                leftButton.setText(StringIds2.cancelOrderLeftButton);
                rightButton.setText(StringIds2.cancelOrderRightButton);
                break;
            }

            case 1: {
                TextView title = findViewById(StringIds.titleText);
                title.setText(StringIds2.amendOrderTitle);
                amendFragment = AmendOrderFragment.newInstance(orderRef, priceParam, quantityOrStopPrice, goodTillDate);
                state = amendFragment.getOrderStep();
                getSupportFragmentManager().beginTransaction().replace(StringIds.fragmentContainer, amendFragment, AmendOrderFragment.TAG).commit();

                leftButton.setText(StringIds2.amendOrderLeftButton);
                rightButton.setText(StringIds2.amendOrderRightButton);
                break;
            }

        }

        // Listeners are attached last, after state and the labels have been set.
        backButton.setOnClickListener(this::onCloseClicked);
        leftButton.setOnClickListener(this::onLeftButtonClicked);
        rightButton.setOnClickListener(this::onRightButtonClicked);
    }
}
