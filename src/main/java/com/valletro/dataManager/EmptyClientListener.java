/*
 * Gives ClientCallback's retry, data, open, update, error and close callbacks empty bodies, so a
 * subclass overrides only the events it handles.
 */
package com.valletro.dataManager;

import app.params.Criteria;

public abstract class EmptyClientListener implements IMDFClient.ClientCallback {

    public void onRetry(IMDFClient imdfClient, int reason) {
    }

    public void onData(IMDFClient imdfClient, short code, Criteria futureId) {
    }

    public void onOpen(IMDFClient client) {
    }

    public void onUpdate(IMDFClient imdfClient, short code, Criteria futureId) {
    }

    public void onError(IMDFClient imdfClient) {
    }

    public void onClose(IMDFClient client) {
    }

}
