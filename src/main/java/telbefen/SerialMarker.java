/*
 * Empty serializable class with no fields or methods of its own.
 */
package telbefen;

import java.io.Serializable;

public class SerialMarker
  implements Serializable
{}
