/*
 * Draws the bottom menu: a row of shortcut slots taken from the children of the menu container, a
 * home start button and an edit-shortcut control. onRestoreState reads the shared Setting and
 * fills four menu lists, which refreshShortcuts then searches for the page ids saved under
 * menu_shortcut to decide what each slot shows. The page_stack list in Setting ties the parts
 * together. Its first entry decides which slot is disabled as the current page and whether the
 * home button is selected, and clicks rewrite and save it before opening a page through
 * MainActivity.
 */
package app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valletro.android.dm.model.Request;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;
import com.valletro.mwinner.MainActivity;
import com.valletro.mwinner.PreferenceStore;
import com.valletro.mwinner.fragment.BaseDataFragment;
import com.valletro.mwinner.model.MenuItem;
import com.valletro.mwinner.model.Setting;
import com.valletro.mwinner.util.IndicatorUtil;

import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.List;

public class HomeMenuFragment extends BaseDataFragment implements View.OnClickListener {

    private ViewGroup menuContainer;
    private Button homeStartButton;
    /**
     * One entry per child of the menu container, in child order; slot i shows
     * shortcutItems.get(i).
     */
    private View[] menuItemViews;
    private View editShortcutView;

    private Setting setting;
    private ArrayList<MenuItem> menuItemsFirst;
    private ArrayList<MenuItem> menuItemsSecond;
    private ArrayList<MenuItem> menuItemsThird;
    private ArrayList<MenuItem> menuItemsFourth;
    /**
     * Shortcut items in slot order, at most MainActivity.columnCount of them, rebuilt by
     * refreshShortcuts.
     */
    private ArrayList<MenuItem> shortcutItems = new ArrayList<>();

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;
        // The five-column case gets its own layout, and refreshShortcuts tops up the saved
        // shortcuts to five to match it.
        if(MainActivity.columnCount == 5){
            root = inflater.inflate(R.layout.fragment_menu_hd, container, false);
        }else {
            root = inflater.inflate(R.layout.fragment_menu, container, false);
        }

        homeStartButton = (Button) root.findViewById(R.id.button_home_start);

        menuContainer = (ViewGroup) root.findViewById(R.id.menu);
        // Every child becomes a clickable slot, whatever the count, and its clicks are sorted out
        // by view id in onClick.
        menuItemViews = new View[menuContainer.getChildCount()];
        for (int i = 0; i < menuItemViews.length; i++) {
            menuItemViews[i] = menuContainer.getChildAt(i);
            menuItemViews[i].setOnClickListener(this);
        }
        editShortcutView = root.findViewById(R.id.view_edit_shortcut);

        return root;
    }

    @Override
    protected void onViewCreated(View view) {

    }

    @Override
    protected void onRestoreState(Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);
        setting = ((MainActivity) getActivity()).getSetting();
        menuItemsFirst = new ArrayList<>();
        menuItemsSecond = new ArrayList<>();
        menuItemsThird = new ArrayList<>();
        menuItemsFourth = new ArrayList<>();
        try {
            // The four lists start empty and are filled here; onBindViews and refreshShortcuts
            // read them and the setting afterwards, so this must run before them.
            IndicatorUtil.distributeMenus((MainActivity) this.requireActivity(), menuItemsFirst, menuItemsSecond, menuItemsThird, menuItemsFourth);
        }catch (Exception e){
            AppUtils.logException(e);
            // A retry is made only when marketType is negative, after resetting the theme index to
            // 0; any other failure is only logged and the lists keep whatever they hold.
            if(AppUtils.marketType < 0) {
                AppUtils.setThemeIndex(0);
                IndicatorUtil.distributeMenus((MainActivity) this.requireActivity(), menuItemsFirst, menuItemsSecond, menuItemsThird, menuItemsFourth);
            }
        }
    }

    @Override
    protected void onBindViews(View view) {
        // Highlight Home Icon
        if (((MainActivity) getActivity()).isTradeLoggedIn()) {
            // marketType is used directly as an index into the theme icon arrays, so it must lie
            // within their bounds.
            homeStartButton.setBackgroundResource(ThemeResourceSets.menuBtnTradLoginIcons[AppUtils.marketType]);
        } else {
            homeStartButton.setBackgroundResource(ThemeResourceSets.menuBtnTradLogoutIcons[AppUtils.marketType]);
        }

        homeStartButton.setOnClickListener(this);
        // The home button shows as selected only when page 62, the page it opens, is on top of the
        // page stack.
        if ((setting.getIntegerArrayListExtra("page_stack").get(0)) == 62)
            homeStartButton.setSelected(true);
        else
            homeStartButton.setSelected(false);

        refreshShortcuts();
        editShortcutView.setOnClickListener(this);
    }

    @Override
    protected Request createRequest(int id) {
        return null;
    }

    /**
     * Called when another page is shown; disables the matching shortcut slot and selects the home
     * button only for page 62.
     */
    public void onPageChanged(int pageId) {

        AppUtils.logMessage(logTag, "onChangeFragment: " + pageId);
        highlightPage(pageId);
        if (pageId == 62) {
            homeStartButton.setSelected(true);
        } else {
            homeStartButton.setSelected(false);
        }
    }

    public void onMenuItemClick(MenuItem menuItem) {
        if (menuItem == null)
            return;

        AppUtils.logMessage(logTag, "onMenuItemClick:" + menuItem.getIntExtra("page_id", 0));

        final MainActivity activity = (MainActivity) getActivity();
        // The saved page stack is reset to a single entry, 62, before the chosen page opens.
        ArrayList<Integer> pageList = new ArrayList<Integer>();
        pageList.add(62);
        setting.putExtra("page_stack", pageList);
        PreferenceStore.savePageStack(getActivity(), setting);
        setting.putExtra("display_rotate_box", false);
        PreferenceStore.saveDisplayRotateBox(getActivity(), setting);

        highlightPage(menuItem.getIntExtra("page_id", 0));
        setting.putExtra("last_access_page", menuItem.getIntExtra("page_id", 0));
        PreferenceStore.saveLastAccessPage(getActivity(), setting);
        activity.openPage(menuItem.getIntExtra("page_id", 0));

        // These two sorting values are reset after the page opens and are only put into Setting,
        // not saved through PreferenceStore here.
        setting.putExtra("related_warrants_sorting", 0);
        setting.putExtra("related_cbbcs_sorting", 0);
    }

    /**
     * Several page ids share one title; for example 72, 84 and 134 all give the basic quote title,
     * and only page 0 depends on isDelayed. Any other id falls back to the string resource stored
     * under menu_name in the item, so such items need a valid menu_name.
     */
    public static String getMenuTitle(Context context, MenuItem menuItem, boolean isDelayed) {
        switch (menuItem.getIntExtra("page_id", -1)) {

            case 72:
            case 84:
            case 134: {
                return context.getString(R.string.page_title_basic_quote);
            }
            case 15:
            case 73: {
                return context.getString(R.string.page_title_detailed_quote);
            }
            case 0: {
                if (isDelayed)
                    return context.getString(R.string.page_title_teletext);
                else
                    return context.getString(R.string.page_title_detailed_quote);
            }
            case 8:
            case 64:
            case 70:
            case 75: {
                return context.getString(R.string.image_chart_title);
            }
            case 2000: {
                return context.getString(R.string.page_title_dynamic_chart);
            }
            case 1:
            case 76:
            case 125: {
                return context.getString(R.string.mix_latest_search);
            }
            case 2:
            case 77:
            case 100: {
                return context.getString(R.string.page_title_my_portfolio);
            }
        }

        return context.getString(menuItem.getIntExtra("menu_name", 0));
    }

    /**
     * Compares each slot's tagged MenuItem with the page. The matching slot, its icon and its
     * title are disabled so the open page cannot be picked again, and every other slot is enabled
     * again. Only the first shortcutItems.size() slots are visited, so refreshShortcuts must have
     * tagged them first.
     */
    public void highlightPage(int page) {
        boolean isClicked = false;

        for (int i = 0; i < shortcutItems.size(); i++) {
            if (((MenuItem) menuItemViews[i].getTag(R.string.tag_key_main_menu_item)).getIntExtra("page_id", -1) == page) {
                isClicked = true;
            } else {
                isClicked = false;
            }

            menuItemViews[i].setEnabled(!isClicked);
            menuItemViews[i].findViewById(R.id.image_view_shortcut_icon).setEnabled(!isClicked);
            ((TextView) menuItemViews[i].findViewById(R.id.text_view_menu_title)).setEnabled(!isClicked);
        }
    }

    /**
     * Either view may still be null before onCreateContentView has run, hence the checks.
     */
    public void setMenuVisibility(int visibility) {
        if (menuContainer != null)
            menuContainer.setVisibility(visibility);
        if (homeStartButton != null)
            homeStartButton.setVisibility(visibility);
    }

    public void refreshShortcuts() {
        final ArrayList<Integer> shortcutItemsId = setting.getIntegerArrayListExtra("menu_shortcut");

        // The five-column menu needs a fifth shortcut: add the first default one not yet chosen
        if (shortcutItemsId.size() == 4 && MainActivity.columnCount == 5) {
            ArrayList<Integer> temp = new ArrayList<>();
            temp.add(0);
            temp.add(1);
            temp.add(9);
            temp.add(117);
            temp.add(5);
            // Drops each default id that is already chosen. For example, saved ids 0, 1, 9 and 117
            // leave only 5, which is appended, while saved ids 3, 4, 6 and 7 leave all five
            // defaults and 0 is appended.
            for (int i = 0; i < shortcutItemsId.size(); i++) {
                if (temp.contains(shortcutItemsId.get(i))) {
                    temp.remove(shortcutItemsId.get(i));
                }
            }
            shortcutItemsId.add(temp.get(0));
            // The topped-up list is stored and saved, so later calls find five ids and skip this
            // step.
            setting.putIntegerArrayListExtra("menu_shortcut", shortcutItemsId);
            PreferenceStore.saveMenuShortcut(getActivity(), setting);
        }

        shortcutItems.clear();
        final List<Integer> tempList = new ArrayList<>();

        // Slots are filled in menu list order, first list to fourth, not in the order the ids were
        // saved. tempList skips a page id seen twice, and filling stops at columnCount items; for
        // example, with columnCount 4 and five matching items, the fifth is left out.
        for (MenuItem menuItem : this.menuItemsFirst) {
            if (shortcutItemsId.contains(menuItem.getIntExtra("page_id", -1)) && !tempList.contains(menuItem.getIntExtra("page_id", -1)) && (shortcutItems.size() < MainActivity.columnCount)) {
                tempList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
            }
        }
        for (MenuItem menuItem : this.menuItemsSecond) {
            if (shortcutItemsId.contains(menuItem.getIntExtra("page_id", -1)) && !tempList.contains(menuItem.getIntExtra("page_id", -1)) && (shortcutItems.size() < MainActivity.columnCount)) {
                tempList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
            }
        }
        for (MenuItem menuItem : this.menuItemsThird) {
            if (shortcutItemsId.contains(menuItem.getIntExtra("page_id", -1)) && !tempList.contains(menuItem.getIntExtra("page_id", -1)) && (shortcutItems.size() < MainActivity.columnCount)) {
                tempList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
            }
        }
        for (MenuItem menuItem : this.menuItemsFourth) {
            if (shortcutItemsId.contains(menuItem.getIntExtra("page_id", -1)) && !tempList.contains(menuItem.getIntExtra("page_id", -1)) && (shortcutItems.size() < MainActivity.columnCount)) {
                tempList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
            }
        }

        // Each chosen item is marked as a shortcut and bound to the slot of the same index: its
        // title, its shortcut_image icon, and the tag that highlightPage and onClick read back.
        // Slots past the chosen count are not touched and keep what they had.
        for (int i = 0; i < shortcutItems.size(); i++) {
            shortcutItems.get(i).putExtra("shortcut", true);
            ((TextView) menuItemViews[i].findViewById(R.id.text_view_menu_title)).setText(
                    getMenuTitle(getContext(), shortcutItems.get(i), ((MainActivity) getActivity()).hasFullAccess()));
            ((ImageView) menuItemViews[i].findViewById(R.id.image_view_shortcut_icon)).setImageResource(shortcutItems.get(i).getIntExtra("shortcut_image", 0));
            menuItemViews[i].setTag(R.string.tag_key_main_menu_item, shortcutItems.get(i));
        }

        List<Integer> stack = setting.getIntegerArrayListExtra("page_stack");
        // When the top page is 66 and the user has full access, the slot for page 63 is
        // highlighted instead.
        if (stack.get(0) == 66 && ((MainActivity) getActivity()).hasFullAccess())
            highlightPage(63);
        else
            highlightPage(stack.get(0));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.layout_home_shortcut: {
                sEnabled = true;
                // The slot's tag holds the MenuItem set in refreshShortcuts; an untagged slot
                // gives null, which onMenuItemClick ignores.
                onMenuItemClick((MenuItem) view.getTag(R.string.tag_key_main_menu_item));
                break;
            }
            case R.id.view_edit_shortcut: {
                // The edit dialog is kept in progressDialog so that its confirm, cancel and
                // background clicks, which come back to this same onClick, can dismiss it.
                progressDialog = createEditShortcutDialog();
                progressDialog.show();
                break;
            }
            case R.id.button_home_start: {
                sEnabled = true;
                final List<Integer> pageList = setting.getIntegerArrayListExtra("page_stack");

                // Tapping home while page 62 is already on top does nothing. Otherwise the saved
                // page stack is emptied, unlike onMenuItemClick, which leaves 62 in it, and page
                // 62 opens.
                if (pageList.get(0) != 62) {
                    homeStartButton.setSelected(true);
                    MainActivity activity = (MainActivity) getActivity();
                    ArrayList<Integer> newList = new ArrayList<>();
                    setting.putExtra("page_stack", newList);
                    PreferenceStore.savePageStack(getActivity(), setting);
                    activity.openPage(62);
                }
                break;
            }
            case R.id.button_popup_confirm: {
                ((MainActivity) this.getActivity()).openPageById(101);
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            }
            case R.id.button_popup_cancel:
            case R.id.layout_container: {
                if (progressDialog != null)
                    progressDialog.dismiss();
                break;
            }
        }
    }

    /**
     * Builds the dialog but does not show it; each control found in its layout is wired to this
     * fragment's onClick, and a missing one is left unwired.
     */
    private Dialog createEditShortcutDialog() {
        Dialog dialog = new Dialog(this.getActivity(), R.style.AddPortfolioDialog);
        View popupView = LayoutInflater.from(this.getActivity()).inflate(R.layout.dialog_menu_edit_shortcut, null);

        View confirm = popupView.findViewById(R.id.button_popup_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(this);
        }

        View cancel = popupView.findViewById(R.id.button_popup_cancel);
        if (cancel != null) {
            cancel.setOnClickListener(this);
        }

        View container = popupView.findViewById(R.id.layout_container);
        if (container != null) {
            container.setOnClickListener(this);
        }

        dialog.setContentView(popupView);
        return dialog;
    }
}
