package com.valletro.model;

/**
 * The Class ActiveDataModel.
 */
public class ActiveDataModel extends AbstractInfoDataModel {

    /** The Constant EMPTY_MODEL. */
    public static final ActiveDataModel EMPTY_MODEL = new ActiveDataModel();

    /** The m_ai field used indices. */
    private int[] m_aiFieldUsedIndices;

    /** The m_ai supported fields. */
    private int[] m_aiSupportedFields;

    /** The m_i data type. */
    private int m_iDataType = -1;

    /** The m_i version. */
    private int m_iVersion = -1;

    /**
     * The Constructor.
     *
     * @param iVersion
     *            the i version
     * @param iDataType
     *            the i data type
     * @param aiPrimaryKeyFields
     *            the i primary key fields
     * @param aiFieldSupported
     *            the i field supported
     */
    public ActiveDataModel(final int iVersion, final int iDataType, final int[] aiPrimaryKeyFields, final int[] aiFieldSupported) {
        m_iVersion = iVersion;
        m_iDataType = iDataType;
        m_aiSupportedFields = aiFieldSupported;

        // setSupportedFields also rebuilds the per-type highest-id table. A null array throws
        // here.
        setPrimaryKeyFields(aiPrimaryKeyFields);
        setSupportedFields(m_aiSupportedFields);
    }

    /**
     * The Constructor.
     */
    public ActiveDataModel() {
        m_aiSupportedFields = new int[0];
        m_aiFieldUsedIndices = new int[0];
        setPrimaryKeyFields(new int[0]);
        // Computed from whatever the superclass reports as supported, because no supported fields
        // are set in this constructor.
        m_aiFieldUsedIndices = determineFieldUsedSet();
    }

    /**
     * Sets the supported fields.
     *
     * @param aiSupportedFields
     *            the supported fields id
     */
    @Override
    public final void setSupportedFields(final int[] aiSupportedFields) {
        // An empty array is replaced by NO_SUPPORTED_FIELD_INFO. The highest-id table is rebuilt
        // after every change so that getFieldTypeUsed stays in step.
        super.setSupportedFields((aiSupportedFields.length == 0) ? IInfoDataModel.NO_SUPPORTED_FIELD_INFO : aiSupportedFields);
        m_aiFieldUsedIndices = determineFieldUsedSet();
    }

    /**
     * Gets the highest field id used for the field type.
     *
     * @param iFieldType
     *            the field type
     * @return the highest field id used
     */
    @Override
    public final int getFieldTypeUsed(final int iFieldType) {
        // Field types run from 1000 to 1008. Any other value throws
        // ArrayIndexOutOfBoundsException.
        return m_aiFieldUsedIndices[iFieldType - FIELD_TYPE_START];
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    @Override
    public final int getVersion() {
        return m_iVersion;
    }

    /**
     * Sets the version.
     *
     * @param iVersion
     *            the i version
     */
    @Override
    protected final void setVersion(final int iVersion) {
        m_iVersion = iVersion;
    }

    /**
     * Sets the data type.
     *
     * @param iDataType
     *            the i data type
     */
    @Override
    protected final void setDataType(final int iDataType) {
        m_iDataType = iDataType;
    }

    /**
     * Gets the data type.
     *
     * @return the data type
     */
    @Override
    public final int getDataType() {
        return m_iDataType;
    }

    /**
     * Determine field used set.
     *
     * @return the int[]
     */
    final int[] determineFieldUsedSet() {
        // There is one slot per field type from 1000 to 1008, indexed by type minus 1000. Slots 2
        // to 7 start at fixed floors. For example, fields 10050 and 10020 of type 1002 give 10050,
        // and no such fields gives 10000.
        int[] aiFieldUsedResult = new int[9];

        // fill out the so-called known ranges
        aiFieldUsedResult[0] = 0;
        aiFieldUsedResult[1] = 0;
        aiFieldUsedResult[2] = FIELD_SHORT_OFFSET;
        aiFieldUsedResult[3] = FIELD_INT_OFFSET;
        aiFieldUsedResult[4] = FIELD_LONG_OFFSET;
        aiFieldUsedResult[5] = FIELD_FLOAT_OFFSET;
        aiFieldUsedResult[6] = FIELD_DOUBLE_OFFSET;
        aiFieldUsedResult[7] = FIELD_OBJECT_OFFSET;

        int[] aiSupportedFields = getSupportedFields();
        for (int iFieldID : aiSupportedFields) {
            int iFieldType = getFieldType(iFieldID);

            // Type 1008 is skipped, so its slot always stays 0.
            if (iFieldType != FIELD_TYPE_UNKNOWN) {
                int iCurrent = aiFieldUsedResult[iFieldType - FIELD_TYPE_START];
                aiFieldUsedResult[iFieldType - FIELD_TYPE_START] = Math.max(iCurrent, iFieldID);
            }
        }
        return aiFieldUsedResult;
    }

    /**
     * Gets the property name.
     *
     * @param iFieldID
     *            the i field id
     * @return the property name
     */
    public static String getPropertyName(final int iFieldID) {
        // This is the decimal form of the id; for example, 1234 gives "1234".
        return String.valueOf(iFieldID);
    }
}
