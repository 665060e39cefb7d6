/*
 * Store contract that finds the first model matching a predicate or exposes the keyed model map.
 */
package chart;

import app.core.Transformer;

import java.util.Map;

public interface ModelStore<M> extends LegacyDataMaster {
    M findFirst(Transformer<M, Boolean> criteria);

    Map<CharSequence, M> getMap();
}
