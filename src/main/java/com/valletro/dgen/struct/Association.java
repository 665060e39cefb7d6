package com.valletro.dgen.struct;

/**
 * Interface for defining field IDs of parent-child associations.<br/>
 */
public interface Association {

    /** A unique id identifies parent entity. */
    int PARENT_ID = 30000;

    /** A unique id identifies child entity. */
    int CHILD_ID = 30001;

    /** All fields supported by this model */
    int[] SUPPORTED_FIELDS = new int[] { PARENT_ID, CHILD_ID };

    /** Fields used as primary keys */
    int[] PRIMARY_KEY_FIELDS = SUPPORTED_FIELDS;

}
