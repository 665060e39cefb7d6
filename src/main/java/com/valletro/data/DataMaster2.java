/*
 * Keeps models in an insertion-ordered map keyed by the string form of a primary key, and a
 * pluggable Control decides how a key comes from a model or from a request. insert stores each
 * model under its resolved key. query looks up each local request ID by key, or returns every
 * stored model when the global "all" flag is set. first scans the models in insertion order.
 */
package com.valletro.data;

import com.valletro.data.framework.IServiceRequest;
import com.valletro.lang.Function;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataMaster2<M> implements IDataMaster2<M> {
	public interface Control<M> {

		public Object resolvePrimaryKey(M oMdl);

		public Object resolvePrimaryKey(IServiceRequest request);

		public Object filter(M oMdl, Object[] aoFilterKeys, Object[] aoFilterArgs);
	}

	/**
	 * Key: PrimaryKey Value: M
	 */
	private Map<CharSequence, M> m_hMap = new LinkedHashMap<CharSequence, M>();
	private final Control<M> m_oControl;

	public DataMaster2(Control<M> control) {
		m_oControl = control;
	}

	public DataMaster2(Control<M> control, Map<CharSequence, M> hMap) {
		m_oControl = control;
		// The given map becomes the store itself, so its iteration order is the order that first
		// and query follow.
		m_hMap = hMap;
	}

	public Map<CharSequence, M> asMap() {
		return m_hMap;
	}

	public M first(Function<M, Boolean> fxFilter) {
		M oMdl = null;
		for (M oModel : m_hMap.values()) {
			if (fxFilter.apply(oModel)) {
				oMdl = oModel;
				break;
			}
		}
		return oMdl;
	}

	public Iterator<M> query(IServiceRequest request) {
		Control<M> ctrl = m_oControl;
		List<M> vResult = new ArrayList<M>();
		IServiceRequest requestDerived = null;
		boolean bIsAll = request.getGlobalRequestParam2B("all");
		String[] asRequestIDs;
		Object oKey;
		M oMdl;

		if (!bIsAll) {
			asRequestIDs = request.getLocalRequestUIDSet();
			int iLen = asRequestIDs.length;
			for (int i = 0; i < iLen; i++) {
				requestDerived = request.derive(asRequestIDs[i], i, requestDerived);
				oKey = ctrl.resolvePrimaryKey(requestDerived);
				// A null key or a missing entry adds null, so the result keeps one slot per
				// request ID in request order; keys are matched by toString, as in insert.
				oMdl = oKey == null ? null : m_hMap.get(oKey.toString());
				vResult.add(oMdl);
			}
		} else {
			return m_hMap.values().iterator();
		}

		return vResult.iterator();
	}

	public void insert(M oMdl) {
		Control<M> ctrl = m_oControl;
		Object oKey = ctrl.resolvePrimaryKey(oMdl);

		if (oKey != null) {
			// A model whose key equals an existing one replaces it, and a model whose key is null
			// is not stored.
			m_hMap.put(oKey.toString(), oMdl);
		}
	}
}
