package com.valletro.dgen.struct;

/**
 * Interface for defining field IDs of data model DM10011.<br/>
 */
public interface ETFAssociation extends Association {

    /** Name. */
    public static final int NAME = 0;

    /** Name in English. */
    public static final int ENG_NAME = 1;

    /** Name in traditional Chinese. */
    public static final int TCHI_NAME = 2;

    /** Name in simplified Chinese. */
    public static final int SCHI_NAME = 3;

    public static final int ASSET_CODE = 4;

    /**
     * This matches DM10011 in the type comment. SUPPORTED_FIELDS below repeats the parent list, so
     * the names and ASSET_CODE stay out.
     */
    public static final int DATA_TYPE = 10011;

    /** All fields supported by this model */
    int[] SUPPORTED_FIELDS = new int[] { PARENT_ID, CHILD_ID };

}
