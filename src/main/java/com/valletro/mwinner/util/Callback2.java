/*
 * Single-method callback that receives one value of type T.
 */
package com.valletro.mwinner.util;

public interface Callback2<T> {
    void accept(T arg);
}
