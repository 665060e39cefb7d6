package com.valletro.struc;

import java.io.PrintStream;

/**
 * This is a self descripted interface for displaying useful information contained
 * by the structure object implementing the interface.
 */
public interface Info {
	
	/**
	 * Prints the information to the given print stream.
	 * @param oPS The given print stream.
	 */
	public void printTo(final PrintStream oPS);

}
