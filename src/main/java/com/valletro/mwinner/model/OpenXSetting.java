/*
 * Turns a newline-separated ad configuration text into Intent extras. applyContent first restores
 * the defaults from reset and keeps the raw text, then scans each trimmed line against three
 * marker strings that toggle state. Lines between client-script markers and between content-block
 * markers are appended to two text extras, and key=value lines between block markers fill a map.
 * Named keys are then copied out of that map, numeric ones parsed and scaled to milliseconds where
 * noted, with a fallback on failure.
 */
package com.valletro.mwinner.model;

import android.content.Intent;

import com.valletro.util.Tokenizer;
import com.valletro.util.TokenizerFactory;

import java.util.HashMap;

public class OpenXSetting extends Intent {

    /**
     * Sets only six keys; the rest, including the two appended text extras, stay absent until
     * reset or applyContent runs.
     */
    public OpenXSetting() {
        putExtra("content", "");
        putExtra("interval_count", 0);
        putExtra("is_logged", false);
        putExtra("is_counting", false);
        putExtra("is_downloaded", false);
        putExtra("is_local_cache", false);
    }

    /**
     * Null-safe, and the threshold is strictly over 50, so 51 characters qualify and 50 do not.
     */
    public boolean hasLongContent() {
        return getStringExtra("content") != null && getStringExtra("content").length() > 50;
    }

    public void applyContent(String openXContent) {
        // Must come first: the steps below concatenate onto clientScript and crazy_ad_content,
        // which reset sets to empty; a null there would be added as the text null.
        reset();
        putExtra("content", openXContent);

        // Record client script block and banner setting
        Tokenizer splitter = TokenizerFactory.createAuto(openXContent, "\n");

        int length = splitter.getLength();
        boolean inScriptBlock = false;
        boolean inBannerSettingBlock = false;
        boolean inCrazyBannerSettingBlock = false;
        HashMap<String, String> settingMap = new HashMap<String, String>();
        for (int i = 0; i < length; i++) {
            // Trimmed before any check, so leading and trailing spaces never reach the collected
            // script or content text.
            String temp = splitter.nextToken().trim();
            // Check if inside client script block
            if (temp.contains("_AD_CLIENT_SCRIPT_")) {
                // Each line holding the marker flips the flag, and the check below keeps the
                // marker line itself out of the script text.
                inScriptBlock = !inScriptBlock;
            }
            if (inScriptBlock && !temp.contains("_AD_CLIENT_SCRIPT_")) {
                putExtra("clientScript", getStringExtra("clientScript") + temp + "\n");
            }

            // Check if inside banner setting block
            if (temp.contains("_AD_BLOCK_")) {
                inBannerSettingBlock = !inBannerSettingBlock;
            }
            // Unlike the other two blocks, the opening marker line is itself parsed, because the
            // flag has already flipped on; the closing one is not.
            if (inBannerSettingBlock) {
                int index = temp.indexOf("=");
                if (index != -1) {
                    // Splits at the first equals sign only, so a line a=b=c gives key a and value
                    // b=c; a repeated key keeps the last value seen.
                    settingMap.put(temp.substring(0, index).trim(),
                            temp.substring(index + 1).trim());
                }
            }
            // Check if inside crazy ad content block
            if (temp.contains("_AD_CONTENT_BLOCK_")) {
                inCrazyBannerSettingBlock = !inCrazyBannerSettingBlock;
            }
            // Content-block text is collected like the client script, one trimmed line plus a
            // newline each.
            if (inCrazyBannerSettingBlock && !temp.contains("_AD_CONTENT_BLOCK_")) {
                putExtra("crazy_ad_content", getStringExtra("crazy_ad_content") + temp + "\n");
            }
        }
        // A key absent from the block yields null, which replaces the empty string or LANDING that
        // reset stored.
        putExtra("bannerType", settingMap.get("bannerType"));
        putExtra("bannerType2", settingMap.get("bannerType2"));
        putExtra("zone_impression", settingMap.get("zone_impression"));
        putExtra("zone_click", settingMap.get("zone_click"));
        putExtra("bannerTarget", settingMap.get("bannerTarget"));
        putExtra("bannerURL", settingMap.get("bannerURL"));
        putExtra("bannerScript", settingMap.get("bannerScript"));

        try {
            // Seconds to milliseconds: maxLoadTime=5 gives 5000. A missing or non-numeric value
            // throws inside parseInt and leaves reset's 0.
            putExtra("maxLoadTime", Integer.parseInt(settingMap.get("maxLoadTime")) * 1000);
        } catch (Exception e) {
        }
        try {
            // Minutes to milliseconds: expirationTime=2 gives 120000; on failure reset's 0 stays.
            putExtra("expirationTime", Integer.parseInt(settingMap.get("expirationTime")) * 60000);
        } catch (Exception e) {
        }
        try {
            // Seconds to milliseconds, keeping reset's 6000 when absent or invalid.
            putExtra("maxPresentDuration",
                    Integer.parseInt(settingMap.get("maxPresentDuration")) * 1000);
        } catch (Exception e) {
        }
        try {
            // Stored as given, without scaling; on failure reset's 0 stays.
            putExtra("ignorePresentDuration",
                    Integer.parseInt(settingMap.get("ignorePresentDuration")));
        } catch (Exception e) {
        }
        try {
            putExtra("maxHeight", Integer.parseInt(settingMap.get("maxHeight")));
        } catch (Exception e) {
            // The same 600 that reset applies, written again.
            putExtra("maxHeight", 600);
        }

        putExtra("bannerID", settingMap.get("bannerID"));
        putExtra("bannerLevel", settingMap.get("bannerLevel"));
        putExtra("OpenXClickURL", settingMap.get("OpenXClickURL"));
        putExtra("OpenXSuccessImpressionURL", settingMap.get("OpenXSuccessImpressionURL"));
        putExtra("OpenXFailImpressionURL", settingMap.get("OpenXFailImpressionURL"));

        putExtra("OpenXClickURL2", settingMap.get("OpenXClickURL2"));
        putExtra("OpenXSuccessImpressionURL2", settingMap.get("OpenXSuccessImpressionURL2"));
        putExtra("OpenXFailImpressionURL2", settingMap.get("OpenXFailImpressionURL2"));

        putExtra("HuaweiClickURL", settingMap.get("HuaweiClickURL"));
        putExtra("HuaweiSuccessImpressionURL", settingMap.get("HuaweiSuccessImpressionURL"));
        putExtra("HuaweiFailImpressionURL", settingMap.get("HuaweiFailImpressionURL"));

        try {
            putExtra("HuaweiOrder", Integer.parseInt(settingMap.get("HuaweiOrder")));
        } catch (Exception e) {
            // Falls back to 0, as in reset.
            putExtra("HuaweiOrder", 0);
        }

        putExtra("nielsen", settingMap.get("nielsen"));
        putExtra("backup_url", settingMap.get("backup_url"));
        putExtra("backup_zone_impression", settingMap.get("backup_zone_impression"));
        putExtra("bannerSubType", settingMap.get("bannerSubType"));

        putExtra("overlay_image", settingMap.get("overlay_image"));
        putExtra("overlay_click", settingMap.get("overlay_click"));
        putExtra("overlay_impression", settingMap.get("overlay_impression"));

        putExtra("marketingURL", settingMap.get("marketingURL"));

        putExtra("banner_text", settingMap.get("banner_text"));
        putExtra("banner_sponsor_text", settingMap.get("banner_sponsor_text"));
        putExtra("banner_image", settingMap.get("banner_image"));
        putExtra("banner_image2", settingMap.get("banner_image2"));
        putExtra("banner_button_text", settingMap.get("banner_button_text"));

        try {
            // Only the value 1 enables it and any other number disables it, yet a missing or
            // non-numeric value enables it, whereas reset leaves it false.
            putExtra("enableLandscapeLanding", Integer.parseInt(settingMap.get("enableLandscapeLanding")) == 1);
        } catch (Exception e) {
            putExtra("enableLandscapeLanding", true);
        }
    }


    /**
     * Sets every key applyContent writes plus marketingImpressionURL, which applyContent never
     * sets; the non-empty defaults are LANDING, 6000 and 600.
     */
    public void reset() {
        putExtra("content", "");
        putExtra("crazy_ad_content", "");
        putExtra("bannerType", "");
        putExtra("bannerType2", "");
        putExtra("zone_impression", "");
        putExtra("zone_click", "");
        putExtra("clientScript", "");
        putExtra("bannerTarget", "LANDING");
        putExtra("bannerURL", "");
        putExtra("bannerScript", "");
        putExtra("bannerID", "");
        putExtra("bannerLevel", "");
        putExtra("OpenXClickURL", "");
        putExtra("OpenXSuccessImpressionURL", "");
        putExtra("OpenXFailImpressionURL", "");
        putExtra("OpenXClickURL2", "");
        putExtra("OpenXSuccessImpressionURL2", "");
        putExtra("OpenXFailImpressionURL2", "");
        putExtra("HuaweiClickURL", "");
        putExtra("HuaweiSuccessImpressionURL", "");
        putExtra("HuaweiFailImpressionURL", "");
        putExtra("HuaweiOrder", 0);
        putExtra("maxLoadTime", 0);
        putExtra("expirationTime", 0);
        putExtra("maxPresentDuration", 6000);
        putExtra("ignorePresentDuration", 0);
        putExtra("maxHeight", 600);
        putExtra("nielsen", "");
        putExtra("backup_url", "");
        putExtra("backup_zone_impression", "");
        putExtra("bannerSubType", "");
        putExtra("overlay_image", "");
        putExtra("overlay_click", "");
        putExtra("overlay_impression", "");
        putExtra("marketingURL", "");
        putExtra("marketingImpressionURL", "");
        putExtra("banner_text", "");
        putExtra("banner_sponsor_text", "");
        putExtra("banner_image", "");
        putExtra("banner_image2", "");
        putExtra("banner_button_text", "");
        putExtra("enableLandscapeLanding", false);
    }

    /** A setting counts as valid once it holds banner content. */
    public boolean isValid() {
        return hasLongContent();
    }
}
