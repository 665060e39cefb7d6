/*
 * Builds a CacheEngine from a fixed list of layer providers and an IndexResolver that both arrive
 * through the constructor. Each create() call makes a new CacheManager around the shared resolver
 * and runs prepare() on the parameter map. It then asks every provider, in list order, for layers
 * bound to that manager and registers each layer under its own size().
 */
package com.valletro.dataManager;

import com.valletro.util.ExceptionThrower;
import app.model2.CountedModel;
import app.params.Criteria;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class CacheBuilder implements DataManagerFactory
{
    IndexResolver msgMapper;
    List<CacheLayerProvider<? extends CountedModel, ? extends Criteria>> factories;
    

    // ----------------------
    // Constructor
    // ----------------------

    public CacheBuilder( final List<CacheLayerProvider<? extends CountedModel, ? extends Criteria>> factoryList, 
                                final IndexResolver mapper)
    {
        // A null list or a null resolver is reported through ExceptionThrower.throwRuntime before
        // either field is assigned.
        if (factoryList == null || mapper == null )
        {
            ExceptionThrower.throwRuntime( "The factory list and MsgIDAndMsgToCacheTypeMapper cannot be null!" );
        }
        
        this.msgMapper = mapper;
        this.factories = factoryList;
    }

    @Override
    public final CacheEngine create( final Map<Object, Object> params )
    {
        final CacheEngine manager = new CacheManager( this.msgMapper);
        this.prepare( params );

        // Every provider receives the same manager and parameter map, so layers are registered in
        // provider order and then in the order each provider returns them.
        for ( CacheLayerProvider<? extends CountedModel, ? extends Criteria>  factory : this.factories )
        {
            final ArrayList<CacheEngine.CacheLayer> layers = (ArrayList) factory.createLayers( manager, params );  
            for ( CacheEngine.CacheLayer layer : layers )
            {
                // Each layer is keyed by its own size() at registration time.
                manager.register(layer.size(), layer );
            }
        }

        return manager;
    }
    
    final String prepare(  final Map<Object, Object> params )
    {
        
        return null;
    }
    
}
