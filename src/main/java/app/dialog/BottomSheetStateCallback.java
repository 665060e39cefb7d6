package app.dialog;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * On STATE_DRAGGING this repeats the setState(STATE_EXPANDED) call that setupBottomSheet makes when the sheet is shown.
 */
class BottomSheetStateCallback extends BottomSheetBehavior.BottomSheetCallback {
    final BottomSheetBehavior behavior;

    BottomSheetStateCallback(BaseBottomSheetDialog dialog, BottomSheetBehavior behavior) {
        this.behavior = behavior;
    }

    @Override
    public void onSlide(View bottomSheet, float slideOffset) {
    }

    @Override
    public void onStateChanged(View bottomSheet, int newState) {
        if (newState == BottomSheetBehavior.STATE_DRAGGING) {
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
