/*
 * Stores data sets by key in a map obtained from createContainer(), passing add, lookup, removal
 * and clearing straight to it.
 */
package com.valletro.struc;

import java.util.Map;

/**
 * A data set container backed by the map supplied by the subclass.
 */
public abstract class MapDataSetContainer implements IDataSetContainer {
	/**
	 * This runs before any subclass constructor body, so createContainer() can't rely on subclass
	 * fields.
	 */
	private Map<Object, IDataSet<?>> m_hContainer = createContainer();

	@Override
	public void addOrSet(final Object oKey, final IDataSet<?> oItem) {
		m_hContainer.put(oKey, oItem);
	}

	@Override
	public boolean contain(final Object oKey) {
		return m_hContainer.containsKey(oKey);
	}
	
	@Override
	public IDataSet<?> get(final Object oKey) {
		return m_hContainer.get(oKey);
	}
	
	@Override
	public IDataSet<?> remove(final Object oKey) {
		return m_hContainer.remove(oKey);
	}

	@Override
	public void clearResource() {
		m_hContainer.clear();
	}

	protected abstract Map<Object, IDataSet<?>> createContainer();
}
