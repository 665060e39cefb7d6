package com.valletro.dgen.struct;

/**
 * Interface for defining field IDs of data model DM10010.<br/>
 * <p/>
 */
public final class ETFCategory extends Category {

    /**
     * This is the same code as EconomicCalendarCategory.DATA_TYPE, so the value alone cannot tell
     * them apart.
     */
    public static final int DATA_TYPE = 10010;

}
