/*
 * Quote model kept as extras on top of ThreadSafeIntent, with derived values and eligibility
 * checks. applyConfig is the entry point: it passes an AppVersion holding per-session trading
 * start and end times to updateVolumeRatio, which writes its result back as the volume_ratio
 * extra. The VCM, CAS and POS checks compare string flags case-insensitively. The VCM cooling-off
 * window is widened by a minute on each side. Several methods are aliases that forward to another
 * member.
 */
package com.valletro.android.dm.model;

import com.valletro.mwinner.AppUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import app.common.LogonConfig;

public class Stock extends ThreadSafeIntent {

    /**
     * True only when the marker extra is 1 and a code string is present; markAsStockCode sets the
     * marker but not the code.
     */
    public boolean isStockCodeType() {
        return getIntExtra("stock_code_type", 0) == 1 
                && getStringExtra("code") != null;
    }
    
    public Stock markAsStockCode() {
        putExtra("stock_code_type", 1);
        return this;
    }
    
    public void updateVolumeRatio(AppVersion version) {
        
        if (version == null) {
            return;
        }
        
        String[] tradingStartArray = version.getStringArrayExtra("trading_start");
        String[] tradingEndArray = version.getStringArrayExtra("trading_end");
        // With a null version or either array missing, no volume_ratio is written, so any earlier
        // value stays in place.
        if (tradingStartArray == null || tradingEndArray == null) {
            return;
        }
        
        float volumePerMinute = getFloatExtra("5_day_avg_min_volume", 0f);
        float volume = 0f;
        // Volume may be stored as a long or a float: a nonzero long wins, otherwise the float
        // extra is used.
        if (getLongExtra("volume", 0L) != 0) {
            volume = getLongExtra("volume", 0L);
        } else {
            volume = getFloatExtra("volume", 0f);
        }
        long currentTime = AppUtils.getServerTime();
        long totalTradingTimeSecond = 0;
        for (int i = 0; i < tradingStartArray.length; i++) {
            
            SimpleDateFormat timeFormat = LogonConfig.timeFormat;
            long tradingStart = 0;
            long tradingEnd = 0;
            long current = 0;
            try {
                tradingStart = timeFormat.parse(tradingStartArray[i]).getTime();
                tradingEnd = timeFormat.parse(tradingEndArray[i]).getTime();
                // Formatting the server time and parsing it back drops the date, so current is a
                // time of day that can be compared with the session bounds parsed by the same
                // format.
                current = timeFormat.parse(timeFormat.format(currentTime)).getTime();
            } catch (ParseException e) {
                // After a parse error all three values are zero, so this session adds 0 to the
                // total.
                tradingStart = 0;
                tradingEnd = 0;
                current = 0;
            }
            // A session not yet started adds nothing, a running one adds its elapsed part and a
            // finished one adds its full length. Example: sessions 09:30-12:00 and 13:00-16:00 at
            // 14:00 give 150 + 60 = 210 minutes, summed in milliseconds.
            if (current >= tradingStart) {
                if (current < tradingEnd) {
                    totalTradingTimeSecond += current - tradingStart;
                } else {
                    totalTradingTimeSecond += tradingEnd - tradingStart;
                }
            }
            
        }
        
        float totalTradingTimeMinute = (float) totalTradingTimeSecond / 1000f / 60f;
        
        float volumeRatio = 0f;
        if (totalTradingTimeMinute > 0 && volumePerMinute > 0) {
            // Divides actual volume by the volume expected so far. Example: 420000 traded after
            // 210 minutes with an average of 1000 per minute gives 420000 / 210000 = 2.0. With no
            // elapsed time or no average the result is NaN, so there is no division by zero.
            volumeRatio = volume / (totalTradingTimeMinute * volumePerMinute);
        } else {
            volumeRatio = Float.NaN;
        }
        
        putExtra("volume_ratio", volumeRatio);
    }
    
    public void applyConfig(AppVersion version) {
        updateVolumeRatio(version);
    }

    public boolean isVcmEligible() {
        return "Y".equalsIgnoreCase(getStringExtra("is_vcm_eligible")) && getIntExtra("vcm_total", 0) > 0;
    }

    public boolean isInVcmCoolingOff(long serveTime) {

        if (!isVcmEligible()) {
            return false;
        }

        try {
            DateFormat dateFormat = LogonConfig.dateTimeSecondsFormat;
            long start = dateFormat.parse(getStringListExtra("vcmCoolingOffStartTime").get(0)).getTime();
            long end = dateFormat.parse(getStringListExtra("vcmCoolingOffEndTime").get(0)).getTime();

            // The window is widened by 60000 ms on each side; missing lists or unparsable times
            // fall through to false.
            if (serveTime >= start - 60000 && serveTime <= end + 60000) {
                return true;
            }
        } catch (Exception ex) {
        }

        return false;
    }
    
    public boolean isCasEligible() {
        return "Y".equalsIgnoreCase(getStringExtra("is_cas_eligible"))
                && "CAS".equalsIgnoreCase(getStringExtra("market_status"));
    }

    public boolean isPosEligible() {
        return "Y".equalsIgnoreCase(getStringExtra("is_pos_eligible"))
                && "POS".equalsIgnoreCase(getStringExtra("market_status"));
    }

    /**
     * The closing auction session runs from 16:00 to 16:10 Hong Kong time.
     */
    public boolean isInCasSession(long time) {
        java.util.Calendar calendar = java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("Asia/Hong_Kong"));
        calendar.setTimeInMillis(time);
        // Minute of day in Hong Kong time, so 16:00 is 960 and the accepted range is 960 to 969:
        // 16:09 returns true and 16:10 returns false.
        int minuteOfDay = calendar.get(java.util.Calendar.HOUR_OF_DAY) * 60 + calendar.get(java.util.Calendar.MINUTE);
        return minuteOfDay >= 16 * 60 && minuteOfDay < 16 * 60 + 10;
    }

    public boolean hasCas() {
        return isCasEligible();
    }

    public boolean hasPos() {
        return isPosEligible();
    }

    /**
     * US stocks carry their code as text.
     */
    public boolean isUsStock() {
        return isStockCodeType();
    }

    /**
     * A-share codes are also kept as text, with their leading zeros.
     */
    public Stock asChinaStock() {
        return markAsStockCode();
    }

    public java.util.List<Integer> getIntegerListExtra(String name) {
        return getIntListExtra(name);
    }

    public void putInt(String name, int value) {
        putExtra(name, value);
    }
}
