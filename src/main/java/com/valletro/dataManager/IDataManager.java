package com.valletro.dataManager;

import com.valletro.data.framework.IServiceClient;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.data.socket.IClientConnConfig;
import com.valletro.model.AbstractModel;

import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;

public interface IDataManager
{
    /**
     * These strings match IMDFClientContainer.HOST and PORT ("CCSHost", "CCSPort"), so one set of
     * properties can serve both.
     */
    String HOST = "CCSHost";
    String PORT = "CCSPort";
    String USE_SHUTDOWN_HOOK = "useShutdownHook";

    /**
     * Key for the starting mode; the MODE_ constants below are the byte values used by getState
     * and setState.
     */
    String INITIAL_CONNECT_MODE = "initialMode";

    byte MODE_OFFLINE = 0;
    byte MODE_ONLINE = 1;
    byte MODE_HALTED = 2;
    byte MODE_SLEEP = 3;

    byte getState();

    void setState(byte bState);

    /**
     * Every callback receives the manager that raised it, so one observer can be registered with
     * several managers.
     */
    interface Observer
    {
        void serverConnected(IDataManager oDataManager);

        void serverDisconnected(IDataManager oDataManager);

        void maximumConnectionRetriesReached(IDataManager oDataManager);
    }

    void setProperties(Properties oProperties);

    Properties getProperties();

    void persistCaches();


    void setDispatchingThreadPool(ThreadPoolExecutor oThreadPool);

    void setDispatchScheduledThreadPool(ScheduledThreadPoolExecutor oThreadPool);

    void setClientConnConfig(IClientConnConfig oConfig);

    IClientConnConfig getClientConnConfig();


    void addObserver(Observer oListener);

    boolean deleteObserver(Observer oListener);

    int getSourceID();

    /**
     * The source ID is the value MDFCacheEngine stamps on each cache it returns as the server
     * source ID.
     */
    void setSourceID(int iSourceID);

    /**
     * Returned AbstractModel[] contains candidate AbstractModels for the request.
     * Caller of this method need to invoke com.valletro.dataManager.IDataManager#filterRequest(...) to get the filtered request,
     * if all the returned AbstractModels are all needed and properly set in the Request.
     * @param msgID
     * @param oRequest : oRequest.getAbstractModelLen() shall be > 0, for requestData() shall not be called if client already has no target AbstractModel for the specific request.
     * @return AbstractModel[]
     */
    AbstractModel[] requestData(short msgID, IServiceRequest oRequest);

    /**
     * Cancel request, nothing will be returned, the relative AbstractModels have already maintained in oRequest
     * oRequest need to set the AbstractModels to be cancelled.
     * @param msgID
     * @param oRequest : oRequest.getAbstractModelLen() shall be > 0, for requestDataCancel() shall not be called if client already has no target AbstractModel for the specific request.
     */
    void requestDataCancel(short msgID, IServiceRequest oRequest);

    /**
     * Update request, nothing will be returned, the relative AbstractModels have already maintained in oRequest
     * oRequest need to set the AbstractModels to be updated.
     * @param msgID
     * @param oRequest : oRequest.getAbstractModelLen() shall be > 0, for requestDataUpdate() shall not be called if client already has no target AbstractModel for the specific request.
     */
    void requestDataUpdate(short msgID, IServiceRequest oRequest);

    /**
     * Call this after requestData with the candidates it returned as vMdls. vFilteredMdls collects
     * the models that are kept, so the filtered request does not repeat patching already done.
     */
    IServiceRequest filterRequest(IServiceRequest oRequest, List<AbstractModel> vMdls, List<AbstractModel> vFilteredMdls);

    IServiceRequest transformMessage(IServiceRequest oRequest);

    IServiceHandlerResolver getServiceHandlerResolver();

    void shutdown();

    void releaseCaches();

    void preloadCaches();

    IMDFClientContainer getClientContainer();

    IServiceClient<?, IServiceRequest> getRootClient();

    /**
     * The engine counterpart, reverseCacheToMessage, picks its resolver from the first model only,
     * so all models passed should share one cache type.
     */
    IServiceRequest reverseModel(List<AbstractModel> aoModels);

    AbstractModel getCacheByUID(int iCacheType, String sChannel, Object oChannel);

    void removeAllWorkingSets();
}
