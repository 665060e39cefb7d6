/*
 * Chains index resolvers: resolveIndex asks each delegate in list order and returns the first
 * result that is not -1. It returns -1 when no delegate matches or the list is empty.
 */
package com.valletro.dataManager;

import app.params.Criteria;

import java.util.Collections;
import java.util.List;

class DefaultMsgIDAndMsgToCacheTypeMapper2 implements IndexResolver {

    /**
     * The empty default is replaced by the constructor's list, which is kept as given.
     */
    private List<IndexResolver> mappers = Collections.EMPTY_LIST;

    DefaultMsgIDAndMsgToCacheTypeMapper2(List<IndexResolver> delegates) {
        mappers = delegates;
    }

    @Override
    public int resolveIndex(short msgID, Criteria param) {
        for (IndexResolver mapper : mappers) {
            int index = mapper.resolveIndex(msgID, param);
            if (index != -1) {
                return index;
            }
        }
        return -1;
    }
}
