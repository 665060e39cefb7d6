package com.valletro.dataManager;

import app.params.Criteria;
import app.params.FeedConnection;
import app.params.Processor;
import com.valletro.data.framework.IServiceClient;

import java.nio.ByteBuffer;

public interface IMDFClient extends FeedConnection<IMDFClient.ClientCallback, Criteria>, Runnable {

    public interface ClientCallback extends FeedConnection.FeedHandler<IMDFClient> {
    }
    
    public interface MessageHandler extends Processor<IMDFClient, Criteria> {
    }

    /**
     * Watches a client's connection (connect, disconnect, retries given up, time-out) and the
     * frames it reads and sends: the data manager and the container's login observer take these.
     */
    public interface Observer extends IServiceClient.Observer<IMDFClient> {
        void headerReceived(long lMsgLen, int iMSGID, int iWINID);

        void requestSend(int iMSGID, int iWINID, ByteBuffer bbContent);
    }
    
    @Override
    public void start();

}
