/*
 * Display target that appends colored text lines and exposes a container for embedding.
 */
package app.log;

import java.awt.Color;
import java.awt.Container;

public interface LogView {

	void append(Color color, String text);

	Container getContainer();

}
