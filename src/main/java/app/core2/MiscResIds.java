/*
 * Holds one fixed integer constant, assigned once at class initialization.
 */
package app.core2;

public final class MiscResIds
{
	public static final int miscResId;

	static
	{
		miscResId = 2131166241;
	}
}
