package com.valletro.dgen.struct;

import com.valletro.model.AbstractInfoDataModel;

/**
 * Interface for defining field IDs of data model DM10005.<br/>
 */
public class IndicatorInfoModel extends AbstractInfoDataModel {

    /** Code (ID) */
    public static final int INDICATOR_SYMBOL = 0;

    /** English Name */
    public static final int ENG_NAME = 1;

    /** Traditional Chinese Name */
    public static final int TCHI_NAME = 2;

    /** Simplified Chinese Name */
    public static final int SCHI_NAME = 3;

    /** Request Code Hint */
    public static final int REQUEST_CODE_HINT = 4;

    /** English Description */
    public static final int ENG_DESP = 5;

    /** Traditional Chinese Description */
    public static final int TCHI_DESP = 6;

    /** Simplified Chinese Description */
    public static final int SCHI_DESP = 7;

    public static final int INDICATOR_TYPE = 30000;

    public static final int DATA_UNIT = 30001;

    public static final int SUPPORT_1MIN_DATA = 10000;

    public static final int SUPPORT_5MINS_DATA = 10001;

    /**
     * This is the highest short ID, and FIELD_SHORT_USED_OFFSET points here. A short field added
     * after it must move that offset, e.g. to 10003.
     */
    public static final int SUPPORT_DAILY_DATA = 10002;

    public static final int DATA_QUALITY = 30002;

    public static final int DATA_UPDATE_INTERVAL = 30003;

    public static final int DATA_CONTINUITY = 30004;

    public static final int INTRADAY_CACHE_PERIOD = 30005;

    public static final int INTERDAY_CACHE_PERIOD = 30006;

    /**
     * This is the highest int ID (30000 to 30007), and FIELD_INT_USED_OFFSET points here. A new
     * int field past it must move that offset too.
     */
    public static final int DATAFEED_ID = 30007;

    // --------------------------------------------------
    // Define offsets for each low level data type, double for example
    // --------------------------------------------------
    /** Offset of used short field IDs */
    private static final int FIELD_SHORT_USED_OFFSET = SUPPORT_DAILY_DATA;

    /** Offset of used int field IDs */
    private static final int FIELD_INT_USED_OFFSET = DATAFEED_ID;

    /** Offset of used long field IDs */
    private static final int FIELD_LONG_USED_OFFSET = 60000;

    /** Offset of used float field IDs */
    private static final int FIELD_FLOAT_USED_OFFSET = 100000;

    /** Offset of used double field IDs */
    private static final int FIELD_DOUBLE_USED_OFFSET = 150000;

    /** Offset of used string field IDs */
    private static final int FIELD_STRING_USED_OFFSET = SCHI_DESP;

    /** Offset of used object field IDs */
    private static final int FIELD_OBJECT_USED_OFFSET = IndicatorInfoModel.CHART_DISPLAYABLE_FIELDS_AXIS;

    /**
     * Constructor
     */
    public IndicatorInfoModel() {
        super();
        // All 30 field IDs declared in this class are listed here. A field left off this list is
        // declared but not supported.
        setSupportedFields( new int[] { INDICATOR_TYPE, INDICATOR_SYMBOL, ENG_NAME, TCHI_NAME, SCHI_NAME,
                                        ENG_DESP, TCHI_DESP, SCHI_DESP, REQUEST_CODE_HINT, DATA_FIELDS_NAME,
                                        DATA_FIELDS_TYPE, DATA_UNIT, SUPPORT_1MIN_DATA, SUPPORT_5MINS_DATA,
                                        SUPPORT_DAILY_DATA, DATA_QUALITY, DATA_UPDATE_INTERVAL, DATA_CONTINUITY,
                                        INTRADAY_AGGREGATION, INTERDAY_AGGREGATION, APPLICABLE_MARKETS,
                                        APPLICABLE_SECURITIES_TYPE, APPLICABLE_PERIOD, APPLICABLE_SECURITY_LIST,
                                        CHART_DISPLAYABLE_FIELDS, CHART_DISPLAYABLE_FIELDS_RENDERER,
                                        CHART_DISPLAYABLE_FIELDS_AXIS, INTRADAY_CACHE_PERIOD,
                                        INTERDAY_CACHE_PERIOD, DATAFEED_ID } );
    }

    /**
     * Get data type code
     *
     * @return int Data Model Code
     */
    @Override
    public int getDataType() {
        // This matches DM10005 in the type comment. It is a literal here, not a DATA_TYPE constant
        // as in the category classes.
        return 10005;
    }

    @Override
    public int getVersion() {
        return 1;
    }

    /**
     * Gets the field type used.
     *
     * @param iFieldType Field type into lower level
     * @return Field ID offset for that field type, or -1 if unknown
     */
    @Override
    public int getFieldTypeUsed( int iFieldType ) {
        // Any code outside 1000 to 1007 falls through to default and returns -1.
        int offset = -1;

        switch ( iFieldType ) {
            case 1000:
                // string
                offset = FIELD_STRING_USED_OFFSET;
                break;

            // Code 1001 has no block in this model, so it reports 0 rather than -1.
            case 1001:
                offset = 0;
                break;

            case 1002:
                // short
                offset = FIELD_SHORT_USED_OFFSET;
                break;

            case 1003:
                // int
                offset = FIELD_INT_USED_OFFSET;
                break;

            case 1004:
                // long
                offset = FIELD_LONG_USED_OFFSET;
                break;

            case 1005:
                // float
                offset = FIELD_FLOAT_USED_OFFSET;
                break;

            case 1006:
                // double
                offset = FIELD_DOUBLE_USED_OFFSET;
                break;

            // This reports 210010, the highest object ID. The qualified name lets the offset use a
            // constant declared further down.
            case 1007:
                // object
                offset = FIELD_OBJECT_USED_OFFSET;
                break;

            default:
                break;
        }

        return offset;
    }

    @Override
    public int[] getPrimayKeyFieldIDs() {
        // A new array is built on each call, so a caller changing it does not alter the model.
        return new int[] { IndicatorInfoModel.INDICATOR_TYPE };
    }

    /**
     * The object block runs 210000 to 210010 without gaps. This one is 210005 even though it is
     * declared first.
     */
    public static final int APPLICABLE_SECURITIES_TYPE = 210005;

    public static final int DATA_FIELDS_NAME = 210000;

    public static final int DATA_FIELDS_TYPE = 210001;

    public static final int INTRADAY_AGGREGATION = 210002;

    public static final int INTERDAY_AGGREGATION = 210003;

    public static final int APPLICABLE_MARKETS = 210004;

    public static final int APPLICABLE_PERIOD = 210006;

    public static final int APPLICABLE_SECURITY_LIST = 210007;

    public static final int CHART_DISPLAYABLE_FIELDS = 210008;

    public static final int CHART_DISPLAYABLE_FIELDS_RENDERER = 210009;

    /**
     * This is the highest object ID, and FIELD_OBJECT_USED_OFFSET takes its value. An object field
     * added after it moves that offset.
     */
    public static final int CHART_DISPLAYABLE_FIELDS_AXIS = 210010;

}
