/*
 * Lets several Processors handle the same message type. register files a processor under every
 * type its getFields returns and records it once in a list kept in registration order. lookupAll
 * returns the list for a type, lookup returns that list's first entry, and all() returns an array
 * copy of every registered processor. getType maps an alias through msgIdAliases, or returns the
 * type unchanged.
 */
package com.valletro.dataManager;

import com.valletro.util.ExceptionThrower;
import com.valletro.util.TaggedLogger;
import app.params.Criteria;
import app.params.Processor;
import app.params.ProcessorRegistry;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Default implementation of {@link ProcessorRegistry}.
 * It assumes that any MsgID can be handled by many handlers.
 */
public class DefaultHandlerResolver implements ProcessorRegistry {

    private TaggedLogger log = TaggedLogger.create("DefaultHandlerResolver");
    private ConcurrentHashMap<Short, Short> msgIdAliases = new ConcurrentHashMap(5);
    protected List<Processor<?, Criteria>> handlers;
    /**
     * lookupAll returns these lists themselves, so callers see later registrations and share the
     * same list object.
     */
    protected ConcurrentHashMap<Short, List<Processor<?, Criteria>>> handlersByMsgId;

    {
        handlers = new ArrayList<>(5);
        handlersByMsgId = new ConcurrentHashMap<>(10);
    }

    @Override
    public void register(Processor<?, Criteria> handler) {
        // A processor that is already registered is ignored. One whose getFields returns null is
        // logged and not registered at all.
        if (!handlers.contains(handler)) {
            short[] msgIDs = handler.getFields();
            if (msgIDs == null) {
                log.errorTagged("ADDHANDLER", "No Msg ID to be handled for handler: " + handler);
                return;
            }

            for (short key : msgIDs) {
                List<Processor<?, Criteria>> handlerList = handlersByMsgId.get(key);
                if (handlerList == null) {
                    handlerList = new ArrayList<>();
                    handlersByMsgId.put(key, handlerList);
                }

                // Stops a type listed twice in getFields from adding the processor twice to that
                // type's list.
                if (!handlerList.contains(handler)) {
                    handlerList.add(handler);
                }
            }

            handlers.add(handler);
        }
    }

    @Override
    public Processor<?, Criteria> lookup(short type, Criteria key) {
        List<Processor<?, Criteria>> processors = lookupAll(type, key);
        // Picks the first processor in registration order among those handling the type. For
        // example, if A and then B are registered for type 3, the result is A.
        return (processors == null || processors.isEmpty()) ? null : processors.get(0);
    }

    /**
     * Resolves an aliased message type, or returns it unchanged when no alias is known.
     *
     * @param aliasType New type
     */
    @Override
    public short getType(short aliasType) {
        Short type = msgIdAliases.get(aliasType);
        return (type == null) ? aliasType : type;
    }

    @Override
    public short[] getLegacyTypes(short standardType) {
        ExceptionThrower.throwUnsupported("Will be removed at v3.3!");
        return null;
    }

    @Override
    public List<Processor<?, Criteria>> lookupAll(short type, Criteria key) {
        List<Processor<?, Criteria>> handlerList = handlersByMsgId.get(type);
        if (handlerList != null) {
            return handlerList;
        } else {
            // An unregistered type is reported through ExceptionThrower.throwRuntime rather than
            // as an empty list.
            ExceptionThrower.throwRuntime("MDFDefaultResolver getHandler() failed! No handlers process the msg id " + type);
            return null;
        }
    }

    @Override
    public Processor<?, Criteria>[] all() {
        Processor[] allHandlers = new Processor[handlers.size()];
        handlers.toArray(allHandlers);
        return allHandlers;
    }
}
