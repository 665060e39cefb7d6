/*
 * Maps a message code and criteria to a cache id; CacheManager.getAll treats -1 as no match.
 */
package com.valletro.dataManager;

import app.params.Criteria;

public interface IndexResolver {

    public int resolveIndex(final short code, final Criteria criteria);
    
}
