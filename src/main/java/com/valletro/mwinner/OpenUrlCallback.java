/*
 * Button handler for a message dialog on MainActivity that carries a url. Confirming opens the url
 * with a plain view intent, and the secondary action does nothing. The disclaimer action starts
 * TradingIntroActivity through startTradingIntroForBroker, with a deeplink built for the "BCHK"
 * account item, the stored language (0 when unset) and request code 889.
 */
package com.valletro.mwinner;

import android.content.Intent;
import android.net.Uri;

import app.dialog.input.ButtonMessageDialog;

import app.trade.TradeProvider;

class OpenUrlCallback implements ButtonMessageDialog.ActionListener2 {

    final MainActivity mainActivity;
    final String url;

    OpenUrlCallback(MainActivity mainActivity, String url) {
        this.mainActivity = mainActivity;
        this.url = url;
    }

    @Override
    public void onConfirm() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mainActivity.startActivity(intent);
    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onDisclaimer() {
        MainActivity activity = mainActivity;
        TradingIntroActivity.startTradingIntroForBroker(activity,
                TradingIntroActivity.getDeeplinkUrl(activity, TradeProvider.getInstance().getItem("BCHK"), MainActivity.settings.getIntExtra("language", 0), false), 889);
    }
}
