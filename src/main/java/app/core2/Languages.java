/*
 * Lowercase codes that logPageView picks by language index, 0 to 2.
 */
package app.core2;

public class Languages
{

	public static final String[] languageCodes = {"en", "sc", "tc"};
}
