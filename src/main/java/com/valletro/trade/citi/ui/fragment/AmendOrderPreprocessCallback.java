/*
 * Handles the server's answer to the final amendment submission sent by
 * AmendOrderFragment.sendAmendOrderConfirmation. On both the response and the failure path, the
 * activity's progress is cleared first. A "200" code tells EditOrderActivity through
 * postModificationResult. Other codes go to handleCommonError on the UI thread, and a dialog with
 * the code is shown if that returns false. A network or decryption failure shows the generic
 * network-error dialog.
 */
package com.valletro.trade.citi.ui.fragment;

import app.model.ApiResponse;

import com.valletro.trade.citi.ui.EditOrderActivity;

import app.util3.Logger2;
import app.util3.AppUtils;

import java.io.IOException;

import app.trading2.StringIds2;
import app.trading2.TradingManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class AmendOrderPreprocessCallback implements Callback {

    final AmendOrderFragment fragment;

    AmendOrderPreprocessCallback(AmendOrderFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onFailure(Call call, IOException e) {
        Logger2.warn(AmendOrderFragment.TAG, "[Network] VALIDATE_AMEND_ORDER", e);
        ((EditOrderActivity) fragment.getActivity()).postProgress(false);
        // OkHttp calls back off the main thread, so the dialog is posted to the UI thread; the
        // fragment must still be attached for getActivity() to serve.
        fragment.getActivity().runOnUiThread(() -> {
            showNetworkError();
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String body = response.body().string();
        ((EditOrderActivity) fragment.getActivity()).postProgress(false);
        try {
            ApiResponse resp = TradingManager.getCitiTradingManager().decryptResponse(body);
            switch (resp.code) {
                case "200":
                    fragment.getActivity().runOnUiThread(() -> {
                        onPreprocessSuccess();
                    });
                    break;

                default:
                    // Here both handleCommonError and the fallback dialog run on the UI thread.
                    fragment.getActivity().runOnUiThread(() -> {
                        if (!TradingManager.getCitiTradingManager().handleCommonError(fragment.getActivity(), resp)) {
                            AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.error_code, resp.code));
                        }
                    });
            }
        } catch (Exception e) {
            // Decryption failures end in the generic error dialog.
            Logger2.error(AmendOrderFragment.TAG, e);
            fragment.getActivity().runOnUiThread(() -> {
                showParseError();
            });
        }
    }

    private void onPreprocessSuccess() {
        ((EditOrderActivity) fragment.getActivity()).postModificationResult();
    }

    private void showParseError() {
        AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.network_error));
    }

    private void showNetworkError() {
        AppUtils.showMessageDialog(fragment.getActivity(), fragment.getString(StringIds2.network_error));
    }
}
