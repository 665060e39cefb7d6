/*
 * Value object for a chart request that is also a reference-counted working-set entry. The
 * constructor registers the object as its own user object, and clone gives an independent copy
 * with its reference count reset. Equality covers only some of the fields.
 */
package com.valletro.dataManager;

import app.params.WorkingSetHandler;

class ChartRequest extends WorkingSetHandler.RefCountedEntry implements Cloneable {

    int level;
    int weight;
    int rank;
    int slot;
    short code;
    byte kind;
    byte mode;
    int order;
    private transient byte cacheFlag;

    ChartRequest() {
        super(null);
        level = 0;
        order = 0;
        weight = 0;
        rank = 0;
        slot = 0;
        code = -1;
        kind = 0;
        mode = 1;
        cacheFlag = 18;

        super.setUserObject(this);
    }

    @Override
    public Object clone() {
        try {
            ChartRequest o = (ChartRequest) super.clone();
            // Without this, the shallow copy would still name the original as its user object.
            o.setUserObject(o);

            // The copy starts without references
            while (o.getRefCount() > 0) {
                o.decrementRefCount();
            }

            return o;
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only mode, kind, level, order and weight take part, and rank, slot and code are ignored.
        // hashCode uses the same five fields, so equal requests hash alike.
        if (o == null || !(o instanceof ChartRequest)) {
            return false;
        }

        ChartRequest v = (ChartRequest) o;

        if (mode != v.mode || kind != v.kind) {
            return false;
        }

        return (level == v.level && order == v.order && weight == v.weight);
    }

    @Override
    public int hashCode() {
        int h = mode;
        h = 31 * h + kind;
        h = 31 * h + level;
        h = 31 * h + order;
        h = 31 * h + weight;
        return h;
    }

    void setValues(byte mode, byte kind, int level, int order, int weight) {
        this.mode = mode;
        this.kind = kind;
        this.level = level;
        this.order = order;
        this.weight = weight;
    }

    /**
     * Switches the request to mode 2 and leaves level, order and weight as they were.
     */
    void setTarget(short code, byte kind, int rank) {
        this.mode = 2;
        this.code = code;
        this.kind = kind;
        this.rank = rank;
    }

    final byte getKind() {
        return kind;
    }
}
