/*
 * Applies menu item settings through the support interface when the item implements
 * SupportMenuItem, and otherwise through the framework MenuItem methods, reached via the nested
 * platform helper. Each public setter makes the same instanceof check, so one call works for both
 * kinds of item.
 */
package widget.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.MenuItem;

import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.ActionProvider;

public final class MenuItemCompat
{
	/**
	 * Support items return whatever setSupportActionProvider returns. Other items get no provider,
	 * only a warning in the log, and come back unchanged so a caller can still chain on the
	 * result.
	 */
	public static MenuItem setActionProvider(MenuItem item, ActionProvider provider)
	{
		if ((item instanceof SupportMenuItem)) {
			return ((SupportMenuItem)item).setSupportActionProvider(provider);
		}
		Log.w("MenuItemCompat", "setActionProvider: item does not implement SupportMenuItem; ignoring");
		return item;
	}

	/**
	 * alphaModifiers is the modifier mask and is passed through unchanged. These setters return nothing,
	 * so the item returned by the chained call is dropped.
	 */
	public static void setAlphabeticShortcut2(MenuItem item, char alphaChar, int alphaModifiers)
	{
		if ((item instanceof SupportMenuItem))
			((SupportMenuItem)item).setAlphabeticShortcut(alphaChar, alphaModifiers);
		else {
			MenuItemPlatformHelper.setAlphabeticShortcutPlatform(item, alphaChar, alphaModifiers);
		}
	}

	/**
	 * The accessibility description goes to whichever interface the item implements.
	 */
	public static void setContentDescription2(MenuItem item, CharSequence contentDescription)
	{
		if ((item instanceof SupportMenuItem))
			((SupportMenuItem)item).setContentDescription(contentDescription);
		else {
			MenuItemPlatformHelper.setContentDescriptionPlatform(item, contentDescription);
		}
	}

	/**
	 * The tint list is forwarded as given to whichever interface the item implements.
	 */
	public static void setIconTintList2(MenuItem item, ColorStateList tint)
	{
		if ((item instanceof SupportMenuItem))
			((SupportMenuItem)item).setIconTintList(tint);
		else {
			MenuItemPlatformHelper.setIconTintListPlatform(item, tint);
		}
	}

	/**
	 * Uses the same dispatch as the tint list setter, for the PorterDuff mode that blends the
	 * tint.
	 */
	public static void setIconTintMode2(MenuItem item, PorterDuff.Mode tintMode)
	{
		if ((item instanceof SupportMenuItem))
			((SupportMenuItem)item).setIconTintMode(tintMode);
		else {
			MenuItemPlatformHelper.setIconTintModePlatform(item, tintMode);
		}
	}

	/**
	 * Same shape as setAlphabeticShortcut2, and numericModifiers is again the modifier mask.
	 */
	public static void setNumericShortcut2(MenuItem item, char numericChar, int numericModifiers)
	{
		if ((item instanceof SupportMenuItem))
			((SupportMenuItem)item).setNumericShortcut(numericChar, numericModifiers);
		else {
			MenuItemPlatformHelper.setNumericShortcutPlatform(item, numericChar, numericModifiers);
		}
	}

	/**
	 * Tooltip text follows the same split: support items first, the framework method otherwise.
	 */
	public static void setTooltipText2(MenuItem item, CharSequence tooltipText)
	{
		if ((item instanceof SupportMenuItem)) {
			((SupportMenuItem)item).setTooltipText(tooltipText);
		} else {
			MenuItemPlatformHelper.setTooltipTextPlatform(item, tooltipText);
		}
	}

	/**
	 * Holds the framework-side calls; each method forwards its arguments to the MenuItem method of
	 * the same name and returns that method's result.
	 */
	static class MenuItemPlatformHelper
	{
		static MenuItem setAlphabeticShortcutPlatform(MenuItem item, char alphaChar, int alphaModifiers)
		{
			return item.setAlphabeticShortcut(alphaChar, alphaModifiers);
		}

		static MenuItem setContentDescriptionPlatform(MenuItem item, CharSequence contentDescription)
		{
			return item.setContentDescription(contentDescription);
		}

		static MenuItem setIconTintListPlatform(MenuItem item, ColorStateList tint)
		{
			return item.setIconTintList(tint);
		}

		static MenuItem setIconTintModePlatform(MenuItem item, PorterDuff.Mode tintMode)
		{
			return item.setIconTintMode(tintMode);
		}

		static MenuItem setNumericShortcutPlatform(MenuItem item, char numericChar, int numericModifiers)
		{
			return item.setNumericShortcut(numericChar, numericModifiers);
		}

		static MenuItem setTooltipTextPlatform(MenuItem item, CharSequence tooltipText)
		{
			return item.setTooltipText(tooltipText);
		}
	}
}
