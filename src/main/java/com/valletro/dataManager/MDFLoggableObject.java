package com.valletro.dataManager;

import com.valletro.util.Log;
import com.valletro.util.StringUtilities;

import java.util.Map;

/**
 * A log definition in memory data framework.
 * 
 */
class MDFLoggableObject extends Log {

    /** Constructor for MDFLoggableObject */
    protected MDFLoggableObject() {
    }

    /**
     * Constructor for MDFLoggableObject
     * 
     * @param sEntityName
     *            the entity name
     */
    protected MDFLoggableObject(String sEntityName) {
        // For entity "Cache" the log name is "MDF-Cache".
        super("MDF-" + sEntityName);
    }

    /**
     * Gets the trimmed value stored under the key built from the prefix and,
     * if not empty, the name and the suffix
     * 
     * @param hParam
     *            the hash map
     * @param sPrefix
     *            the prefix
     * @param sName
     *            the sName
     * @param sSuffix
     *            the suffix
     * 
     * @return the value, or an empty string if not found
     */
    protected String get2S(Map<Object, Object> hParam, String sPrefix, String sName, String sSuffix) {
        // The key is prefix[.name][.suffix]. For prefix "p", an empty name and suffix "s" it is
        // "p.s". A null map or a missing key gives "", and a whitespace-only value also ends as
        // "".
        Object obj = null;
        if (hParam != null) {
            final StringBuilder oSb = new StringBuilder(sPrefix);
            if (!StringUtilities.isEmpty(sName)) {
                oSb.append('.').append(sName);
            }

            if (!StringUtilities.isEmpty(sSuffix)) {
                oSb.append('.').append(sSuffix);
            }

            obj = hParam.get(oSb.toString());
        }

        return obj == null ? "" : obj.toString().trim();
    }

    /**
     * Gets the trimmed value stored under the key built from the prefix, name
     * and suffix, with a default <code>String</code> value
     * 
     * @param hParam
     *            the hash map
     * @param sPrefix
     *            the prefix
     * @param sName
     *            the sName
     * @param sSuffix
     *            the suffix
     * @param sDef
     *            the default <code>String</code> value
     * 
     * @return the value, or the default value if not found
     */
    protected String get2S(Map<Object, Object> hParam, String sPrefix, String sName, String sSuffix, String sDef) {
        // sDef is returned only for a null map or an absent key. A present blank value returns "",
        // not sDef.
        final Object obj;
        if (hParam != null) {
            final StringBuilder oSb = new StringBuilder(sPrefix);
            if (!StringUtilities.isEmpty(sName)) {
                oSb.append('.').append(sName);
            }

            if (!StringUtilities.isEmpty(sSuffix)) {
                oSb.append('.').append(sSuffix);
            }
            obj = hParam.get(oSb.toString());
        } else {
            obj = null;
        }

        return obj != null ? obj.toString().trim() : sDef;
    }

    /**
     * Gets the value stored under the key built from the prefix, name and
     * suffix as a <code>float</code>
     * 
     * @param hParam
     *            the hash map
     * @param sPrefix
     *            the prefix
     * @param sSuffix
     *            the suffix
     * @param sName
     *            the sName
     * @param fDef
     *            the default <code>float</code> value
     * 
     * @return the parsed value, or the default value if it cannot be parsed
     */
    protected float get2F(Map<Object, Object> hParam, String sPrefix, String sSuffix, String sName, float fDef) {
        // Parameters come in the order prefix, suffix, name, unlike get2S. They are reordered when
        // passed on, so the key is still prefix.name.suffix. Only NumberFormatException falls back
        // to fDef.
        try {
            fDef = StringUtilities.parseFloat(get2S(hParam, sPrefix, sName, sSuffix));
        } catch (NumberFormatException e) {
            // keep the default value
        }

        return fDef;
    }

    /**
     * Gets the value stored under the key built from the prefix, name and
     * suffix as an <code>int</code>
     * 
     * @param hParam
     *            the hash map
     * @param sPrefix
     *            the prefix
     * @param sName
     *            the sName
     * @param sSuffix
     *            the suffix
     * @param iDef
     *            the default <code>int</code> value
     * 
     * @return the parsed value, or the default value
     */
    protected int get2I(Map<Object, Object> hParam, String sPrefix, String sName, String sSuffix, int iDef) {
        // The parse default iDef applies to whatever get2S returns, including "".
        return StringUtilities.parseInteger(get2S(hParam, sPrefix, sName, sSuffix), iDef);
    }
}
