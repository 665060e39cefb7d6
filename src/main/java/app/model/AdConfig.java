package app.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The video player's ad slots: entry 0 is the in-stream ad ("bannerURL" ad tag, "bannerType"),
 * entry 1 the banner under the player ("bannerType", "banner_text", "banner_sponsor_text",
 * "banner_image"). Both slots exist from the start and stay empty until the ad settings are put
 * into them, so the player shows no ad until then.
 */
public final class AdConfig {

    private static final AdConfig INSTANCE = new AdConfig();

    public final List<Map<String, String>> ads = new ArrayList<>();

    private AdConfig() {
        ads.add(new HashMap<>());
        ads.add(new HashMap<>());
    }

    public static AdConfig getInstance() {
        return INSTANCE;
    }
}
