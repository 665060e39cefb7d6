package com.valletro.dataManager;

import app.params.Criteria;

/**
 * No-op callbacks, so subclasses override only the ones they need.
 */
public abstract class EmptyClientListener implements IMDFClient.ClientCallback {

    public void onClientClosed(IMDFClient imdfClient, int reason) {
    }

    public void onDataIgnored(IMDFClient imdfClient, short code, Criteria futureId) {
    }

    public void onClientConnected(IMDFClient client) {
    }

    public void onMessageIgnored(IMDFClient imdfClient, short code, Criteria futureId) {
    }

    public void onClientIdle(IMDFClient imdfClient) {
    }

}
