package app.core2;

/**
 * Assigned in a static block, so these are not compile-time constants.
 */
public final class AttrIds
{
	public static final int attrPrimary;
	public static final int attrSecondary;

	static
	{
		attrPrimary = 2130772032;
		attrSecondary = 2130772033;
	}
}
