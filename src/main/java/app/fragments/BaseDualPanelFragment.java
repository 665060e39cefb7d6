/*
 * Keeps up to two BubblePopupController2 panels for a subclass and clears them when the fragment's
 * view is destroyed. initPanels builds them from pairs of views and the activity's Setting.
 * bindStock first calls the subclass's preparePanel hook and then hands the Stock to that panel.
 * clearPanel resets the panel, hides it and deselects its toggle, then calls onPanelCleared. Only
 * indexes 0 and 1 are valid.
 */
package app.fragments;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.valletro.android.dm.model.Stock;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.Setting;

import app.bubble.BubblePopupController2;

public abstract class BaseDualPanelFragment extends BaseDataFragment {
    /**
     * Slot 0 pairs the first and third views given to initPanels, and slot 1 the second and
     * fourth; a slot stays null when its first view was null.
     */
    private BubblePopupController2[] panels;
    protected Handler mainHandler;

    public BaseDualPanelFragment() {
        this.panels = new BubblePopupController2[2];
        this.mainHandler = new Handler(Looper.getMainLooper());
    }


    protected BubblePopupController2 getPanel(final int index) {
        return this.panels[index];
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only slots that were built get cleared, so onPanelCleared runs once per existing panel,
        // after the superclass has handled the view teardown.
        for (int i = 0; i < this.panels.length; ++i) {
            if (this.panels[i] != null) {
                this.clearPanel(i);
            }
        }
    }

    protected void initPanels(final View view, final View view2, final View view3, final View view4) {
        final Setting setting = ((MainActivity) this.getActivity()).getSetting();
        if (view != null) {
            this.panels[0] = new BubblePopupController2(view, view3, setting);
        }
        if (view2 != null) {
            this.panels[1] = new BubblePopupController2(view2, view4, setting);
        }
    }

    protected boolean hasPanelMode() {
        return ((MainActivity) this.requireActivity()).isAlertShowing();
    }

    /**
     * preparePanel runs before updateStock so a subclass can set up the slot; the panel at index
     * must already exist, because there is no null check here.
     */
    protected boolean bindStock(final int index, final Stock stock) {
        this.preparePanel(index);
        return this.panels[index].updateStock(stock);
    }

    protected void clearPanel(final int index) {
        this.panels[index].resetFlags();
        this.panels[index].setRootVisibility(View.GONE);
        this.panels[index].getToggleView().setSelected(false);
        this.onPanelCleared(index);
    }

    protected abstract void preparePanel(final int index);

    protected abstract void onPanelCleared(final int index);
}
