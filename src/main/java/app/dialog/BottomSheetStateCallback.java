package app.dialog;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/**
 * On state 1 this repeats the c1(3) call that setupBottomSheet makes when the sheet is shown.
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
        if (newState == 1) {
            behavior.setState(3);
        }
    }
}
