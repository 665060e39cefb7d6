/*
 * Describes a menu entry purely as Intent extras. The shorter constructors chain down to the
 * ten-argument one, which writes all ten keys, so entries built that way always carry every key.
 * Omitted arguments become 0 for the shortcut and right icons, false for new, real-time and
 * default, and true for showing the icon. The no-argument and quota constructors skip that chain,
 * and the setters store one extra and return this for chaining.
 */
package com.valletro.mwinner.model;

import android.content.Intent;

public class MenuItem extends Intent {

    public MenuItem() {
    }

    public MenuItem(int name, int image, boolean isShortCut, int pageId) {
        this(name, image, 0, isShortCut, pageId, false, false, true);
    }

    public MenuItem(int name, int image, int shortcutImage, boolean isShortCut, int pageId) {
        this(name, image, shortcutImage, isShortCut, pageId, false, false, true);
    }

    public MenuItem(int name, int image, int shortcutImage, boolean isShortCut, int pageId,
                    boolean isNew, boolean isRealTime, boolean showIcon) {
        this(name, image, shortcutImage, isShortCut, pageId, isNew, isRealTime, showIcon, false, 0);
    }

    public MenuItem(int name, int image, int shortcutImage, boolean isShortCut, int pageId,
                    boolean isNew, boolean isRealTime, boolean showIcon, boolean showDefault) {
        this(name, image, shortcutImage, isShortCut, pageId, isNew, isRealTime, showIcon, showDefault, 0);
    }

    public MenuItem(int name, int image, int shortcutImage,
                    boolean isShortCut, int pageId,
                    boolean isNew, boolean isRealTime, boolean showIcon,
                    boolean showDefault, int menuTitleRightIcon) {
        putExtra("menu_name", name);
        putExtra("menu_image", image);
        putExtra("shortcut_image", shortcutImage);
        putExtra("shortcut", isShortCut);
        putExtra("page_id", pageId);
        putExtra("is_new", isNew);
        putExtra("real_time", isRealTime);
        putExtra("show_icon", showIcon);
        putExtra("show_default", showDefault);
        putExtra("menu_image_title_right_icon", menuTitleRightIcon);
    }

    /**
     * Writes only these two keys, so any other key read from such an item falls back to the
     * reader's default.
     */
    public MenuItem(boolean isTardingQuota, int pageId) {
        putExtra("is_tarding_quota", isTardingQuota);
        putExtra("page_id", pageId);
    }

    public MenuItem setTeletext() {
        putExtra("is_teletext", true);

        return this;
    }

    public MenuItem setDefaultButtonText(String text) {
        putExtra("menu_default_btn_text", text);

        return this;
    }

    /**
     * Stores a string extra under any key; an existing value under that key is replaced.
     */
    public MenuItem addExtra(String key, String value) {
        putExtra(key, value);

        return this;
    }

    /**
     * Alias of setTeletext; the two methods below likewise forward to setDefaultButtonText and
     * addExtra.
     */
    public MenuItem markTeletext() {
        return setTeletext();
    }

    public MenuItem withDefaultLabel(String text) {
        return setDefaultButtonText(text);
    }

    public MenuItem withExtra(String key, String value) {
        return addExtra(key, value);
    }
}
