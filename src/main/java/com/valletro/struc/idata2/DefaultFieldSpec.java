/*
 * Describes the fixed layout of one binary record: a 4-byte timestamp as field 0 followed by typed
 * fields, with lengths and offsets given both in bytes and in a chosen datum unit. The constructor
 * stores the names, type codes and datum unit, then works out each field's leading offset once by
 * adding up the logical lengths of the fields before it. Every size comes from getLengthInBytes,
 * so the record length, field lengths and offsets agree as long as every type code is one it maps.
 */
package com.valletro.struc.idata2;

/**
 * The {@code DefaultFieldSpec} class is to store size of each block of the data series and number
 * of blocks per record in the entire binary cache file.
 *
 */
public class DefaultFieldSpec implements TimedChartInfo.ITimedFieldSpec {

    private final String[] m_asFieldNames;
    private final int[] m_aiFieldTypes;
    private final byte m_bDatumUnit;
    /**
     * One entry per field, timestamp included, each the sum of the preceding fields' logical
     * lengths; it is built once because all inputs are final.
     */
    private final int[] m_aiLendingOffset;

    public DefaultFieldSpec(
            String[] asFieldNames,
            int[] aiFieldTypes,
            byte bDatumUnit) {
        m_asFieldNames = asFieldNames;
        m_aiFieldTypes = aiFieldTypes;
        m_bDatumUnit = bDatumUnit;
        // Must run after the other three fields are assigned, because the offsets depend on the
        // field count and on the datum unit.
        m_aiLendingOffset = rebuildLeadingOffset();
    }

    /**
     * Generate the index offset for each field of specs
     */
    private int[] rebuildLeadingOffset() {
        int iLen = this.getNumberOfFieldPerRecord();
        int[] aiRes = new int[iLen];

        // The field count is at least 1 because of the timestamp, so index 0 always exists even
        // with empty arrays.
        aiRes[0] = 0;
        for (int i = 1; i < iLen; i++) {
            // Example: types {3, 2} with datum unit 2 (4 bytes) give logical lengths 1, 2, 1 and
            // offsets 0, 1, 3.
            aiRes[i] = aiRes[i - 1] + getLogicalFieldLen(i - 1);
        }
        return aiRes;
    }

    @Override
    public int getNumberOfFieldPerRecord() {
        // The +1 is the timestamp field; names or types past the end of the shorter array are not
        // counted.
        return Math.min(m_asFieldNames.length, m_aiFieldTypes.length) + 1;
    }

    @Override
    public String getFieldName(int iFieldIdx) {
        return iFieldIdx == 0 ? "Time" : m_asFieldNames[iFieldIdx - 1];
    }

    @Override
    public int getLeadingOffset(int iFieldIdx) {
        return m_aiLendingOffset[iFieldIdx];
    }

    @Override
    public byte getDataType(int iFieldIdx) {
        // field 0 is the timestamp
        return iFieldIdx == 0 ? (byte) 1 : (byte) m_aiFieldTypes[iFieldIdx - 1];
    }

    @Override
    public int getLogicalFieldLen(int iFieldIdx) {
        // Integer division: a 1-byte field (type 0) in a 4-byte unit gives 0, and an 8-byte field
        // in a 2-byte unit gives 4.
        return getLengthInBytes(getDataType(iFieldIdx)) / getLengthInBytes(getDatumUnit());
    }

    @Override
    public int getTimeLeadingOffset() {
        return 0;
    }

    @Override
    public byte getDatumUnit() {
        return m_bDatumUnit;
    }

    @Override
    public int getRecordLengthInDatumUnit() {
        return getRecordLengthInBytes() / getLengthInBytes(getDatumUnit());
    }

    @Override
    public int getRecordLengthInBytes() {
        int iLen = 4;// The timestamp field
        // Adds every entry of the types array, even entries past the number of names, and an
        // unknown code lowers the total by 1.
        for (int i = 0; i < m_aiFieldTypes.length; i++) {
            iLen += getLengthInBytes(m_aiFieldTypes[i]);
        }
        return iLen;
    }

    static int getLengthInBytes(int iFieldType) {
        int iLen = 4;
        // Code 5 and any code outside 0-6 give -1.
        switch (iFieldType) {
            case 0:
                iLen = 1;
                break;
            case 1:
            case 2:
                // 4 bytes
                break;
            case 3:
                iLen = 8;
                break;
            case 4:
                iLen = 2;
                break;
            case 6:
                iLen = 8;
                break;
            default:
                iLen = -1;
                break;
        } // end switch field type
        return iLen;
    }
}
