/*
 * IPO record whose grey-market rows are a serialized list of GreyMarketItem under gm_data.
 * hasGmData tests whether that extra exists, and getGmDataMap reindexes the list by offer start.
 */
package com.valletro.android.dm.model;

import android.content.Intent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPO extends Intent {

    public boolean hasGmData() {
        return getSerializableExtra("gm_data") != null;
    }

    public Map<String, GreyMarketItem> getGmDataMap() {
        List<GreyMarketItem> gmData = (List<GreyMarketItem>) getSerializableExtra("gm_data");
        Map<String, GreyMarketItem> dataMap = new HashMap<String, GreyMarketItem>();
        // Builds a fresh map on each call; items sharing an offerStart collapse, and the later one
        // in the list replaces the earlier.
        for (GreyMarketItem item : gmData) {
            dataMap.put(item.offerStart, item);
        }
        return dataMap;
    }

    public static class GMData implements Serializable {
        public String stockCode;
        public String name;
        public String priceRange;
        public String offerStart;
        public String offerEnd;
        public String listingDate;
        public String status;
        public String remark;

        // The grey-market session runs from the feed's StartTime (kept in offerEnd) to its EndTime
        // (kept in listingDate).
        public String getGmStartTime() {
            return offerEnd;
        }

        public String getGmEndTime() {
            return listingDate;
        }
    }

    /**
     * Adds no fields; it serves as the element type of the gm_data list.
     */
    public static class GreyMarketItem extends GMData {
    }
}
