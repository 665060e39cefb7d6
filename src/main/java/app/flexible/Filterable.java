/*
 * Predicate over a serializable filter value; accept tells whether the implementer matches it.
 */
package app.flexible;

import java.io.Serializable;

public interface Filterable<F extends Serializable> {
    boolean accept(F f);
}
