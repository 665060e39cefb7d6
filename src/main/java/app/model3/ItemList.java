/*
 * Serializable holder whose getItems method always returns null instead of a Vector.
 */
package app.model3;

import java.io.Serializable;
import java.util.Vector;

public class ItemList implements Serializable
{
	public Vector getItems() {
		return null;
	}
}
