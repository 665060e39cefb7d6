package app.adapter;

import com.valletro.mwinner.model.MenuItem;

/**
 * A call back interface which when menu item is selected in menu list view.
 */
public interface MenuItemCallback {
	
	/**
	 * Called when a menu item is selected in menu list view.
	 * 
	 * @param menuItem The selected menu item
	 */
	void onMenuItemSelected(int selection, int position, MenuItem menuItem);
}
