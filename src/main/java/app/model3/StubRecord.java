/*
 * Serializable type with no fields or methods, usable only as a type.
 */
package app.model3;

import java.io.Serializable;

public class StubRecord implements Serializable
{
}
