/*
 * Holds a list of models under a code and an optional parameter. An update replaces the whole list
 * and fires a change named "_ML_UTS" that carries the old and the new list.
 */
package com.valletro.model;

import com.valletro.comp.model.SecurityBaseModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The model for multi-values model.
 * 
 */
public class Models<M extends AbstractModel> extends SecurityBaseModel {

	public static final String PROP_KEY_UPDATE = "_ML_UTS";

	private CharSequence m_csID;
	private Object m_oParam;
	private List<M> m_vModels = new ArrayList<M>(1);

	public void setCode(CharSequence csCode) {
		m_csID = csCode;
	}

	public CharSequence getCode() {
		return m_csID;
	}

	public Object getParameter() {
		return m_oParam;
	}

	public void setParameter(Object oParam) {
		m_oParam = oParam;
	}

	/**
	 * Returns the live list, so changes made through it fire no event.
	 */
	public List<M> get() {
		return m_vModels;
	}

	public void update(Collection<M> vModels) {
		List<M> vOld = m_vModels;
		// Copies into a new list, so later changes to the passed collection do not reach the
		// model; a null collection throws NullPointerException.
		m_vModels = new ArrayList<M>(vModels);
		firePropertyChange(PROP_KEY_UPDATE, vOld, m_vModels);
	}

}
