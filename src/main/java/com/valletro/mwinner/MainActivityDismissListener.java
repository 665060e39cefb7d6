/*
 * Reacts to a dialog on MainActivity being dismissed by refreshing the fragment currently in
 * container_body. An HKQuoteFragment gets onReceiveEvent(1), a DetailedQuoteFragment is reloaded,
 * and any other fragment, or none, is left untouched.
 */
package com.valletro.mwinner;

import android.content.DialogInterface;

import androidx.fragment.app.Fragment;

import com.valletro.dzh.R;

class MainActivityDismissListener implements DialogInterface.OnDismissListener {

    final MainActivity mainActivity;

    MainActivityDismissListener(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Fragment fragment = mainActivity.getSupportFragmentManager().findFragmentById(R.id.container_body);
        if (fragment instanceof com.valletro.mwinner.fragment.HKQuoteFragment) {
            ((com.valletro.mwinner.fragment.HKQuoteFragment) fragment).onReceiveEvent(1);
        } else {
            if (fragment instanceof com.valletro.mwinner.fragment.DetailedQuoteFragment) {
                ((com.valletro.mwinner.fragment.DetailedQuoteFragment) fragment).reload();
            }
        }
    }
}
