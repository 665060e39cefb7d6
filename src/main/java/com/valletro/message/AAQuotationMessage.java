/*
 * Quotation message adding public fields with defaults: level 1, 5, 40 records, no active list.
 */
package com.valletro.message;

public class AAQuotationMessage extends AAMessage {

    private static final long serialVersionUID = -3071938253151903992L;

    public byte m_iLevel = 1;
    public byte m_iTimeMinOfLastNominal = 5;
    public short m_iNoOfTransRecord = 40;
    public String[] activeListRecord = null;
}
