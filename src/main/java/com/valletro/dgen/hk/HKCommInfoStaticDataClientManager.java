/*
 * Ties the shared company-information static data client manager to the "hk" key and adds nothing
 * else.
 */
package com.valletro.dgen.hk;

import com.valletro.dgen.common.CommInfoStaticDataClientManager;

/**
 * The Class HKCommInfoStaticDataClientManager.
 */
public class HKCommInfoStaticDataClientManager extends CommInfoStaticDataClientManager {

    /**
     * Constructor of HKCommInfoStaticDataClientManager
     */
    public HKCommInfoStaticDataClientManager() {
        // The key passed up is fixed, so every instance of this class uses "hk".
        super( "hk" );
    }

}
