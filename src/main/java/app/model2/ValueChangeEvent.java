/*
 * Mutable event that is refilled through one update method per value type. Each update records the
 * source and property name, keeps primitive old and new values together with boxed copies, and
 * sets a numeric type code.
 */
package app.model2;

import java.util.EventObject;

public class ValueChangeEvent extends EventObject {

    private String propertyName;
    private Object newValue, oldValue;
    /**
     * Primitive copies are held alongside the boxed ones in oldValue and newValue.
     */
    private short oldShort, newShort;
    private int oldInt, newInt;
    private long oldLong, newLong;
    private float oldFloat, newFloat;

    private int changeCount = 0;
    /**
     * Set by the update methods: 0 for object, 2 for short, 3 for int, 4 for float and 5 for long.
     */
    private short valueType = 0;
    private int groupId = -1;

    public ValueChangeEvent(Object source) {
        super(source);
    }

    public boolean isChanged() {
        // True only once changeCount is above zero.
        return changeCount > 0;
    }

    public Object getNewValue() {
        return newValue;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setGroupId(int gid) {
        this.groupId = gid;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(super.toString());
        sb.append(' ').append('[');
        sb.append(propertyName).append(',').append("oldVal:" + oldValue).append(',').append("newVal:" + newValue);
        sb.append(']');
        return sb.toString();
    }

    public void updateFloat(Object src, String propertyName, float oldValue, float newValue) {
        // setSource runs first because a null source clears the name and values, which the
        // following lines then overwrite.
        this.setSource(src);
        this.propertyName = propertyName;
        this.newFloat = newValue;
        this.oldFloat = oldValue;

        // The boxed copies let getOldValue and getNewValue serve every value type.
        this.newValue = new Float(newValue);
        this.oldValue = new Float(oldValue);
        this.valueType = 4;
    }

    public void updateInt(Object src, String propertyName, int oldValue, int newValue) {
        this.setSource(src);
        this.propertyName = propertyName;
        this.newInt = newValue;
        this.oldInt = oldValue;
        this.newValue = new Integer(newValue);
        this.oldValue = new Integer(oldValue);
        this.valueType = 3;
    }

    public void updateLong(Object src, String propertyName, long oldValue, long newValue) {
        this.setSource(src);
        this.propertyName = propertyName;
        this.newLong = newValue;
        this.oldLong = oldValue;

        this.newValue = new Long(newValue);
        this.oldValue = new Long(oldValue);
        this.valueType = 5;
    }

    public void updateObject(Object src, String propertyName, Object oldValue, Object newValue) {
        this.setSource(src);
        this.propertyName = propertyName;
        this.newValue = newValue;
        this.oldValue = oldValue;
        // Object updates leave primitive fields from earlier updates unchanged.
        this.valueType = 0;
    }

    public void updateShort(Object src, String propertyName, short oldValue, short newValue) {
        this.setSource(src);
        this.propertyName = propertyName;
        this.newShort = newValue;
        this.oldShort = oldValue;

        this.newValue = new Short(newValue);
        this.oldValue = new Short(oldValue);
        this.valueType = 2;
    }

    protected void setSource(Object newSource) {
        // EventObject exposes source only as a protected field with no setter, so it is assigned
        // directly.
        source = newSource;
        if (newSource == null) {
            this.propertyName = null;
            newValue = null;
            oldValue = null;
        }
    }
}
