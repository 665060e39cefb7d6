/*
 * Generic single-method mapping from a value of type F to a value of type T.
 */
package app.core;

public interface Transformer<F, T> {
    T apply(F f);
}
