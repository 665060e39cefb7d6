package com.valletro.dgen.struct;

/**
 * Interface for defining field IDs of data model DM10006.<br/>
 * <p/>
 */
public final class SectorCategory extends Category {

    /**
     * This matches DM10006 in the type comment. Fields and keys are inherited from Category
     * unchanged.
     */
    public static final int DATA_TYPE = 10006;

}
