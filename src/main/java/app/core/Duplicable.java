/*
 * Generic contract with a single no-argument method that returns a value of type D.
 */
package app.core;

public interface Duplicable<D> {
    D duplicate();
}
