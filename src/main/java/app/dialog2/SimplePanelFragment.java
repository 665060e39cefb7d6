package app.dialog2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util3.Logger2;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.ThemeIds2;
import app.trading2.TradingManager;

/**
 * Simple panel fragment
 *
 */
public class SimplePanelFragment extends ThemedFragment {



    /**
     * Same layout as SlidePanelFragment but with no scrim and no expand. Confirm calls dismiss() at
     * once and then the listener.
     */
    private OnConfirmListener listener;
    private View panel;
    private int panelHeight = 0;

    /**
     * simple panel
     */
    public SimplePanelFragment() {
    }

    /**
     * simple panel
     *
     * @param listener on confirm listener
     */
    public static SimplePanelFragment newInstance(OnConfirmListener listener) {
        SimplePanelFragment fragment = new SimplePanelFragment();
        // The listener is kept only in a field. This fragment takes no arguments.
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Set listener
     *
     * @param listener on confirm listener
     */
    public void setListener(OnConfirmListener listener) {
        this.listener = listener;
    }


    @Override
    public int getLayoutId() {
        return LayoutIds.slidePanel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(2, ThemeIds2.dialogTheme);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        panel = view.findViewById(StringIds.panel);
        TextView tvTitle = view.findViewById(StringIds.panelMessage);
        tvTitle.setText(StringIds2.confirmMessage);

        view.findViewById(StringIds.panelClose).setOnClickListener(this::onDismissClick);
        view.findViewById(StringIds.panelConfirm).setOnClickListener(this::onConfirmClick);
        view.findViewById(StringIds.panelAction).setOnClickListener(this::onActionClick);

        panel.post(this::measureAndShow);
    }

    private void onDismissClick(View view) {
        slideOut();
    }

    private void onConfirmClick(View view) {
        // dismiss() comes first, so onConfirm runs after it, even when the panel is still showing.
        dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    private void onActionClick(View view) {
        try {
            // Any exception, including one from a null getActivity(), is logged under TAG "l".
            getActivity().startActivity(TradingManager.getCitiTradingManager().getPendingIntent());
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    private void measureAndShow() {
        // Runs from the post in onViewCreated, after layout, so the measured height is not the pre-layout 0.
        panelHeight = panel.getMeasuredHeight();
        slideIn();
    }

    private void slideIn() {
        // Example: a 400 px panel starts 400 px low and rises to 0 over 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(panel, "translationY", panelHeight, 0f);
        anim.setDuration(300);
        anim.start();
    }

    private void slideOut() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(panel, "translationY", 0f, panelHeight);
        anim.setDuration(300);
        // dismiss() waits for the end of the slide so the panel visibly leaves first.
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        anim.start();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static final String TAG = "l";
}
