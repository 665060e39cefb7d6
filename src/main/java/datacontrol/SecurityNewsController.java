/*
 * Prepares security-based news requests. applyCacheType checks that the message is an
 * AACachedNewsMessage, then uses the options value to pick a cache type. For some options it also
 * sets news source IDs for the current app locale, but only when the app has an access controller.
 * onRequestData runs the base behaviour first and then performs the same type check, which logs an
 * error for any other message type.
 */
package datacontrol;

import app.AppRegistry;
import app.Filter2;
import app.core.Locales;
import app.model2.CountedModel;
import app.params.Criteria;
import com.valletro.message.AACachedNewsMessage;
import com.valletro.struc.idata2.NewsChartInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SecurityNewsController extends BaseDataController {

    /**
     * Holds the full source ID list for each locale, which option 19 applies; locales that are not
     * in the map yield null.
     */
    private Map<Locale, short[]> sourceIdsByLocale = new HashMap<Locale, short[]>();

    public SecurityNewsController(CodeResolver codeResolver) {
        super(codeResolver);

        sourceIdsByLocale.put(Locales.SIMPLIFIED_CHINA, new short[] { 3, 13, 18, 26 });
        sourceIdsByLocale.put(Locales.HONG_KONG, new short[] { 1, 11, 17, 25 });
        sourceIdsByLocale.put(Locales.US_ENGLISH, new short[] { 15, 27 });
    }

    /**
     * Picks one ID by locale from a shared array: index 0 for HONG_KONG, 1 for SIMPLIFIED_CHINA
     * and 2 for US_ENGLISH, so the array needs at least three entries. The match uses reference
     * equality, so any other Locale instance gets null.
     */
    private short[] localizedSourceIds(short[] ids, Locale locale) {
        if (locale == Locales.HONG_KONG) {
            return new short[] { ids[0] };
        }

        if (locale == Locales.SIMPLIFIED_CHINA) {
            return new short[] { ids[1] };
        }

        if (locale == Locales.US_ENGLISH) {
            return new short[] { ids[2] };
        }

        return null;
    }

    /**
     * Logs an error on failure, so every caller that is given a non-news message produces a log
     * line.
     */
    private boolean isNewsMessage(Criteria message) {
        boolean result = message instanceof AACachedNewsMessage;
        if (!result) {
            log("ERROR", "Invalid news message for requesting security based news");
        }
        return result;
    }

    @Override
    public void onRequestData(Criteria request, int chan, CountedModel[] model) {
        super.onRequestData(request, chan, model);

        if (isNewsMessage(request)) {
            AACachedNewsMessage newsRequest = (AACachedNewsMessage) request;

            for (CountedModel m : model) {
            }
        }
    }

    @Override
    public void applyCacheType(Criteria msg, int options) {
        if (isNewsMessage(msg)) {
            AACachedNewsMessage newsRequest = (AACachedNewsMessage) msg;
            Locale locale = AppRegistry.getCurrent().getLocale();
            Filter2 accessController = AppRegistry.getCurrent().getAccessController();

            // Option 25 sets only the cache type, and any option not listed leaves the request
            // unchanged.
            switch (options) {
            case 4:
                newsRequest.setCacheType(0x20B);

                if (accessController != null) {
                    // Option 4 uses the locale's single entry from NewsChartInfo.fieldsA, and
                    // option 21 uses fieldsB.
                    newsRequest.setSourceID(localizedSourceIds(NewsChartInfo.fieldsA, locale));
                }
                break;
            case 19:
                newsRequest.setCacheType(0x20A);

                if (accessController != null) {
                    newsRequest.setSourceID(sourceIdsByLocale.get(locale));
                }
                break;
            case 21:
                newsRequest.setCacheType(0x209);

                if (accessController != null) {
                    newsRequest.setSourceID(localizedSourceIds(NewsChartInfo.fieldsB, locale));
                }
                break;
            case 25:
                newsRequest.setCacheType(0x20C);
                break;

            default:
                break;
            }

        }
    }
}
