/*
 * Binds each menu item to a shortcut-editing row and marks whether the item is already a shortcut.
 * The base ArrayAdapter inflates the row and fills the title text, and getView then overwrites
 * that text and restyles the row from the item's extras and the current theme.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.model.MenuItem;
import app.theme.ThemeResourceSets;

import java.util.List;

public class MenuShortcutAdapter extends ArrayAdapter<MenuItem> {

    public MenuShortcutAdapter(Context context, List<MenuItem> items) {
        super(context, R.layout.list_item_menu_shortcut_edit, R.id.text_view_menu_title, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        MenuItem menu = getItem(position);

        // Update theme-based views.
        int marketType = AppUtils.marketType;

        // Update shortcut state views.
        boolean shortcutState = menu.getBooleanExtra("shortcut", false);

        // Update shortcut icon and text.
        ImageView imageViewShortcutIcon = (ImageView) view.findViewById(R.id.image_view_shortcut_icon);
        // An item without a "shortcut_image" extra gets resource 0.
        imageViewShortcutIcon.setImageResource(menu.getIntExtra("shortcut_image", 0));
        // Items that already are shortcuts show a disabled icon and a selected title.
        imageViewShortcutIcon.setEnabled(!shortcutState);

        TextView textViewMenuTitle = (TextView) view.findViewById(R.id.text_view_menu_title);
        // The base class first puts the item's string form here, and this replaces it with a
        // string resource, falling back to the error string.
        textViewMenuTitle.setText(menu.getIntExtra("menu_name", R.string.setting_system_error));
        textViewMenuTitle.setSelected(shortcutState);

        // Background and badge come from theme arrays indexed by AppUtils.marketType, so that
        // value must be a valid index into each array.
        view.findViewById(R.id.layout_content_contaienr)
                .setBackgroundResource(shortcutState
                        ? ThemeResourceSets.menuShortcutItemSelectedBgs[marketType]
                        : ThemeResourceSets.menuShortcutItemBgs[marketType]);

        view.findViewById(R.id.view_badge)
                .setBackgroundResource(shortcutState
                        ? ThemeResourceSets.menuShortcutBadgeActiveTickIcons[marketType]
                        : ThemeResourceSets.menuShortcutItemBadgeIcons[marketType]);

        return view;

    }
}
