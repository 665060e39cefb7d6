/*
 * Name-keyed bag of values passed between tasks. Key constants mark its type, a spec number and a
 * last-update time.
 */
package com.valletro.dgen.task;

import com.valletro.util.TypeUtilities;

import java.util.HashMap;
import java.util.Map;

public class TaskMessage {

    public static final String TYPE = "type";
    public static final String SPEC_TYPE = "task.spec.type";
    public static final String SPEC = "spec";
    public static final String LAST_UPDATE = "task.lastUpdate";

    /**
     * Created by the first setter, so a fresh message holds no map.
     */
    private Map<CharSequence, Object> m_hMap;

    public void setInt(CharSequence csName, int iVal) {
        if (m_hMap == null) {
            m_hMap = new HashMap<>();
        }
        m_hMap.put(csName, iVal);
    }

    public int getInt(CharSequence csName) {
        // Without any setter call this returns Integer.MIN_VALUE, which is below any spec a task
        // could compare against.
        return (m_hMap != null) ? TypeUtilities.getInt(m_hMap.get(csName), 0, Integer.MIN_VALUE)
                : Integer.MIN_VALUE;
    }

    public void setString(CharSequence csName, String str) {
        if (m_hMap == null) {
            m_hMap = new HashMap<>();
        }
        m_hMap.put(csName, str);
    }

    public CharSequence getString(CharSequence csName) {
        // The result is "" when there is no map, no key or a null conversion, never null. That is
        // why AbstractTask can call equals on it directly.
        CharSequence csVal = "";
        if (m_hMap != null) {
            csVal = TypeUtilities.<CharSequence> getType(m_hMap.get(csName), 0, "");
            if (csVal == null) {
                csVal = "";
            }
        }

        return csVal;
    }

}
