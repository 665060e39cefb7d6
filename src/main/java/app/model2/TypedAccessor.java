package app.model2;

/**
 * Typed get and set by integer index for primitives, text, objects and references. Implementers
 * decide what each index means.
 */
public abstract interface TypedAccessor {
    abstract String getLabel(int paramInt);

    abstract void setText(int paramInt, String paramString);

    abstract void setInt(int paramInt1, int paramInt2);

    abstract void setShort(int paramInt, short paramShort);

    abstract Object getObject(int paramInt);

    abstract double getDouble(int paramInt);

    abstract void setDouble(int paramInt, double paramDouble);

    abstract float getFloat(int paramInt);

    abstract Object getRef(int paramInt);

    abstract void setFloat(int paramInt, float paramFloat);

    abstract long getLong(int paramInt);

    abstract boolean getBoolean(int paramInt);

    abstract int getInt(int paramInt);

    abstract void setLong(int paramInt, long paramLong);

    abstract short getShort(int paramInt);

    abstract void setObject(int paramInt, Object paramObject);
}
