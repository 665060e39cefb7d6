/*
 * Defines the warrant data fields for the info-data model base class. Public int constants name
 * each field ID. The constructor registers a base offset of 300 with the superclass, and
 * getFieldTypeUsed reports a fixed offset for each field type code from 1000 to 1007. Apart from
 * that offset, the class keeps no state: it has no primary key fields, and its data type and
 * version are both 0.
 */
package com.valletro.comp.model;

import com.valletro.model.AbstractInfoDataModel;

/**
 * Data model for warrant information data.
 */
public class WarrantInfoDataModel extends AbstractInfoDataModel {
    /**
     * The private offsets below are the values that getFieldTypeUsed returns for each type code;
     * nothing else in this class reads them.
     */
    private static final int FIELD_DOUBLE_USED_OFFSET = 150001;
    private static final int FIELD_FLOAT_USED_OFFSET = 100026;
    private static final int FIELD_INT_USED_OFFSET = 30005;
    private static final int FIELD_LONG_USED_OFFSET = 60016;
    private static final int FIELD_OBJECT_USED_OFFSET = 210009;
    private static final int FIELD_SHORT_USED_OFFSET = 10001;
    private static final int FIELD_STRING_USED_OFFSET = 11;

    /**
     * The public IDs fall into bands: 300–311, 30300–30301, 60300–60303, 100300–100314, 150300 and
     * 210300–210305. Adding a field means choosing an ID that no other constant already uses.
     */
    public static final int CALL_LEVEL = 150300;
    public static final int CONVERSION_COST = 100306;
    public static final int CALL_PUT_TYPE = 300;
    public static final int CONV_METHOD = 305;
    public static final int COVERED_CALL = 306;
    public static final int DELTA = 100302;
    public static final int EFFECTIVE_GEARING = 100301;
    public static final int ENTITLE_RATIO = 100311;
    public static final int EQUALITY_VALUE = 100312;
    public static final int GEARING = 100304;
    public static final int IMP_VOL = 100303;
    public static final int LAST_TRADE_DATE = 310;
    public static final int MONEYNESS_COLOR = 311;
    public static final int MONEYNESS = 100307;
    public static final int OUTSTANDING_QTY = 60300;
    public static final int OUTSTANDING_QTY_PCT = 100308;
    public static final int PREMIUM = 100300;
    public static final int REMAIN_DAYS = 30300;
    public static final int TOTAL_NO_OF_DAYS = 30301;
    public static final int STRIKE = 100305;
    public static final int UNDERLYING_CODE = 301;
    public static final int UNDERLYING_NOMINAL = 100309;
    public static final int UNDERLYING_TURNOVER = 60303;
    public static final int UNDERLYING_VOLUME = 60302;
    public static final int WARRANT_DEADLINE = 308;
    public static final int WARRANT_EXPIRY_DATE = 304;
    public static final int WARRANT_ISSUER = 309;
    public static final int WARRANT_ISSUE_DATE = 303;
    public static final int WARRANT_START = 307;
    public static final int WARRANT_TYPE = 302;
    public static final int WARRANT_VALUE = 100310;
    public static final int WARRANT_VOL = 60301;
    
    public static final int PCT_30_DAYS_HISTORICAL_VOLATILITY = 100313;
    public static final int PCT_SPOT_VS_CALL = 100314;

    public static final int UNDERLYING_BID = 210300;
    public static final int UNDERLYING_ASK = 210301;
    public static final int UNDERLYING_BIDSZ = 210302;
    public static final int UNDERLYING_ASKSZ = 210303;
    public static final int UNDERLYING_BID_BROKER_COUNT = 210304;
    public static final int UNDERLYING_ASK_BROKER_COUNT = 210305;

    /**
     * Equals 300, the lowest public field ID (CALL_PUT_TYPE).
     */
    private static final int FIELD_OFFSET = 300;



    public WarrantInfoDataModel() {
        // The offset goes to the superclass at construction, so every instance starts with the
        // same base before any other call.
        super.setOffset( FIELD_OFFSET );
    }

    @Override
    public int[] getPrimayKeyFieldIDs() {
        // Returns an empty array rather than null, so a caller that loops over the keys simply
        // finds none.
        return new int[0];
    }

    @Override
    public int getFieldTypeUsed( int iFieldType ) {
        // Only type codes 1000 through 1007 have entries. For example, 1005 returns 100026 and
        // 1003 returns 30005.
        switch( iFieldType ) {
                case 1000:
                    return FIELD_STRING_USED_OFFSET;
                case 1001:
                    // Type code 1001 returns 0 rather than an offset constant.
                    return 0;
                case 1002:
                    return FIELD_SHORT_USED_OFFSET;
                case 1003:
                    return FIELD_INT_USED_OFFSET;
                case 1004:
                    return FIELD_LONG_USED_OFFSET;
                case 1005:
                    return FIELD_FLOAT_USED_OFFSET;
                case 1006:
                    return FIELD_DOUBLE_USED_OFFSET;
                case 1007:
                    return FIELD_OBJECT_USED_OFFSET;
                default:
                    break;
        }
        // Any code outside 1000–1007 falls through to -1, which callers can tell apart from 0 and
        // from the real offsets.
        return -1;
    }

    @Override
    public int getDataType() {
        // This model reports 0 as its data type.
        return 0;
    }

    @Override
    public int getVersion() {
        // This model reports 0 as its version.
        return 0;
    }
}
