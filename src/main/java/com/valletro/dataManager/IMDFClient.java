package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;

public interface IMDFClient extends FeedConnection<IMDFClient.ClientCallback, Criteria>, Runnable {

    public interface ClientCallback extends FeedConnection.FeedHandler<IMDFClient> {
    }
    
    public interface MessageHandler extends Processor<IMDFClient, Criteria> {
    }
    
    @Override
    public void start();

}
