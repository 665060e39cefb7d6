/*
 * A MapDataSetContainer backed by a plain HashMap, so entries keep no defined order.
 */
package com.valletro.struc;

import java.util.HashMap;
import java.util.Map;

public class DataSetContainer extends MapDataSetContainer {

	@Override
	protected Map<Object, IDataSet<?>> createContainer() {
		return new HashMap<>();
	}
	
}
