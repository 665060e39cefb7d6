/*
 * Index variant with its own VCM rules: eligibility needs support_vcm equal to "T", and the
 * cooling-off times come from the first element of string-array extras.
 */
package com.valletro.android.dm.model;

import java.text.DateFormat;

import app.common.LogonConfig;

public class FutureIndex extends Index {

    @Override
    public boolean isInVcmCoolingOff(long serveTime) {
        // Unlike Stock, this does not check eligibility first; a missing array or an unparsable
        // time returns false.
        try {
            DateFormat dateFormat = LogonConfig.dateTimeSecondsFormat;
            long start = dateFormat.parse(getStringArrayExtra("vcmCoolingOffStartTime")[0]).getTime();
            long end = dateFormat.parse(getStringArrayExtra("vcmCoolingOffEndTime")[0]).getTime();

            if (serveTime >= start - 60000 && serveTime <= end + 60000) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }

    @Override
    public boolean isVcmEligible() {
        return "T".equalsIgnoreCase(getStringExtra("support_vcm")) && getIntExtra("vcm_total", 0) > 0;
    }
}
