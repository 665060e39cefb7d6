/*
 * Immutable two-value holder, created through the constructor or of(); it serializes only when
 * both values are serializable.
 */
package com.valletro.mwinner.util;

import java.io.Serializable;

public class Pair2<K, V> implements Serializable {
    private final K first;
    private final V second;

    public Pair2(K first, V second) {
        this.first = first;
        this.second = second;
    }

    public static <A, B> Pair2<A, B> of(A a, B b) {
        return new Pair2<>(a, b);
    }

    public K getFirst() {
        return first;
    }

    public V getSecond() {
        return second;
    }
}
