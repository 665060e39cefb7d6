/*
 * Base bottom sheet fragment that, once its dialog is shown, makes the sheet transparent, sizes it
 * to the share of display height given by getHeightRatio, and opens it expanded. A
 * BottomSheetStateCallback registered at that point sets the sheet back to expanded whenever a
 * drag starts. An optional dismiss listener runs after the fragment's own dismiss handling.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.valletro.dzh.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class BaseBottomSheetDialog extends BottomSheetDialogFragment {
    private DialogInterface.OnDismissListener dismissListener;

    public void setDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sheet setup waits for the show listener, where the design_bottom_sheet container is
        // looked up in the shown dialog.
        dialog.setOnShowListener(this::setupBottomSheet);
        return dialog;
    }

    private void setupBottomSheet(DialogInterface dialoginterface) {
        BottomSheetDialog dialog = (BottomSheetDialog) dialoginterface;
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        bottomSheet.setBackgroundColor(bottomSheet.getResources().getColor(R.color.transparent));
        // With the default ratio of 0.8 on a 2000-pixel-high display, the sheet is 1600 pixels
        // tall.
        bottomSheet.getLayoutParams().height = Math.round(getHeightRatio() * getActivity().getResources().getDisplayMetrics
                ().heightPixels);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // The peek height is the full display height, which is at least the sheet's height for any
        // ratio up to 1.
        bottomSheetBehavior.setPeekHeight(getActivity().getResources().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetStateCallback(this, bottomSheetBehavior));
    }

    /**
     * Subclasses override this to choose the sheet's share of the display height.
     */
    public float getHeightRatio() {
        return 0.8f;
    }
}
