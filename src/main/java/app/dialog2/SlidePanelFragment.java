package app.dialog2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.trading2.LayoutIds;
import app.trading2.StringIds;
import app.trading2.StringIds2;
import app.trading2.ThemeIds2;
import app.trading2.TradingManager;

import app.util3.Logger2;

/**
 * Bottom panel that slides in by its own height. Close slides it back out and then calls dismiss().
 * Confirm grows it to its parent's height, fades the scrim, and then reports to the listener.
 */
public class SlidePanelFragment extends ThemedFragment {

    public static final String TAG = "g";

    private OnHideListener listener;
    private View panel;
    private View scrim;
    private int expandedHeight = 0;
    private int panelHeight = 0;
    private boolean dismissed = false;

    public SlidePanelFragment() {

    }

    /**
     * The "klt" flag goes into the arguments and picks the message in onViewCreated. The listener is kept
     * only in a field, not in the arguments.
     */
    public static SlidePanelFragment newInstance(boolean isKlt, OnHideListener listener) {
        SlidePanelFragment fragment = new SlidePanelFragment();
        Bundle args = new Bundle();
        args.putBoolean("klt", isKlt);
        fragment.setArguments(args);
        fragment.setListener(listener);
        return fragment;
    }

    /**
     * Set listener
     *
     * @param listener on hide listener
     */
    public void setListener(OnHideListener listener) {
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
        // dismissed becomes true only after the expand animation ends, so a fully expanded panel
        // gets dismiss() on the next onResume().
        if (dismissed) {
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        panel = view.findViewById(StringIds.panel);
        scrim = view.findViewById(StringIds.scrim);

        // When getArguments() is null, the message keeps whatever text the layout gives it.
        if (getArguments() != null) {
            boolean isKlt = getArguments().getBoolean("klt");
            TextView tvTitle = view.findViewById(StringIds.panelMessage);
            tvTitle.setText(isKlt ? StringIds2.kltMessage : StringIds2.defaultMessage);
        }
        view.findViewById(StringIds.panelClose).setOnClickListener(this::onCollapseClick);
        view.findViewById(StringIds.panelConfirm).setOnClickListener(this::onExpandClick);
        view.findViewById(StringIds.panelAction).setOnClickListener(this::onActionClick);


        // Posted so the heights are read after layout. Read directly here they can still be 0, and
        // the panel would not move.
        panel.post(this::measureAndShow);
    }

    private void onCollapseClick(View view) {
        slideOut();
    }

    private void onExpandClick(View view) {
        expand();
    }

    private void onActionClick(View view) {
        try {
            // Any exception, including one from a null getActivity(), is logged instead of thrown.
            getActivity().startActivity(TradingManager.getCitiTradingManager().getPendingIntent());
        } catch (Exception e) {
            Logger2.error(TAG, e);
        }
    }

    private void measureAndShow() {
        // The parent's height is the target of expand(). The panel's own height is the slide
        // distance.
        expandedHeight = ((View) panel.getParent()).getMeasuredHeight();
        panelHeight = panel.getMeasuredHeight();
        slideIn();
    }

    private void slideIn() {
        // Example: a 400 px panel starts at translationY 400 and reaches 0 after 300 ms.
        ObjectAnimator anim = ObjectAnimator.ofFloat(panel, "translationY", new float[]{panelHeight, 0f});
        anim.setDuration(300);
        anim.start();
    }

    private void slideOut() {
        ObjectAnimator anim = ObjectAnimator.ofFloat(panel, "translationY", new float[]{0f, panelHeight});
        anim.setDuration(300);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dismiss();
            }
        });
        anim.start();
    }


    // Grow the panel to its parent's height while fading out the scrim, then notify the listener
    private void expand() {
        // The duration set on the AnimatorSet below applies to both animators. Example: the height
        // goes from 400 to 1200 while alpha goes from 1 to 0, both over 200 ms.
        ValueAnimator heightAnim = ValueAnimator.ofInt(this.panelHeight, this.expandedHeight);
        heightAnim.addUpdateListener(this::applyAnimatedHeight);

        ObjectAnimator scrimAnim = ObjectAnimator.ofFloat(scrim, "alpha", 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(heightAnim, scrimAnim);
        set.setDuration(200);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissed = true;
                if (listener != null) {
                    listener.onHidden();
                }
            }
        });
        set.start();

    }

    private void applyAnimatedHeight(ValueAnimator value) {
        // The animator was built with ofInt, so each value is an Integer. Reassigning the params
        // makes the new height take effect.
        int animatedValue = (int) value.getAnimatedValue();
        ViewGroup.LayoutParams params = panel.getLayoutParams();
        params.height = animatedValue;
        panel.setLayoutParams(params);
    }

    public interface OnHideListener {
        void onHidden();
    }
}
