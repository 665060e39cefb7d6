package com.valletro.ctrl.dataManager;

import com.valletro.ctrl.IViewController;
import com.valletro.ctrl.IViewControllerListener;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.dataManager.IDataManager;
import com.valletro.model.AbstractModel;
import com.valletro.util.ExceptionUtilities;
import com.valletro.util.Log;
import com.valletro.util.LoggingUtilities;

import java.util.List;

/**
 * This class is the interface for sending the message 
 * to the data manager and retrieving the data model from the data manager.
 */
public class DataController implements IViewControllerListener
{
    /**
     * Zero-length array used when the data manager returns null, so the length checks and loops
     * below need no null test. It has no elements, so sharing one instance is harmless.
     */
    private static AbstractModel[] EMPTY_MODEL_SET = new AbstractModel[0];

    private Log logger = Log.createLogger(getClass().getSimpleName());

    /**
     * Maps a channel and request to the message ID under which the data manager stores, updates
     * and cancels that request. Requests and cancels must map to the same ID.
     */
    private final IChannelAndMsgToMsgIDMapper m_oChannelAndMsgToMsgIDMapper;

    private final IDataManager m_dm;

    /**
     * Creates the data controller with the data manager and 
     * the message ID mapper which maps from channel ID and request to message ID.
     * 
     * @param dm  the data manager to receive the request
     * @param oChannelAndMsgToMsgIDMapper the mapper
     */
    public DataController(final IDataManager dm, final IChannelAndMsgToMsgIDMapper oChannelAndMsgToMsgIDMapper){
        // Fails at construction, so a missing data manager is not found only on the first request.
        if (dm == null) {
            ExceptionUtilities.throwNPE("The data manager is null");
        }
        m_dm = dm;
        m_oChannelAndMsgToMsgIDMapper = oChannelAndMsgToMsgIDMapper;
    }
    
    /**
     * Get the status of force model flushing. <br/>
     * Default is set to always true.
     * 
     * @return if it is true, the model will always be flushed even the
     *         data model that controlled by view controller has no
     *         change.
     */
    protected boolean isForceModelFlushing() {
        // Defaults to true, so requestData flushes the channel after every full request even when
        // the model set is unchanged. Override to flush only when the models change.
        return true;
    }

    /**
     * Getter for the DataManager associated with this DataController.
     */
    public IDataManager getDataManager() {
        return m_dm;
    }

    /**
     * A before routine call that passes the channel request, specify by
     * the <code>oRequest</code>, to all the registered view controllers. <br/>
     * This is a pre-hook, please modify the request if it is
     * needed. The <code>oRequest</code> may not be the original one
     * specified by the ViewController module.
     * 
     * @param  oRequest
     *            The original input protocol message. Do not change the
     *            PROTOCOL ID of the message. This is message filtered by the DataManager.transform
     * @param  iChannelID
     *            The channel ID which the request is requested.
     */
    public void beforeRequestData(final IServiceRequest oRequest, final int iChannelID)
    {
        ;
    }

    /**
     * Requests the data of a channel from the data manager, replaces the models
     * of the channel in the view controller and registers the request for updates.
     * 
     * @param  oRequest
     *            The original input protocol message.
     * @param  oCtrl
     *            The ViewController that calling this method.
     * @param  iChannelID
     *            The channel ID which the request is requested.
     */
    @Override
    public void requestData(final IServiceRequest oRequest, final IViewController oCtrl, final int iChannelID, short _message_id)
    {
        // Map request to internal MSG ID
        final IServiceRequest oCallerRequest = oRequest;
        IServiceRequest oInternalRequest = oCallerRequest;
        // Mapping runs on the caller's request before transformMessage. The mapper may also change
        // the request: the default one clears the fetch-more flag for channels 24, 31 and 32.
        final short nMessageID = m_oChannelAndMsgToMsgIDMapper.mapToMSGID(iChannelID, oInternalRequest);

        // This is read after mapping. For channels whose mapper cleared the flag, a fetch-more
        // request takes the full replace path below.
        final boolean bIsDataFetchMore = oInternalRequest.isDataFetchMore();

        boolean bFlushModelToView = false;
        logger.d("REQUEST", "CHAN: %d MSGID %d MSG: %s", iChannelID, nMessageID, oInternalRequest);
        try
        {
            // Fetch-more requests keep the channel's current models and only register the update
            // at the end.
            if (!bIsDataFetchMore)
            {
                // 1. Remove corresponding models mapped with the channel.
                final List<AbstractModel> vRemovedMdls = oCtrl.removeModel(iChannelID);

                // 2. Do data request
                // 2.1 Filter Message.
                oInternalRequest = m_dm.transformMessage(oInternalRequest);
                // The hook sees the transformed request, not the caller's one.
                beforeRequestData(oInternalRequest, iChannelID);
                logger.d("FILTER", "CHAN: %d MSGID %d MSG: %s", iChannelID, nMessageID, oInternalRequest);

                // 2.2. Update request; the model options are restored only on failure
                final int iOldModelOptions = oInternalRequest.getModelOptions();
                AbstractModel[] aoMdls;
                try
                {
                    // Option flag 2 is added only around this call. On success it stays set on the
                    // request later passed to requestDataUpdate; on failure the old options are
                    // restored before rethrowing.
                    oInternalRequest.addModelOptions(2);
                    aoMdls = m_dm.requestData(nMessageID, oInternalRequest);
                } catch (Exception ex)
                {
                    oInternalRequest.setModelOptions(iOldModelOptions);
                    // The models removed above are put back, so the channel keeps its old data.
                    // removeModel returns them last first, so they are re-added from the end of
                    // the list to restore the channel order.
                    if (vRemovedMdls != null)
                    {
                        for (int i = vRemovedMdls.size() - 1; i >= 0; i--)
                        {
                            final AbstractModel mdl = vRemovedMdls.get(i);
                            if (mdl != null)
                            {
                                oCtrl.addModel(mdl, iChannelID);
                            }
                        }
                        oCtrl.flushModelChannel(iChannelID);
                    }
                    // Goes to the outer catch, so no update is registered.
                    throw ex;
                }

                // 2.3. finalize model reference count
                decrementRefCount(vRemovedMdls);

                // 2.3.1 Perform extra operation after receiving data
                afterRequestData(oInternalRequest, iChannelID, aoMdls);

                // afterRequestData has already seen the raw result, which may be null. The code
                // from here on uses the empty set instead.
                if (null == aoMdls)
                {
                    aoMdls = EMPTY_MODEL_SET;
                }

                final int iNewMdlsLen = aoMdls.length;
                // removeModel may return null; that counts as no old models.
                final int iOldMdlsLen = (vRemovedMdls == null) ? 0 : vRemovedMdls.size();

                // Is the cancellation queued for this channel?
                boolean bCancellationQueued = oCtrl.isCancelMessageQueued(iChannelID);

                // If a cancellation for this channel is already queued, the old models are not
                // reversed a second time.
                if (!bCancellationQueued)
                {
                    // 2.4. Send reverse synthesized request
                    final IServiceRequest oCancelMsg = m_dm.reverseModel(vRemovedMdls);
                    // reverseModel may give null, for example when there were no old models. In
                    // that case nothing is cancelled.
                    if (oCancelMsg != null)
                    {
                        oCtrl.cancelRequestData(oCancelMsg, iChannelID);
                    }
                }

                // Perform simple models checking.
                if (iNewMdlsLen != iOldMdlsLen && iNewMdlsLen > 0)
                {
                    // Flush the model when
                    // (1). Model merge case
                    // (2). All new models
                    bFlushModelToView = true;
                    // Reached when the counts differ and at least one model arrived, so there is
                    // nothing to compare pairwise.
                    for (int i = 0; i < iNewMdlsLen; i++)
                    {
                        // Null entries in the result are skipped and never registered.
                        if (aoMdls[i] != null)
                        {
                            oCtrl.addModel(aoMdls[i], iChannelID);
                        }
                    }
                } else
                {
                    // Reached when the counts match or no models arrived. Whenever the body runs,
                    // the counts are equal and above zero, so vRemovedMdls is non-null.
                    for (int i = 0; i < iNewMdlsLen; i++)
                    {
                        // Pairs are compared in reverse order. With 3 models, new[0] is checked
                        // against old[2], new[1] against old[1] and new[2] against old[0].
                        if (aoMdls[i] != null)
                        {
                            oCtrl.addModel(aoMdls[i], iChannelID);

                            // Flush if different model received
                            if (aoMdls[i] != vRemovedMdls.get(iNewMdlsLen - i - 1))
                            {
                                // Any identity mismatch flags a flush.
                                bFlushModelToView = true;
                            }
                        }
                    }
                }

                // With no new models and no forced flushing, the channel is not flushed.
                if (bFlushModelToView || isForceModelFlushing())
                {
                    // When isForceModelFlushing returns true, this runs even if the model set did
                    // not change.
                    oCtrl.flushModelChannel(iChannelID);
                }
            }
            // Register the request for updates.
            logger.d("REQUEST UPDATE", "CHAN: %d MSGID %d MSG: %s", iChannelID, nMessageID, oInternalRequest);
            // Runs for both fetch-more and full requests. nMessageID comes from the untransformed
            // request, while the request passed here is the transformed one.
            m_dm.requestDataUpdate(nMessageID, oInternalRequest);
        } catch (Exception ex)
        {
            // Every failure in this method ends here. The caller is not told, and only the log
            // shows it.
            logger.e("EXCEPTION", "Exception: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * An after routine call that passes the channel request, specify by
     * the <code>oRequest</code>, to all the registered view controllers. <br/>
     * This is a post-hook, please modify the request if it is
     * needed. The <code>oRequest</code> may not be the original one
     * specified by the ViewController module.
     * 
     * @param oRequest
     *            The original input protocol message. Do not change the
     *            PROTOCOL ID of the message. This is message filtered by the DataManager.transform
     * @param iChannelID
     *            The channel ID which the request is requested.
     * @param oModel the received model, may be null
     */
    public void afterRequestData(final IServiceRequest oRequest, final int iChannelID, final AbstractModel[] oModel)
    {
        ;
    }
    
    /**
     * A before routine call that passes the channel request, specify by
     * the <code>oRequest</code>, to all the registered view controllers. <br/>
     * This is a pre-hook, please modify the request if it is
     * needed.
     * 
     * @param oRequest
     *            The original input protocol message; may be null
     * @param ctrl the view controller
     * @param iChannelID The channel ID which the request is requested.
     */
    public void beforeCancelRequestData(final IServiceRequest oRequest, final IViewController ctrl, final int iChannelID)
    {
        ;
    }
    
    /**
     * A simple method call when requesting cancellation with proper 
     * ViewController, MSG ID, and reverse-model transform. 
     * 
     * @param  oMsg
     *            The original input protocol message. If it is null, the
     *            canceling message is built from the removed models of the channel.
     * @param ctrl
     *          The ViewController that calling this method.
     * @param  iChannelID
     *            The channel ID which the request is requested.
     */
    @Override
    public void cancelRequestData(final IServiceRequest oMsg, final IViewController ctrl, final int iChannelID,
            short _message_id)
    {
        // The hook runs first and may receive null.
        beforeCancelRequestData(oMsg, ctrl, iChannelID);
        
        IServiceRequest oInternalRequest = oMsg;
        short nStorageID;

        // A null message means cancel whatever the channel holds. Its models are removed, released
        // and reversed into a cancel message.
        if (oMsg == null)
        {
            final List<AbstractModel> vRemovedMdls = ctrl.removeModel(iChannelID);
            decrementRefCount(vRemovedMdls);

            final IServiceRequest oCancelMsg = m_dm.reverseModel(vRemovedMdls);
            if (oCancelMsg != null)
            {
                // If reverseModel gives null, oInternalRequest stays null and the cancel is
                // ignored below.
                oInternalRequest = oCancelMsg;
            }
            // Only the built message is transformed; a message given by the caller is sent as is.
            oInternalRequest = m_dm.transformMessage(oInternalRequest);
        }

        nStorageID = m_oChannelAndMsgToMsgIDMapper.mapToMSGID(iChannelID, oInternalRequest);
        logger.d("CANCEL", "CHAN: %d MSGID %d MSG: %s", iChannelID, nStorageID, oInternalRequest);

        // With nothing to cancel, afterCancelRequestData is not called.
        if (oInternalRequest == null)
        {
            logger.d("CANCEL", "Ignore: %d MSGID %d No message to cancel", iChannelID, nStorageID);
        } else
        {
            try
            {
                // A failing cancel is printed, and afterCancelRequestData still runs.
                m_dm.requestDataCancel(nStorageID, oInternalRequest);
            } catch (final Exception ex)
            {
                ex.printStackTrace();
            }
            afterCancelRequestData(oInternalRequest, ctrl, iChannelID);
        }
    }

    /**
     * An after routine call that passes the channel request, specify by
     * the <code>oRequest</code>, to all the registered view controllers. <br/>
     * This is a post-hook, please modify the request if it is
     * needed. The <code>oRequest</code> may not be the original one
     * specified by the ViewController module.
     * 
     * @param oRequest
     *            The original input protocol message. Do not change the
     *            PROTOCOL ID of the message. This is message filtered by the DataManager.transform
     * @param ctrl the view controller
     * @param iChannelID The channel ID which the request is requested
     */
    public void afterCancelRequestData(final IServiceRequest oRequest, final IViewController ctrl, final int iChannelID)
    {
        ;
    }
    
    /**
     * Increment models reference count, may be null.
     *
     * @param vMdls
     */
    private void incrementRefCount(final List<AbstractModel> vMdls) {
        // Add ref
        if (vMdls != null) {
            for (final AbstractModel mdl : vMdls) {
                if (mdl != null) {
                    mdl.incrementRefCount();
                }
            }
        }
    }

    /**
     * Decrement models reference count, may be null.
     *
     * @param vMdls
     */
    private void decrementRefCount(final List<AbstractModel> vMdls) {
        // Release resource
        if (vMdls != null) {
            // Null entries are skipped; a null list does nothing.
            for (final AbstractModel mdl : vMdls) {
                if (mdl != null) {
                    mdl.decrementRefCount();
                }
            }
        }
    }
    
    /**
     * @param sOp the module operation
     * @param sMessage the message to be logged
     */
    protected void log(final String sOp, final String sMessage) {
        // The tag is the runtime class name, so subclasses log under their own name.
        LoggingUtilities.log(getClass().getSimpleName(), sOp, sMessage);
    }
}
