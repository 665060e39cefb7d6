/*
 * Declares the access checks that IApplication hands out through getAccessController: which news
 * source IDs are allowed, and whether a security or market is accessible.
 */
package com.valletro.core;

import com.valletro.struc.IMarketConstants;

public interface IAccessControl {
    short[] getAuthenticatedGeneralNewsSourceID();

    short[] getAuthenticatedAllNewsSourceID();

    boolean isSecurityAccessible(String sFormattedStockId);

    short[] getNewsSrcIDByNewsSrcKey(String[] aSrcKeyList);

    boolean isSecurityMarketAccessible(IMarketConstants.MarketType mkType);
}
