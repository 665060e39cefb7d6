/*
 * Translates broker IDs to names using two parallel string lists, where an ID's position in one
 * list indexes its name in the other.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

import java.util.List;

/**
 * Class to store Broker ID to Broker Name mapping.
 */
public class BrokerInfoMap extends Intent {

    public String getBrokerName(String brokerID) {
        List<String> brokerIdList = getStringArrayListExtra("broker_id_list");
        int pos = brokerIdList.indexOf(brokerID);

        // Unknown IDs come back unchanged instead of a name.
        if (pos < 0) {
            return brokerID;
        }

        return getStringArrayListExtra("broker_name_list").get(pos);
    }
}
