/*
 * Serializable record of a public price and timestamp, both initialised to -1.
 */
package app.model3;

import java.io.Serializable;

public class Tick implements Serializable
{
	public double price = -1;
	public long timestamp = -1;
}
