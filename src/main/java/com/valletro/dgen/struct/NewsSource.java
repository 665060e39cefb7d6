/*
 * Field ID constants for news sources, added to the inherited Category IDs.
 */
package com.valletro.dgen.struct;

/**
 * Field IDs of news sources.<br/>
 */
public class NewsSource extends Category {

    /**
     * This equals the inherited Category.ID, so both names use the same ID.
     */
    public static final int INCLUDED_AS_ALL_NEWS = 30000;

    public static final int LANGUAGE = 30001;

    public static final int TYPE = 30002;

    public static final int SOURCE_NAME = 4;

}
