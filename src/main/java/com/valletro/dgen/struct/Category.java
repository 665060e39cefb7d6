package com.valletro.dgen.struct;

/**
 * Basic field IDs, which are shared by all categories<br/>
 */
public class Category {

    /** Name. */
    public static final int NAME = 0;

    /** Name in English. */
    public static final int ENG_NAME = 1;

    /** Name in traditional Chinese. */
    public static final int TCHI_NAME = 2;

    /** Name in simplified Chinese. */
    public static final int SCHI_NAME = 3;

    /** A unique id identifies the category. */
    public static final int ID = 30000;

    /**
     * This is not in SUPPORTED_FIELDS below, and neither is NAME, so only ID and the three
     * language names are listed.
     */
    public static final int ASSOCIATION = 210000;

    /** All fields supported by this model. */
    public static final int[] SUPPORTED_FIELDS = { ID, ENG_NAME, TCHI_NAME, SCHI_NAME };

    /** Fields used as primary keys. */
    public static final int[] PRIMARY_KEY_FIELDS = { ID };
}
