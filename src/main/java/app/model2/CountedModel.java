package app.model2;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class CountedModel implements Cloneable {

    protected ValueChangeNotifier dispatcher;

    /**
     * Channel slots of this model; -1 marks a free slot.
     */
    public byte slots[];
    private byte[] savedSlots;

    private volatile boolean dirty;
    private boolean enabled;
    private AtomicInteger refCount = new AtomicInteger(0);
    private int usedSlots = 0;
    private int tag = 0;
    private int position = -1;

    private String name = "";
    private int typeCode = -1;
    private Object keyValue = null;
    private Object extraValue = null;
    private Object payload = null;

    public CountedModel() {
        init();
    }

    public final void addListener(ValueChangeListener li) {
        dispatcher.addListener(li);
    }

    public final int decRefCount() {
        return refCount.decrementAndGet();
    }

    public void disableEvents() {
        enabled = false;
    }

    public void enableEvents() {
        enabled = true;
    }

    public final void notifyDouble(String pn, double oldValue, double newValue) {
        if (enabled) {
            dispatcher.fireDoubleChange(pn, oldValue, newValue);
        }
    }

    /**
     * Notifies listeners of a float change while events are enabled.
     *
     * @param pn property name
     * @param oldValue primitive float value
     * @param newValue primitive float value
     */
    public final void notifyFloat(String pn, float oldValue, float newValue) {
        if (enabled) {
            dispatcher.fireFloatChange(pn, oldValue, newValue);
        }
    }

    /**
     * Notifies listeners of an int change while events are enabled.
     *
     * @param pn property name
     * @param oldValue primitive int value
     * @param newValue primitive int value
     */
    public final void notifyInt(String pn, int oldValue, int newValue) {

        if (enabled) {
            dispatcher.fireIntChange(pn, oldValue, newValue);
        }
    }

    /**
     * Notifies listeners of a long change while events are enabled.
     *
     * @param pn property name
     * @param oldValue primitive long value
     * @param newValue primitive long value
     */
    public final void notifyLong(String pn, long oldValue, long newValue) {
        if (enabled) {
            dispatcher.fireLongChange(pn, oldValue, newValue);
        }
    }

    /**
     * Notifies listeners of an object change while events are enabled.
     *
     * @param pn property name
     * @param oldValue old value
     * @param newValue new value
     */
    public final void notifyObject(String pn, Object oldValue, Object newValue) {
        if (this.enabled) {
            dispatcher.fireObjectChange(pn, oldValue, newValue);
        }
    }

    /**
     * Notifies listeners of a short change while events are enabled.
     *
     * @param pn property name
     * @param oldValue primitive short value
     * @param newValue primitive short value
     */
    public final void notifyShort(String pn, short oldValue, short newValue) {
        if (enabled) {

            dispatcher.fireShortChange(pn, oldValue, newValue);
        }
    }

    /**
     * getSavedSlots.
     * @return a copy of the slots, refreshed when they have changed
     */
    public byte[] getSavedSlots() {

        if (dirty)
        {

            synchronized (slots)
            {
                System.arraycopy(slots, 0, savedSlots, 0, 8);
            }

            dirty = false;
        }

        return savedSlots;
    }

    public final Object getKeyValue() {
        return keyValue;
    }

    public final Object getExtraValue() {
        return extraValue;
    }

    public Object getPayload() {
        return this.payload;
    }

    public int getTypeCode() {
        return this.typeCode;
    }

    /**
     *
     * @param o Object
     * @return boolean
     */
    public boolean matchesKey(Object o) {
        Object v = this.keyValue;
        if (v == null && o == null) {
            return true;
        }
        if (o != null) {
            return o.equals(v);
        }
        return v.equals(o);
    }

    /**
    *
    * @return int
    */
    public final int incRefCount() {
        return refCount.incrementAndGet();
    }

    void init() {
        dispatcher = new ValueChangeNotifier(this);
        slots = new byte[8];
        savedSlots = new byte[8];
        for (int i = 0; i < 8; i++)
        {
            slots[i] = (byte)-1;
            savedSlots[i] = (byte)-1;
        }
        refCount = new AtomicInteger(0);
        enabled = true;
    }

    public final boolean isReleased() {
        return this.refCount.get() <= 0;
    }

    /**
     * Frees the first slot holding the given value.
     *
     * @param slot byte
     */
    public void removeSlot(byte slot) {
        for (int i = 0; i < 8; i++)
        {
            if (slots[i] == slot)
            {
                slots[i] = -1;
                usedSlots--;
                dirty = true;
                return;
            }
        }
    }

    /**
     *
     * @param listener ValueChangeListener
     */
    public final void removeListener(ValueChangeListener listener) {
        dispatcher.removeListener(listener);
    }

    public void setKeyValue(Object keyValue) {
        this.keyValue = keyValue;
    }

    /**
     * setExtraValue.
     * @param v Object
     */
    public final void setExtraValue(Object v) {
        this.extraValue = v;
    }

    public final void setPosition(int pos) {
        this.position = pos;
    }

    /**
     * setTag.
     * @param val int
     */
    public final void setTag(int val) {
        this.tag = val;
    }

    /**
     * Sets the type code for the corresponding model class type.
     * @param typeCode int
     */
    public void setTypeCode(int typeCode) {
        this.typeCode = typeCode;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }


    public final int getRefCount()
    {
        return refCount.get();
    }

    /**
     * Puts the slot into the first free place of the slot array.
     * @param slot byte
     */
    public void addSlot(byte slot) {
        for (int i = 0; i < 8; i++)
        {
            if (slots[i] == (byte)-1)
            {
                slots[i] = slot;
                usedSlots++;
                dirty = true;
                return;
            }
        }
        throw new IllegalStateException("AbstractModel : NO FREE CHANNEL BUFFER:" + Arrays.toString(slots));
    }

    @Override
    protected Object clone() {
        try
        {
            CountedModel k = (CountedModel) super.clone();

            k.init();

            return k;
        } catch (CloneNotSupportedException e)
        {
            throw new InternalError();
        }
    }

}
