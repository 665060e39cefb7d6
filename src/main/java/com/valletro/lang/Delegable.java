package com.valletro.lang;

/**
 * A thing that can hand its work on to a delegatee, shared by all threads or set for the current
 * thread only.
 */
public interface Delegable<C> {

	C getDelegatee();

	void setDelegatee(C oDelegatee);

	C getLocalDelegatee();

	void setLocalDelegatee(C oDelegatee);
}
