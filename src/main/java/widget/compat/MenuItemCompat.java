package widget.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

/**
 * Each setter uses the SupportMenuItem method when the item implements it, and otherwise calls the
 * platform MenuItem method.
 */
public final class MenuItemCompat
{
	/**
	 * This setter has no platform fallback. A plain MenuItem is returned unchanged and only a
	 * warning is logged. For a SupportMenuItem, the return value is whatever
	 * setSupportActionProvider returns.
	 */
	public static MenuItem setActionProvider(MenuItem paramMenuItem, ActionProvider paramActionProvider)
	{
		if ((paramMenuItem instanceof SupportMenuItem)) {
			return ((SupportMenuItem)paramMenuItem).setSupportActionProvider(paramActionProvider);
		}
		Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
		return paramMenuItem;
	}

	/**
	 * paramInt is the modifier mask and is passed through unchanged. These setters return nothing,
	 * so the item returned by the chained call is dropped.
	 */
	public static void setAlphabeticShortcut2(MenuItem paramMenuItem, char paramChar, int paramInt)
	{
		if ((paramMenuItem instanceof SupportMenuItem))
			((SupportMenuItem)paramMenuItem).setAlphabeticShortcut(paramChar, paramInt);
		else {
			MenuItemPlatformHelper.setAlphabeticShortcutPlatform(paramMenuItem, paramChar, paramInt);
		}
	}

	public static void setContentDescription2(MenuItem paramMenuItem, CharSequence paramCharSequence)
	{
		if ((paramMenuItem instanceof SupportMenuItem))
			((SupportMenuItem)paramMenuItem).setContentDescription(paramCharSequence);
		else {
			MenuItemPlatformHelper.setContentDescriptionPlatform(paramMenuItem, paramCharSequence);
		}
	}

	public static void setIconTintList2(MenuItem paramMenuItem, ColorStateList paramColorStateList)
	{
		if ((paramMenuItem instanceof SupportMenuItem))
			((SupportMenuItem)paramMenuItem).setIconTintList(paramColorStateList);
		else {
			MenuItemPlatformHelper.setIconTintListPlatform(paramMenuItem, paramColorStateList);
		}
	}

	public static void setIconTintMode2(MenuItem paramMenuItem, PorterDuff.Mode paramMode)
	{
		if ((paramMenuItem instanceof SupportMenuItem))
			((SupportMenuItem)paramMenuItem).setIconTintMode(paramMode);
		else {
			MenuItemPlatformHelper.setIconTintModePlatform(paramMenuItem, paramMode);
		}
	}

	/**
	 * Same shape as setAlphabeticShortcut2, and paramInt is again the modifier mask.
	 */
	public static void setNumericShortcut2(MenuItem paramMenuItem, char paramChar, int paramInt)
	{
		if ((paramMenuItem instanceof SupportMenuItem))
			((SupportMenuItem)paramMenuItem).setNumericShortcut(paramChar, paramInt);
		else {
			MenuItemPlatformHelper.setNumericShortcutPlatform(paramMenuItem, paramChar, paramInt);
		}
	}

	public static void setTooltipText2(MenuItem paramMenuItem, CharSequence paramCharSequence)
	{
		if ((paramMenuItem instanceof SupportMenuItem)) {
			((SupportMenuItem)paramMenuItem).setTooltipText(paramCharSequence);
		} else {
			MenuItemPlatformHelper.setTooltipTextPlatform(paramMenuItem, paramCharSequence);
		}
	}

	/**
	 * The MenuItem overloads and setters called here exist only from API 26. The fallback path
	 * therefore needs at least that level when the item is not a SupportMenuItem.
	 */
	static class MenuItemPlatformHelper
	{
		static MenuItem setAlphabeticShortcutPlatform(MenuItem paramMenuItem, char paramChar, int paramInt)
		{
			return paramMenuItem.setAlphabeticShortcut(paramChar, paramInt);
		}

		static MenuItem setContentDescriptionPlatform(MenuItem paramMenuItem, CharSequence paramCharSequence)
		{
			return paramMenuItem.setContentDescription(paramCharSequence);
		}

		static MenuItem setIconTintListPlatform(MenuItem paramMenuItem, ColorStateList paramColorStateList)
		{
			return paramMenuItem.setIconTintList(paramColorStateList);
		}

		static MenuItem setIconTintModePlatform(MenuItem paramMenuItem, PorterDuff.Mode paramMode)
		{
			return paramMenuItem.setIconTintMode(paramMode);
		}

		static MenuItem setNumericShortcutPlatform(MenuItem paramMenuItem, char paramChar, int paramInt)
		{
			return paramMenuItem.setNumericShortcut(paramChar, paramInt);
		}

		static MenuItem setTooltipTextPlatform(MenuItem paramMenuItem, CharSequence paramCharSequence)
		{
			return paramMenuItem.setTooltipText(paramCharSequence);
		}
	}
}
