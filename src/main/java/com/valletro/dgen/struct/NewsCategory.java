package com.valletro.dgen.struct;

/**
 * Field IDs of news categories.<br/>
 */
public class NewsCategory extends Category {

    /**
     * This has the same value as NewsSource.SOURCE_NAME. It is absent from the inherited
     * SUPPORTED_FIELDS.
     */
    public static final int SOURCE_NAME = 4;

}
