/*
 * Shows a menu bar made of a start button and a row of shortcut slots, each slot filled from a
 * menu item whose page id is listed in the shared Setting. onPreCreateView builds the quote,
 * market and trade item lists, onFindView collects the slot views, and onSetView styles the start
 * button and calls updateShortcut, so the lists and slots exist before any slot is filled. Clicks
 * write a new page stack and related extras to the Setting, save them through PreferenceStore and
 * ask MainActivity to switch pages. onChangeFragment moves the highlighting to a given page id.
 */
package com.valletro.mwinner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.Util;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;

import java.util.ArrayList;
import java.util.List;

public class MenuFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Items shown in the shortcut slots, in slot order; created once here, then cleared and
     * refilled by each updateShortcut call.
     */
    private List<MenuItem> mShortcutItem;
    private Setting mSetting;
    /**
     * One entry per child of the menu ViewGroup, sized in onFindView; slot i shows entry i of
     * mShortcutItem.
     */
    private View[] mViewShortcut;
    private ViewGroup mViewMenu;
    private Button mButtonHomeStart;

    /**
     * Candidate shortcut items filled by HomeFragment.buildMenu; updateShortcut searches them in
     * the order quote, market, trade.
     */
    private List<MenuItem> mMenuListQuote;
    private List<MenuItem> mMenuListMarket;
    private List<MenuItem> mMenuListTrade;

    public MenuFragment() {
        super();
        mShortcutItem = new ArrayList<MenuItem>();
    }

    @Override
    protected void onPreCreateView(Bundle savedInstanceState) {
        super.onPreCreateView(savedInstanceState);
        MainActivity mainActivity = (MainActivity) getActivity();
        mSetting = mainActivity.getSetting();
        mMenuListQuote = new ArrayList<MenuItem>();
        mMenuListMarket = new ArrayList<MenuItem>();
        mMenuListTrade = new ArrayList<MenuItem>();
        // buildMenu fills the three lists passed in, using the paid-user flag and the
        // is_show_futures extra (default false); the lists start empty each time the view is about
        // to be created.
        HomeFragment.buildMenu((MainActivity) getActivity(), mSetting, ((MainActivity) getActivity()).isPaidUser(),
                mSetting.getBooleanExtra("is_show_futures", false), mMenuListQuote,
                mMenuListMarket, mMenuListTrade);
    }

    @Override
    protected Request onCreateRequest(int requestId) {
        return null;
    }

    @Override
    protected View onFindView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_menu, container, false);

        mButtonHomeStart = (Button) layout.findViewById(R.id.button_home_start);
        mViewMenu = (ViewGroup) layout.findViewById(R.id.menu);
        // Every child of the menu container becomes a shortcut slot with this fragment as its
        // click listener; onClick routes by view id, so only slots with the layout_home_shortcut
        // id are acted on.
        mViewShortcut = new View[mViewMenu.getChildCount()];

        for (int i = 0; i < mViewShortcut.length; i++) {
            mViewShortcut[i] = mViewMenu.getChildAt(i);
            mViewShortcut[i].setOnClickListener(this);
        }

        return layout;
    }

    @Override
    protected void onInitView(View view) {
    }

    @Override
    protected void onSetView(View view) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity.isLogin()) {
            mButtonHomeStart.setBackgroundResource(R.drawable.menu_btn_trad_login_selector);
        } else {
            mButtonHomeStart.setBackgroundResource(R.drawable.menu_btn_trad_logout_selector);
        }
        mButtonHomeStart.setOnClickListener(this);
        // The button is selected only when the first entry of the saved page stack is 62, the page
        // id the button itself opens.
        if (mSetting.getIntegerArrayListExtra("page_stack").get(0) == 62) {
            mButtonHomeStart.setSelected(true);
        } else {
            mButtonHomeStart.setSelected(false);
        }

        updateShortcut();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * For each saved shortcut id, takes the first match in each of the three lists, so an id found
     * in two lists adds two items and an id found in none adds nothing, shifting later shortcuts
     * forward. E.g. ids [5, 9] where only 9 matches fill slot 0 with the item for 9.
     */
    public void updateShortcut() {
        List<Integer> shortcutId = mSetting.getIntegerArrayListExtra("menu_shortcut");
        mShortcutItem.clear();
        int id;

        // Locate and assign shortcut
        for (int i = 0; i < shortcutId.size(); i++) {
            id = shortcutId.get(i);
            for (MenuItem item : mMenuListQuote) {
                if (item.getIntExtra("page_id", -1) == id) {
                    mShortcutItem.add(item);
                    break;
                }
            }
            for (MenuItem item : mMenuListMarket) {
                if (item.getIntExtra("page_id", -1) == id) {
                    mShortcutItem.add(item);
                    break;
                }
            }
            for (MenuItem item : mMenuListTrade) {
                if (item.getIntExtra("page_id", -1) == id) {
                    mShortcutItem.add(item);
                    break;
                }
            }
        }

        // Fill shortcut information
        for (int i = 0; i < mShortcutItem.size(); i++) {
            // The item is marked as a shortcut and stored as the slot's tag, which selectShortcut
            // and onClick read back; title and icon are resource ids held in the item, defaulting
            // to 0.
            mShortcutItem.get(i).putExtra("shortcut", true);
            ((TextView) mViewShortcut[i].findViewById(R.id.text_view_menu_title)).setText(mShortcutItem.get(i)
                    .getIntExtra("menu_name", 0));
            ((ImageView) mViewShortcut[i].findViewById(R.id.image_view_shortcut_icon))
                    .setImageResource(mShortcutItem.get(i).getIntExtra("shortcut_image", 0));
            mViewShortcut[i].setTag(R.string.tag_key_main_menu_item, mShortcutItem.get(i));
        }

        List<Integer> pageStack = mSetting.getIntegerArrayListExtra("page_stack");
        selectShortcut(pageStack.get(0));
    }

    /**
     * Disables the slot whose tagged item has this page id and enables the other filled slots,
     * icons included. E.g. pageID 9 with slots tagged 3 and 9 leaves slot 0 enabled and slot 1
     * disabled. Relies on updateShortcut having tagged the first mShortcutItem.size() slots.
     */
    public void selectShortcut(int pageID) {
        boolean selected;
        for (int i = 0; i < mShortcutItem.size(); i++) {
            selected = ((MenuItem) mViewShortcut[i].getTag(R.string.tag_key_main_menu_item)).getIntExtra(
                    "page_id", -1) == pageID;
            mViewShortcut[i].setEnabled(!selected);
            mViewShortcut[i].findViewById(R.id.image_view_shortcut_icon).setEnabled(!selected);
        }
    }

    @Override
    public void onClick(View view) {
        MenuItem item;
        switch (view.getId()) {
            case R.id.layout_home_shortcut:
                item = (MenuItem) view.getTag(R.string.tag_key_main_menu_item);
                onMenuItemClick(item);
                break;
            case R.id.button_home_start:
                ArrayList<Integer> pageStack;
                // Does nothing if 62 is already first in the page stack; otherwise the stack is
                // replaced with an empty list and saved before switching to page 62.
                if (mSetting.getIntegerArrayListExtra("page_stack").get(0) != 62) {
                    mButtonHomeStart.setSelected(true);
                    MainActivity mainActivity = (MainActivity) getActivity();
                    pageStack = new ArrayList<Integer>();
                    mSetting.putExtra("page_stack", pageStack);
                    PreferenceStore.savePageStack(getActivity(), mSetting);
                    mainActivity.onChangeFragment(62);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Resets the page stack to [62], turns display_rotate_box off and records the page as last
     * accessed, saving each change through PreferenceStore, then highlights the slot and asks
     * MainActivity to show the item's page. A missing page_id reads as 0 throughout.
     */
    public void onMenuItemClick(MenuItem menuItem) {
        Util.e(TAG, "onMenuItemClick:" + menuItem.getIntExtra("page_id", 0));
        MainActivity mainActivity = (MainActivity) getActivity();
        ArrayList<Integer> pageStack = new ArrayList<Integer>();
        pageStack.add(62);
        mSetting.putExtra("page_stack", pageStack);
        PreferenceStore.savePageStack(getActivity(), mSetting);

        mSetting.putExtra("display_rotate_box", false);
        PreferenceStore.saveDisplayRotateBox(getActivity(), mSetting);

        selectShortcut(menuItem.getIntExtra("page_id", 0));
        mSetting.putExtra("last_access_page", menuItem.getIntExtra("page_id", 0));
        PreferenceStore.saveLastAccessPage(getActivity(), mSetting);

        mainActivity.onChangeFragment(menuItem.getIntExtra("page_id", 0));
    }

    /**
     * The slot matching pageID is disabled, and the start button is selected only for page 62.
     */
    public void onChangeFragment(int pageID) {
        Util.e(TAG, "onChangeFragment: " + pageID);
        selectShortcut(pageID);
        if (pageID == 62) {
            mButtonHomeStart.setSelected(true);
        } else {
            mButtonHomeStart.setSelected(false);
        }
    }

    public void setVisibility(int visibility) {
        mViewMenu.setVisibility(visibility);
        mButtonHomeStart.setVisibility(visibility);
    }
}
