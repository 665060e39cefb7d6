package com.valletro.dgen.struct;

/**
 * Interface for defining field IDs of data model DM10008.<br/>
 */
public class IndicesCategory extends Category {

    /**
     * This is the same ID as CommInfoModel.SYMBOL. It is listed in SUPPORTED_FIELDS below, which
     * hides Category's list.
     */
    public static final int SYMBOL = 6;

    public static final int DATA_TYPE = 10008;

    /** All fields supported by this model */
    public static final int[] SUPPORTED_FIELDS = { ID, SYMBOL, ENG_NAME, TCHI_NAME, SCHI_NAME };
}
