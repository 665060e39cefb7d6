/*
 * Inflates five menu item layouts, keeps one MenuType selected and notifies OnMenuChangedListener
 * when the selection changes. The order of menuItemIds must match the MenuType declaration order,
 * because setSelectedMenu and clickMenu index menuItems by ordinal. A tap goes through onClick to
 * selectMenu. selectMenu ignores a re-select of the current menu, marks the chosen item's children
 * selected and all others unselected, then calls the listener.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import app.core2.LayoutRes;
import app.core2.ResourceIds;

public class MainMenuBar extends RelativeLayout implements View.OnClickListener {

    private Resources resources;
    /**
     * Indexed by MenuType.ordinal(); holds five entries in declaration order.
     */
    private List<RelativeLayout> menuItems = new ArrayList<>();
    private MenuType selectedMenu = null;
    private OnMenuChangedListener listener;

    public MainMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();

        LayoutInflater.from(context).inflate(LayoutRes.mainMenuBar, this);

        int[] menuItemIds = {ResourceIds.menuNewRelease, ResourceIds.menuCategory,
                ResourceIds.menuLive, ResourceIds.menuHotTop, ResourceIds.menuPlaylist};
        for (int i = 0; i < menuItemIds.length; ++i) {
            menuItems.add((RelativeLayout) findViewById(menuItemIds[i]));
        }

        for (RelativeLayout layout : menuItems) {
            layout.setOnClickListener(this);
        }
    }

    /**
     * Sets the selected state on each child of every item rather than on the item itself, so
     * everything inside an item changes together. It does not call the listener, so it can restore
     * a selection without firing a change.
     */
    public void setSelectedMenu(MenuType menuType) {
        selectedMenu = menuType;
        for (MenuType type : MenuType.values()) {
            if (menuType == type) {
                for (int i = 0; i < menuItems.get(type.ordinal()).getChildCount(); ++i) {
                    menuItems.get(type.ordinal()).getChildAt(i).setSelected(true);
                }
            } else {
                for (int i = 0; i < menuItems.get(type.ordinal()).getChildCount(); ++i) {
                    menuItems.get(type.ordinal()).getChildAt(i).setSelected(false);
                }
            }
        }
    }

    /**
     * Goes through the item's click listener, so it takes the same path as a user tap, including
     * the LIVE branch that does nothing.
     */
    public void clickMenu(MenuType menuType) {
        menuItems.get(menuType.ordinal()).performClick();
    }

    /**
     * Selecting the menu that is already selected changes nothing and sends no notification. A
     * null listener is allowed.
     */
    public void selectMenu(MenuType menuType) {
        if (selectedMenu != menuType) {
            setSelectedMenu(menuType);
            if (listener != null) {
                listener.onMenuChanged(menuType);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.menuNewRelease) {
            selectMenu(MenuType.NEW_RELEASE);
        } else if (id == ResourceIds.menuCategory) {
            selectMenu(MenuType.CATEGORY);
        } else if (id == ResourceIds.menuLive) {
            // LIVE is wired for clicks but a tap on it never changes the selection.
            return;
        } else if (id == ResourceIds.menuHotTop) {
            selectMenu(MenuType.HOT_TOP);
        } else if (id == ResourceIds.menuPlaylist) {
            selectMenu(MenuType.PLAYLIST);
        }
    }

    public void setOnMenuChangedListener(OnMenuChangedListener onMenuChangedListener) {
        listener = onMenuChangedListener;
    }

    public interface OnMenuChangedListener {
        void onMenuChanged(MenuType menu);
    }

    public enum MenuType {
        NEW_RELEASE, CATEGORY, LIVE, HOT_TOP, PLAYLIST
    }

}
