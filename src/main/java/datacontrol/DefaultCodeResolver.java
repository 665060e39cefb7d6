/*
 * Translates a numeric cache type into a short message code, with a switch grouping types that
 * share a code. A few groups look further into the request: its period, its data source, delay
 * mode, version or action, or the contract flag. Types not listed resolve to 0, and some branches
 * return -1.
 */
package datacontrol;

import app.chart.transform.PeriodCodes;
import app.params.Criteria;
import app.request.ChartRequest;

public class DefaultCodeResolver implements CodeResolver {

    @Override
    public short resolveCode(int cacheType, Criteria cacheMessage, boolean forContract) {
        short code = 0;
        switch (cacheType) {
        case 0:
        case 16:
        case 17:
            code = 21;
            break;
        case 1:
        case 3:
        case 12:
        case 34:
        case 37:
            code = 101;
            break;
        case 4:
        case 19:
        case 21:
        case 23:
        case 25:
        case 33:
        case 35:
        case 39:
        case 41:
            code = 61;
            break;
        case 5:
        case 6:
        case 7:
        case 8:
        // These types require the message to be a ChartRequest, because it is cast without a
        // check.
        case 18: {
            ChartRequest request = (ChartRequest) cacheMessage;
            int period = request.getPeriod();
            // A period of 0 returns straight away, before any range test.
            if (period == 0) {
                return 16980;
            }
            // Periods of 9 or less, including negative ones, are matched before the PeriodCodes
            // range test, so for example a period of 5 always gives the first code.
            if (period <= 9) {
                code = 17201;
            } else if (PeriodCodes.isInRange50to95(request.getPeriod())) {
                code = 17220;
            } else {
                code = 17205;
            }
            break;
        }
        case 9:
        case 13:
        case 14:
        case 15:
            // A missing datasource is joined as an empty string, which selects the non-NG code.
            if ("NG".equals(cacheMessage.join("datasource", ""))) {
                code = 800;
            } else {
                cacheMessage.find("level", 1);
                code = 1;
            }
            break;
        case 10:
            code = 41;
            break;
        case 11:
        case 22:
            code = 91;
            break;
        case 20:
        case 26:
        case 27:
        case 28:
            // The same cache types resolve to -1 when the code is for a contract and to 11
            // otherwise.
            if (forContract) {
                code = -1;
            } else {
                code = 11;
            }
            break;
        case 24:
        case 31:
        case 32:
            // Any delay mode other than REALTIME gives -1.
            code = cacheMessage.getDelayMode() == Criteria.DelayMode.REALTIME ? (short) 32 : -1;
            break;
        case 29:
        case 40:
            code = 64;
            break;
        case 36:
            code = 56;
            break;
        case 42:
            code = 71;
            break;
        case 43:
        case 44: {
            Object version;
            short minuteCode;
            // Version "v1", compared case-insensitively, selects the alternative minute code, and
            // a null message or any other version selects the default one.
            if (cacheMessage != null && (version = cacheMessage.get("version")) != null && "v1".equalsIgnoreCase(version.toString())) {
                minuteCode = 18737;
            } else {
                minuteCode = 21553;
            }
            code = selectByTier((ChartRequest) cacheMessage, (short) 16980, minuteCode, (short) 21557, (short) 21572);
            break;
        }
        case 47:
            // A missing action defaults to "login", so only an explicit non-login action gives
            // 701, and a null message gives 700.
            if (cacheMessage != null && !"login".equals(cacheMessage.join("action", "login"))) {
                code = 701;
            } else {
                code = 700;
            }
            break;
        case 49:
            code = 620;
            break;
        default:
            code = 0;
        }
        return code;
    }

    // Chooses one of the given message IDs by the request's period.
    short selectByTier(ChartRequest chartRequest, short requestedCode, short realtimeCode, short delayedCode, short delayed15Code) {
        // The period is tested in a fixed order, and the first test that matches decides the
        // result.
        int period = chartRequest.getPeriod();

        if (period == 0) {
            return requestedCode;
        }

        // Because this test comes first, a period of 9 or less never reaches the PeriodCodes
        // checks.
        if (period <= 9) {
            return realtimeCode;
        }

        // Periods between 10 and the 0-to-35 range are checked before the 50-to-95 range.
        if (PeriodCodes.isInRange0to35(period)) {
            return delayedCode;
        }

        if (PeriodCodes.isInRange50to95(period)) {
            return delayed15Code;
        }

        // A nonzero period that passes none of the tests yields -1.
        return -1;
    }
}
