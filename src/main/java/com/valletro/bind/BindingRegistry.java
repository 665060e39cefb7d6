/*
 * Collects Registrar callbacks in a process-wide singleton and runs them when start is called,
 * each against Bindings.getDefaultContext(). start drains the list from the front and removes a
 * registrar only after its registration returns. If register throws, that registrar stays queued
 * and the exception propagates. Registrars added later wait for the next start.
 */
package com.valletro.bind;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BindingRegistry {

	private static BindingRegistry	g_uniqueInstance = new BindingRegistry();

	public static BindingRegistry getInstance() {
		return g_uniqueInstance;
	}

////////////////////////////////////// Class Implementation //////////////////////////////////////
	private List<Registrar>		m_vRegistrar;

	public BindingRegistry() {
		m_vRegistrar = new ArrayList<Registrar>(1);
	}

	/**
	 * Adding and removing are synchronized, like start.
	 */
	public synchronized void addRegistrar(Registrar oRegistrar) {
		m_vRegistrar.add(oRegistrar);
	}

	public synchronized void removeRegistrar(Registrar oRegistrar) {
		m_vRegistrar.remove(oRegistrar);
	}

	public synchronized void start() {
		while (!m_vRegistrar.isEmpty()) {
			Registrar oRegistrar = m_vRegistrar.get(0);
			oRegistrar.registerKickOff(Bindings.getDefaultContext());
			m_vRegistrar.remove(oRegistrar);
		}
	}

	public static abstract class Registrar {
		private boolean m_bDone = false;

		/**
		 * m_bDone is set only after register returns, so a registrar queued again is skipped,
		 * while one whose register threw runs again next time.
		 */
		synchronized void registerKickOff(BindingContext bCtx) {
			if (!m_bDone) {
				register(bCtx);
				m_bDone = true;
			}
		}

		public abstract void register(BindingContext bCtx);
	}
}
