/*
 * Map-backed data set container whose keys are held weakly, so entries disappear once their keys
 * become unreachable.
 */
package com.valletro.struc;

import java.util.Map;
import java.util.WeakHashMap;

public class WeakDataSetContainer extends MapDataSetContainer {

	@Override
	protected Map<Object, IDataSet<?>> createContainer() {
		return new WeakHashMap<>();
	}
}
