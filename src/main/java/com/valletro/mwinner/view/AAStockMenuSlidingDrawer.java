/*
 * Extends the sliding drawer so its menu child holds shortcut item views, each carrying a MenuItem
 * under the tag_key_main_menu_item tag. Opening the drawer snapshots the tagged items; closing it
 * clears the shortcut extra on the current tags, rebinds the snapshot into the views and disables
 * the shortcut whose page_id matches the current page. setIsLogin swaps the handle image, and the
 * listener accessors and interfaces hold no behaviour.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.MenuItem;

public class AAStockMenuSlidingDrawer extends MultiDirectionSlidingDrawer {
    /**
     * The menu's direct children, or the menu itself when it is not a ViewGroup; index i pairs
     * with menuItems[i].
     */
    private View[] menuViews;
    /**
     * Snapshot of the items tagged on the views when the drawer opened; same length as menuViews.
     */
    private MenuItem[] menuItems;
    private int currentPageId;
    
    public AAStockMenuSlidingDrawer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public AAStockMenuSlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    /**
     * Outside edit mode a missing menu child fails inflation; click listeners are set only on
     * children of a ViewGroup menu.
     */
    protected void onFinishInflate () {
        super.onFinishInflate();
        View menu = getMenu();
        if (!isInEditMode() && menu == null) {
            throw new IllegalArgumentException(
                    "The menu attribute is must refer to an existing child.");
        }
	    if (menu instanceof ViewGroup) {
	        ViewGroup vg = (ViewGroup)menu;
	        menuViews = new View[vg.getChildCount()];
	        for (int i = 0; i < menuViews.length; i++) {
	            menuViews[i] = vg.getChildAt(i);
                menuViews[i].setOnClickListener(itemClickListener);
	        }
	    } else {
	        menuViews = new View[1];
	        menuViews[0] = menu;
	    }
	    menuItems = new MenuItem[menuViews.length];
    }
    
    @Override
    protected void openDrawer() {
        // The snapshot is taken before opening so that closing can rebind the items shown before
        // the drawer opened.
        saveMenuItems();
        super.openDrawer();
    }
    
    @Override
    protected void closeDrawer() {
        super.closeDrawer();
        refreshShortcuts();
    }

    private void saveMenuItems() {
        // Walks backwards and stops at the first untagged view, so only the trailing run of tagged
        // views is copied, e.g. 4 views with view 1 untagged copy items 3 and 2 and leave slots 0
        // and 1 unchanged.
        for (int i = menuItems.length - 1; i >= 0; i--) {
            if (menuViews[i].getTag(R.string.tag_key_main_menu_item) != null) {
                menuItems[i] = (MenuItem) menuViews[i].getTag(R.string.tag_key_main_menu_item);
            } else {
                break;
            }
        }
    }

    public void setCurrentPageId(int currentPageId) {
        this.currentPageId = currentPageId;
        refreshShortcutStates();
    }

    private void refreshShortcutStates() {
        // While open the states are left alone; closeDrawer reaches this again through
        // refreshShortcuts.
        if (isOpened()) {
            return;
        }
        for (int i = 0; i < menuViews.length; ++i) {
            // Every view must already carry a MenuItem tag here; an item without page_id counts as
            // -1.
            boolean isNowIn = ((MenuItem) menuViews[i].getTag(R.string.tag_key_main_menu_item)).getIntExtra("page_id", -1) == currentPageId;
            boolean isEnabled = !isNowIn;
            menuViews[i].setEnabled(isEnabled);
            menuViews[i].findViewById(R.id.image_view_shortcut_icon).setEnabled(isEnabled);
        }
    }
    
    public void setIsLogin(boolean isLogin) {
        if (isLogin) {
            super.setHandleImageResource(R.drawable.main_menu_slide_handler_highlight);
        } else {
            super.setHandleImageResource(R.drawable.main_menu_slide_handler);
        }
    }

    private OnClickListener itemClickListener = new OnClickListener() {
        public void onClick(View v) {
            MenuItem item = (MenuItem) v.getTag(R.string.tag_key_main_menu_item);
            OnMenuItemClickListener listener = getOnMenuItemClickListener();
        }
    };
    
    public OnShortcutItemUpdateListener getOnShortcutItemUpdateListener() {
        return null;
    }

    public void setOnShortcutItemUpdateListener(OnShortcutItemUpdateListener onItemUpdateListener) {
    }
    
    public void refreshShortcuts() {
        // An empty first slot means no snapshot was taken yet, so nothing is rebound.
        if (menuItems[0] == null) {
            return;
        }
        for (int i = 0; i < menuViews.length; i++) {
            if (menuViews[i].getTag(R.string.tag_key_main_menu_item) != null) {
                ((MenuItem)menuViews[i].getTag(R.string.tag_key_main_menu_item)).putExtra("shortcut", false);
            }
        }
        bindShortcutItems(currentPageId, menuItems);
    }
    
    /**
     * Binds item i to view i, so items may not outnumber the views and none may be null; menu_name
     * and shortcut_image are resource ids read with 0 as default.
     */
    public void bindShortcutItems(Integer currentPageId, MenuItem... items) {
        for (int i = 0; i < items.length; i++) {
            items[i].putExtra("shortcut", true);
            ((TextView)menuViews[i].findViewById(R.id.text_view_menu_title)).setText(items[i].getIntExtra("menu_name", 0));
            ((ImageView)menuViews[i].findViewById(R.id.image_view_shortcut_icon)).setImageResource(items[i].getIntExtra("shortcut_image", 0));
            menuViews[i].setTag(R.string.tag_key_main_menu_item, items[i]);
        }
        // Reapplies the enabled states to the newly bound items for the given page.
        setCurrentPageId(currentPageId);
    }

    public OnMenuItemClickListener getOnMenuItemClickListener() {
        return null;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
    }

    public interface OnMenuItemClickListener {
    }

    public interface OnShortcutItemUpdateListener {
    }
}
