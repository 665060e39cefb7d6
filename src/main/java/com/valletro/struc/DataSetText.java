/*
 * Wraps a String as a data set, passing offset 0 and the string length, or 0 when
 * StringUtilities.isEmpty reports it empty, as both size arguments; getData returns the string
 * itself.
 */
package com.valletro.struc;

import com.valletro.util.StringUtilities;

class DataSetText extends DataSetBase<String> {
    private String m_sText;
    protected DataSetText(String sText) {
        super(0, (StringUtilities.isEmpty(sText)?0:sText.length()), (StringUtilities.isEmpty(sText)?0:sText.length()));
        m_sText = sText;
    }
    @Override
    public String getData() {
        return m_sText;
    }
}
