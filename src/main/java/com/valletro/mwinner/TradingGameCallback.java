/*
 * Button handler for a message dialog that holds a trading request's code, text, flag and value
 * until the user picks an action. Confirming passes all four to
 * TradingIntroActivity.openTradingPage, together with the "AATG" account item from TradeProvider
 * and a fixed package name. The disclaimer action starts TradingIntroActivity with a deeplink for
 * the same account, the stored language (0 when unset) and request code 893. The secondary action
 * does nothing.
 */
package com.valletro.mwinner;

import model.TradingAccount;

import app.dialog.input.ButtonMessageDialog;

import app.trade.TradeProvider;

class TradingGameCallback implements ButtonMessageDialog.ActionListener2 {

    final MainActivity mainActivity;
    final int tradingCode;
    final String tradingText;
    final int tradingFlag;
    final float tradingValue;

    TradingGameCallback(MainActivity mainActivity, int tradingCode, String tradingText, int tradingFlag, float tradingValue) {
        this.mainActivity = mainActivity;
        this.tradingCode = tradingCode;
        this.tradingText = tradingText;
        this.tradingFlag = tradingFlag;
        this.tradingValue = tradingValue;
    }

    @Override
    public void onConfirm() {
        TradingAccount tradingAccount = TradeProvider.getInstance().getItem("AATG");
        TradingIntroActivity.openTradingPage(mainActivity, tradingAccount, "com.example.tradinggame", tradingCode, tradingText, tradingFlag, tradingValue);
    }

    @Override
    public void onSecondaryAction() {

    }

    @Override
    public void onDisclaimer() {
        MainActivity activity = this.mainActivity;
        TradingIntroActivity.startTradingIntroForBroker(activity, TradingIntroActivity.getDeeplinkUrl(activity, TradeProvider.getInstance().getItem("AATG"), MainActivity.settings.getIntExtra("language", 0), false), 893);
    }
}
