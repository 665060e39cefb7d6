package com.valletro.context;

import com.valletro.lang.Delegable;
import com.valletro.lang.IDuplicable;

/**
 * <p>
 * The base abstract class for contextual container, which contains (key,value) pairs.<br>
 * For efficient purpose (small footprint), the implementation is generic declared in
 * sub-classes and requires sub-class to implement abstract method <code>get()</code>
 * and optionally <code>getKeySet()</code> and <code>getKeyName()</code>.
 * </p>
 */
public abstract class DelegableContext<C extends DelegableContext<C>> implements Delegable<C>, IDuplicable<C>,
		Cloneable {
	private C m_oDelegatee;
	/**
	 * Each context has its own ThreadLocal, so a thread's local delegatee applies to this context
	 * only.
	 */
	private volatile ThreadLocal<C> m_oLocalDelegatee; // created on demand

	/**
	 * @return C
	 */
	@Override
	public C getDelegatee() {
		return m_oDelegatee;
	}

	/**
	 * @return the delegatee of the current thread, or null
	 */
	@SuppressWarnings("unchecked")
	@Override
	public C getLocalDelegatee() {
		return m_oLocalDelegatee != null ? (C) m_oLocalDelegatee.get() : null;
	}

	/**
	 * @param oDelegatee
	 */
	@Override
	public synchronized void setLocalDelegatee(C oDelegatee) {
		// It is created on the first set. Until then getLocalDelegatee returns null for every
		// thread.
		if (m_oLocalDelegatee == null) {
			m_oLocalDelegatee = new ThreadLocal<C>() {

				/**
				 * @see java.lang.ThreadLocal#initialValue()
				 */
				@Override
				protected C initialValue() {
					// A thread that never set a value sees null, and lookups then go straight to
					// the global delegatee.
					return null;
				}
			};
		}

		m_oLocalDelegatee.set(oDelegatee);
	}

	/**
	 * @param oDelegatee
	 */
	@Override
	public void setDelegatee(C oDelegatee) {
		// Only a direct self-reference is refused, and in that case the old delegatee is kept.
		if (oDelegatee != this) {
			m_oDelegatee = oDelegatee;
		} else {
			System.err.println("Cyclic delegatee detected:" + oDelegatee.getClass());
		}
	}

	/**
	 * Gets the value of the key from this context, falling back to the local and then the global delegatee.
	 */
	protected Object getAndDelegate(int iKey) {
		return getAndDelegateTrace(iKey, 0);
	}

	/**
	 * @param iKey
	 * @param iLevel
	 * @return Object
	 */
	protected Object getAndDelegateTrace(int iKey, int iLevel) {
		if (iLevel > 10) {
			// die
			System.out.println("die");
		}

		// Lookup order is this context, then the thread's local delegatee, then the global one.
		// The first non-null value wins, so a stored null cannot hide a delegate's value.
		Object oVal = get(iKey);

		if (oVal == null) {
			C oLocalDelegate = getLocalDelegatee();
			if (oLocalDelegate != null) {
				oVal = oLocalDelegate.getAndDelegateTrace(iKey, iLevel++);
			}

			if (oVal == null) {
				C oGlobalDelegate = getDelegatee();
				if (oGlobalDelegate != null) {
					oVal = oGlobalDelegate.getAndDelegateTrace(iKey, iLevel++);
				}
			}
		}

		return oVal;
	}

	/**
	 * Gets the value of the key from the local and then the global delegatee only.
	 * 
	 * @return Object
	 */
	protected Object getDelegate(int iKey) {
		// Unlike getAndDelegate, this skips this context's own value.
		Object oRet = null;
		C oLocalDelegate = getLocalDelegatee();
		if (oLocalDelegate != null) {
			oRet = oLocalDelegate.getAndDelegate(iKey);
		}
		if (oRet == null) {
			C oGlobalDelegate = getDelegatee();
			if (oGlobalDelegate != null) {
				oRet = oGlobalDelegate.getAndDelegate(iKey);
			}
		}
		return oRet;
	}

	/**
	 * Provides the internal constant key value name for user information phase. This returns the key name of the provided
	 * integer.
	 *
	 * @param iKey
	 * @return the name string of provided Key
	 */
	protected String getKeyName(int iKey) {
		return String.valueOf(iKey);
	}

	/**
	 * Returns all internal key set. Provide the minimum set of available key in this container.
	 *
	 * @return the array of key set
	 */
	protected int[] getKeySet() {
		// Null means there is no key set, and toKeyValueString then returns an empty string.
		return null;
	}

	protected abstract Object get(int iKey);

	/**
	 * @return String
	 */
	protected String toKeyValueString() {
		return toKeyValueString(0);
	}

	/**
	 * @param iIndent
	 * @return String
	 */
	protected String toKeyValueString(int iIndent) {
		int[] aiKeySet = getKeySet();
		if (aiKeySet != null) {
			StringBuilder oSb = new StringBuilder();
			int iLen = aiKeySet.length;
			for (int i = 0; i < iIndent; i++) {
				oSb.append(' ');
			}
			oSb.append('[');
			for (int i = 0; i < iLen; i++) {
				oSb.append('\n');
				for (int j = 0; j < iIndent; j++) {
					oSb.append(' ');
				}

				oSb.append(getKeyName(aiKeySet[i])).append(':').append(get(aiKeySet[i]));
			}
			// Only the global delegatee is dumped, indented four more spaces. The local delegatee
			// is not shown.
			if (m_oDelegatee != null) {
				oSb.append('\n');
				oSb.append(m_oDelegatee.toKeyValueString(iIndent + 4));
			}
			oSb.append('\n');
			for (int i = 0; i < iIndent; i++) {
				oSb.append(' ');
			}
			oSb.append(']');
			oSb.append('\n');
			return oSb.toString();
		}
		return "";
	}

	/**
	 * @see com.valletro.lang.IDuplicable#duplicate()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public C duplicate() {
		// Object.clone makes a shallow copy. The copy shares the global delegatee and, if one
		// already exists, the same ThreadLocal.
		return (C) clone();
	}

	/**
	 * Clone with exception for {@link #duplicate()}
	 * 
	 * @return a duplicated instance of Object.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException oEx) {
			// This cannot happen because the class implements Cloneable.
			throw new InternalError();
		}
	}
}
