/*
 * Maps an incoming message type and its criteria to a cache index, and returns -1 for any type it
 * does not list.
 */
package com.valletro.dataManager;

import app.params.Criteria;
import app.request.ChartRequest;

public class MDFChartMsgIDAndMsgToCacheTypeMapper implements IndexResolver {
    
    @Override
    public int resolveIndex(short messageType, Criteria criteria) {
        // Only a ChartRequest can carry a param, so any other criteria counts as having none,
        // which picks 2 over 3 for 17201 and 70 over 6 for 18737 and 21553.
        Object xCriteria = null;
        if (criteria instanceof ChartRequest) {
            xCriteria = ((ChartRequest) criteria).getParam();
        }
        switch (messageType) {
        case 17201:
            if (xCriteria == null) {
                return 2;
            }
            return 3;
        case 17205:
            // 17205 is the only type that looks at the source range: LIVE gives 57 and any other
            // range gives 4.
            if (criteria.getSourceType() == Criteria.SourceRange.LIVE) {
                return 57;
            }
            return 4;
        case 17220:
            return 5;
        case 18737:
        case 21553:
            if (xCriteria == null) {
                return 70;
            }
            return 6;
        case 21557:
            return 7;
        case 21572:
            return 8;
        default:
            return -1;
        }
    }
}
