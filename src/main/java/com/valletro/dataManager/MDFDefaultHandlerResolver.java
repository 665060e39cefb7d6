/*
 * Routes each incoming message id to the service handlers that declared it, and maps message ids
 * to outgoing ids. addHandler records a handler once in a registration list and indexes it under
 * every id from its getHandledMsgID. removeHandler takes it out of both structures. getHandlers
 * looks up the list for an id, and getHandler takes the first handler in that list. Outgoing ids
 * come from a separate map and fall back to the id that was passed in.
 */
package com.valletro.dataManager;

import com.valletro.data.framework.IServiceHandler;
import com.valletro.data.framework.IServiceHandlerResolver;
import com.valletro.data.framework.IServiceRequest;
import com.valletro.util.ExceptionUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MDFDefaultHandlerResolver implements IServiceHandlerResolver
{

    /**
     * Holds the handlers in the order they were added; duplicates are kept out by the contains
     * check in addHandler, so the order follows the first registration.
     */
    protected List<IServiceHandler<?, IServiceRequest>> m_vResolver;

    /**
     * Maps each message id to its handlers in registration order; the first entry of a list is
     * what getHandler returns.
     */
    protected ConcurrentHashMap<Short, List<IServiceHandler<?, IServiceRequest>>> m_hMIDToHandlers;

    /**
     * Maps an original message id to the id used when sending; ids without an entry are sent
     * unchanged.
     */
    private ConcurrentHashMap<Short, Short> m_hMapOutgoing;

    public MDFDefaultHandlerResolver()
    {
        m_hMapOutgoing = new ConcurrentHashMap<Short, Short>(5);
        m_vResolver = new ArrayList<IServiceHandler<?, IServiceRequest>>(5);
        m_hMIDToHandlers = new ConcurrentHashMap<Short, List<IServiceHandler<?, IServiceRequest>>>(10);
    }

    @Override
    public IServiceHandler<?, IServiceRequest> getHandler(short bMSGID, IServiceRequest request )
    {
        IServiceHandler<?, IServiceRequest> oResult = null;
        // If handlers A and then B both declare id 7, getHandler(7) returns A; a list that exists
        // but is empty gives null.
        List<IServiceHandler<?, IServiceRequest>> vHandler = getHandlers(bMSGID, request);
        if ( vHandler != null && !vHandler.isEmpty() )
        {
            oResult = vHandler.get(0);
        }
        return oResult;
    }

    @Override
    public List<IServiceHandler<?, IServiceRequest>> getHandlers(short bMSGID, IServiceRequest request )
    {
        List<IServiceHandler<?, IServiceRequest>> vHandler = m_hMIDToHandlers.get(Short.valueOf(bMSGID));
        // Only an id never registered reaches this branch; an id whose handlers were all removed
        // still has an empty list and passes without failure.
        if ( vHandler == null  )
        {
            // Failure is reported through ExceptionUtilities.throwRT; if that call returns, null
            // is returned.
            ExceptionUtilities.throwRT("MDFDefaultResolver getHandler() failed! No handlers process the msg id " + bMSGID);
            vHandler = null;
        }
        return vHandler;
    }

    @Override
    public void addHandler(IServiceHandler<?, IServiceRequest> oHandler )
    {
        // A handler that is already registered is ignored entirely, even if its getHandledMsgID
        // now returns other ids.
        if ( m_vResolver.contains(oHandler) == false )
        {
            short[] aMIDList = oHandler.getHandledMsgID();
            // Each primitive short is boxed to a Short here, so it matches the keys used by
            // getHandlers.
            for ( Short sMID : aMIDList )
            {
                List<IServiceHandler<?, IServiceRequest>> vList = m_hMIDToHandlers.get(sMID);
                if ( vList == null )
                {
                    vList = new ArrayList<IServiceHandler<?, IServiceRequest>>();
                    m_hMIDToHandlers.put(sMID, vList);
                }

                // This guards against repeated ids in one handler's list: an id array of {3, 3}
                // adds the handler under 3 only once.
                if ( vList.contains(oHandler) == false )
                {
                    vList.add(oHandler);
                }
            }
            m_vResolver.add(oHandler);
        }
    }

    @Override
    public void removeHandler(IServiceHandler<?, IServiceRequest> oHandler )
    {
        // The handler is dropped from the registration list and from every id it was indexed
        // under, so id lookups no longer reach it.
        if ( m_vResolver.contains(oHandler) == true )
        {
            m_vResolver.remove(oHandler);
            // Lists left empty stay in the map, so getHandlers for those ids returns an empty list
            // instead of failing.
            for ( List<IServiceHandler<?, IServiceRequest>> vList : m_hMIDToHandlers.values() )
            {
                vList.remove(oHandler);
            }
        }
    }

    @Override
    public IServiceHandler<?, IServiceRequest>[] getHandlers()
    {
        // The array is sized to the current count and filled in registration order; it is a new
        // array on each call.
        IServiceHandler[] aHandlers = new IServiceHandler[m_vResolver.size()];
        m_vResolver.toArray(aHandlers);
        return aHandlers;
    }

    @Override
    public short getOutgoingMessageID(short bOriginalMsgID )
    {
        Short bResult = m_hMapOutgoing.get(Short.valueOf(bOriginalMsgID));
        // With no entry for id 12 the result is 12 itself.
        return bResult != null ? bResult.shortValue() : bOriginalMsgID;
    }

    @Override
    public short[] getIncomingMessageIDList(short bReceivedMSGID )
    {
        // Every call is reported as an unsupported operation through ExceptionUtilities.
        ExceptionUtilities.throwUnsupportedOp("Will be removed at v3.3!");
        return null;
    }

}
