package com.valletro.util;

public class StopWatch {

	/** Start Time, in ms */
	private long m_lStart;

	/** End time, in ms */
	private long m_lEnd;

	/**
	 * start timer
	 */
	void start() {
		m_lStart = System.currentTimeMillis();
	}

	/**
	 * stop timer
	 */
	void stop() {
		m_lEnd = System.currentTimeMillis();
	}

	/**
	 * dump result to System.err
	 */
	void dump() {
		// The first operand is cast before subtracting, so fractions survive. For example, 1500 ms
		// prints 1.5.
		System.err.println("Time taken:" + ((double) m_lEnd - m_lStart) / 1000.0);
	}
}
