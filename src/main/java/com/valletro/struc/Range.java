package com.valletro.struc;

public class Range<T> implements Cloneable {
    private Comparable<T> max;
    private Comparable<T> min;

    private Range() {}

    public Comparable<T> getMin() {
        return min;
    }

    public Comparable<T> getMax() {
        return max;
    }

    /**
     * Whether the value lies before the whole range (below its min).
     */
    public boolean isBefore(Comparable<T> value) {
        return min.compareTo((T) value) > 0;
    }

    /**
     * Whether the value lies after the whole range (above its max).
     */
    public boolean isAfter(Comparable<T> value) {
        return max.compareTo((T) value) < 0;
    }

    /**
     * Checks whether the value lies within the bounds, both inclusive.
     */
    public boolean contains(Comparable<T> value) {
        return min.compareTo((T) value) <= 0 && max.compareTo((T) value) >= 0;
    }

    @Override
    public Object clone() {
        Range copy;
        try {
            copy = (Range) super.clone();
        } catch (CloneNotSupportedException e) {
            copy = new Range<>();
        }
        copy.min = min;
        copy.max = max;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Range)) {
            return false;
        }
        Range other = (Range) o;
        return other.min.equals(min) && other.max.equals(max);
    }

    @Override
    public String toString() {
        return new StringBuilder(40).append('[').append(min).append(',').append(max).append(']').toString();
    }

    public Range(Comparable<T> min, Comparable<T> max) {
        this.max = max;
        this.min = min;
    }
}
