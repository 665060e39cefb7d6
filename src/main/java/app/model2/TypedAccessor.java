/*
 * Declares get and set access by integer position for text, numbers, booleans and objects. Label,
 * boolean and ref have only getters here, text has only a setter, and no range of positions is
 * fixed.
 */
package app.model2;

public abstract interface TypedAccessor {
    abstract String getLabel(int pos);

    abstract void setText(int pos, String value);

    abstract void setInt(int pos, int value);

    abstract void setShort(int pos, short value);

    abstract Object getObject(int pos);

    abstract double getDouble(int pos);

    abstract void setDouble(int pos, double value);

    abstract float getFloat(int pos);

    abstract Object getRef(int pos);

    abstract void setFloat(int pos, float value);

    abstract long getLong(int pos);

    abstract boolean getBoolean(int pos);

    abstract int getInt(int pos);

    abstract void setLong(int pos, long value);

    abstract short getShort(int pos);

    abstract void setObject(int pos, Object value);
}
