package com.valletro.dataManager;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.model.AbstractModel;

/**
 * MDFCacheEngine returns null caches when the first method gives -1, and picks a resolver for
 * filtering and reversing from the second.
 */
public interface IMsgIDAndMsgToCacheTypeMapper
{
    /**
     * change msg to cache type
     * @param bMsgID
     * @param oMsg
     * @return int : -1 if not found any matched result
     */
    int mapMSGIDAndMessageToCacheType(short bMsgID, IServiceRequest oMsg);

    /**
     * change cache to cache type
     *
     * @param oMsg
     * @return int
     */
    int mapModelToReverseCacheType(AbstractModel oMsg);
}
