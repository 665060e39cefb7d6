/*
 * Binds a list of MenuItem rows into recycled list_item_menu views, reading each row's title,
 * icon, selection and badge flags from the item's extras. A single shared click listener is
 * attached to a row's shortcut button only when that row is first inflated. getView then tags the
 * button with its current position, so a recycled view reports the right item. Clicks are
 * forwarded to an optional OnMenuStatusListener as TYPE_SHORTCUT events, and the shortcut area can
 * be hidden for the whole adapter.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.dzh.R;
import com.valletro.mwinner.model.MenuItem;

import java.util.List;

/**
 * Extended Adapter from <code>ArrayAdapter</code> that lists <code>MenuItem</code>s,
 * each with an optional shortcut button.
 *
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private final String TAG = getClass().getSimpleName();

    /**
     * Drawable resource id drawn behind each visible shortcut icon; it stays 0 until
     * setShortcutIconBackground is called.
     */
    private int mShortcutIconBackground = 0;

    private OnMenuStatusListener mOnMenuStatusListener;

    private boolean mEnableShortCut;

    public interface OnMenuStatusListener {

        int TYPE_FAVOURITE = 0;
        int TYPE_SHORTCUT = 1;

        void onMenuStatusChange(int type, int position, MenuItem menuItem);
    }

    private View.OnClickListener mMenuStatusOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnMenuStatusListener != null) {
            	// The position comes from the tag keyed by the button's id, which getView rewrites
            	// on every bind, so a recycled button reports the row it currently shows.
            	int position = (Integer) v.getTag(R.id.button_shortcut);
            	MenuItem item = getItem(position);
                // Only the shortcut button's id produces an event; clicks from any other view are
                // ignored.
                switch (v.getId()) {
                    case R.id.button_shortcut:
                        mOnMenuStatusListener.onMenuStatusChange( OnMenuStatusListener.TYPE_SHORTCUT, position, item);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Constructor of <code>MenuAdapter</code>.
     *
     * @param context              the context
     * @param items                the item list
     * @param onMenuStatusListener the listener notified on shortcut clicks
     */
    public MenuAdapter(Context context, List<MenuItem> items, OnMenuStatusListener onMenuStatusListener) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, items);
        mOnMenuStatusListener = onMenuStatusListener;
        // This constructor shows the shortcut area.
        mEnableShortCut = true;
    }

    public MenuAdapter(Context context, List<MenuItem> items, OnMenuStatusListener onMenuStatusListener, boolean enableShortCut) {
        super(context, 0, items);
        mOnMenuStatusListener = onMenuStatusListener;
        mEnableShortCut = enableShortCut;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_menu, parent, false);
            // A focusable child would take focus and clicks from the list row, so the button is
            // made non-focusable to keep the row itself clickable.
            convertView.findViewById(R.id.button_shortcut).setFocusable(false);

            convertView.findViewById(R.id.button_shortcut).setOnClickListener(mMenuStatusOnClickListener);
        }
        MenuItem menuItem = getItem(position);

        ImageButton btnShortcut = (ImageButton)convertView.findViewById(R.id.button_shortcut);
        // The "shortcut" extra, default false, marks the button selected so a state-list drawable
        // can show it as on.
        btnShortcut.setSelected(menuItem.getBooleanExtra("shortcut", false));
        btnShortcut.setImageResource(menuItem.getIntExtra("menu_image", 0));
        btnShortcut.setTag(R.id.button_shortcut, position);
        // INVISIBLE keeps the button's layout space, unlike GONE.
        if (menuItem.getBooleanExtra("show_icon", true)) {
            btnShortcut.setVisibility(View.VISIBLE);
        } else {
            btnShortcut.setVisibility(View.INVISIBLE);
        }

        // A "menu_display_name" string extra overrides the title from the "menu_name" string
        // resource id.
        if (!menuItem.hasExtra("menu_display_name")) {
            ((TextView)convertView.findViewById(R.id.text_view_title)).setText(menuItem.getIntExtra("menu_name", 0));
        } else {
            ((TextView)convertView.findViewById(R.id.text_view_title)).setText(menuItem.getStringExtra("menu_display_name"));
        }


        // The flag is fixed per adapter, so every recycled view is in the same state and
        // visibility never needs restoring.
        if (!mEnableShortCut) {
            convertView.findViewById(R.id.layout_shortcut).setVisibility(View.GONE);
        }

        // Clearing the drawable for hidden icons stops a recycled row from keeping the previous
        // row's background.
        if (menuItem.getBooleanExtra("show_icon", true)) {
            ((ImageView)convertView.findViewById(R.id.view_shortcut_bg)).setImageResource(mShortcutIconBackground);
        } else {
            ((ImageView)convertView.findViewById(R.id.view_shortcut_bg)).setImageDrawable(null);
        }

        // Both badges default to hidden, and GONE releases their space when absent.
        convertView.findViewById(R.id.text_view_news_flag).setVisibility(menuItem.getBooleanExtra("is_new", false) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.text_view_real_time).setVisibility(menuItem.getBooleanExtra("real_time", false) ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Takes effect only for rows bound after the call, for example after notifyDataSetChanged.
     */
    public void setShortcutIconBackground(int id) {
        mShortcutIconBackground = id;
    }
}
