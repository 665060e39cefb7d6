package app.core2;

import com.valletro.dzh.R;

/**
 * Assigned in a static block, so these are not compile-time constants.
 */
public final class AttrIds
{
	public static final int attrPrimary;
	public static final int attrSecondary;

	static
	{
		// The AATV player panels' show and hide animations (the first commit's 0x7f010040/41 are
		// attr ids under the build's aapt, so no anim can take them).
		attrPrimary = R.anim.alpha_0_to_100;
		attrSecondary = R.anim.alpha_100_to_0;
	}
}
