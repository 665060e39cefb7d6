/*
 * Display side of logging: appends coloured text lines, exposes its Swing container, and is
 * disposed.
 */
package com.valletro.util.log;

import java.awt.Color;
import java.awt.Container;

public interface ILogViewUI {

	void addLog(Color c, String s);
	
	Container getLogUIContainer();
	
	void dispose();
}
