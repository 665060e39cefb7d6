/*
 * Lets the user choose which menu pages appear as shortcuts in the top menu bar, which has
 * MainActivity.columnCount slots. onRestoreState loads the saved page IDs and sorts the visible
 * menu items into four category lists. onBindViews then builds the shortcut list and preview and
 * shows the first category in a four-column grid. Grid taps go through onItemClick, which applies
 * the page-group rules before adding or removing an ID, and taps on a preview cell remove that
 * shortcut; both paths end in refreshPreview, which redraws the slots, the per-tab counters and
 * the status line. shortcutIds and shortcutItems are kept in step, and each item's "shortcut"
 * extra records whether its page is chosen; confirm saves only when every slot is filled.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import app.adapter.MenuShortcutAdapter;
import app.theme.ThemeResourceSets;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * This view is for editing the menu shortcut list.
 */
public class MenuShortcutEditFragment extends BaseDataFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** The container of shortcut previews. */
    private LinearLayout shortcutPreviewContainer;
    /** The text view for status. */
    private TextView statusText;
    /** The text view showing the number of quote shortcuts. */
    private TextView quoteCounter;
    /** The text view showing the number of market shortcuts. */
    private TextView marketCounter;
    /** The text view showing the number of SH-HK shortcuts. */
    private TextView shhkCounter;
    /** The text view showing the number of tool shortcuts. */
    private TextView toolCounter;
    /** The counter container of quote. */
    private View quoteCounterContainer;
    /** The counter container of market. */
    private View marketCounterContainer;
    /** The counter container of SH-HK. */
    private View shhkCounterContainer;
    /** The counter container of tool. */
    private View toolCounterContainer;
    /** The text view representing the quote tab. */
    private View quoteTab;
    /** The text view representing the market tab. */
    private View marketTab;
    /** The text view representing the SH-HK tab. */
    private View shhkTab;
    /** The text view representing the tool tab. */
    private View toolTab;
    /** The button for canceling changes. */
    private Button cancelButton;
    /** The button for confirming the changes. */
    private Button confirmButton;
    /** The grid view showing the shortcut items. */
    private GridView gridView;
    /** The adapter for {@code gridView}. */
    private MenuShortcutAdapter gridAdapter;

    /** The list of displayed items in {@code gridView}. */
    private ArrayList<MenuItem> displayedItems;
    /** The IDs of selected items to be added to the top menu. */
    private ArrayList<Integer> shortcutIds;

    /** The quote item list. */
    private ArrayList<MenuItem> quoteItems;
    /** The market item list. */
    private ArrayList<MenuItem> marketItems;
    /** The SH-HK item list. */
    private ArrayList<MenuItem> shhkItems;
    /** The tool item list. */
    private ArrayList<MenuItem> toolItems;

    /** The user setting. */
    private Setting setting;
    /** The menu items shown in the top menu. */
    private ArrayList<MenuItem> shortcutItems = new ArrayList<>();

    /** The temp array list contains the list after filtering the invisible items. */
    private ArrayList<MenuItem> filteredItems = new ArrayList<>();

    /** It will filter out the menu items which have been marked as not visible.
     *
     * @param itemList - the menu item list to be filtered, the filtered result will be put
     *                   into this list directly.
     */
    private void filterVisibleItems(ArrayList<MenuItem> itemList) {
        // The shared scratch list is cleared first so results from an earlier call cannot leak
        // into this one.
        this.filteredItems.clear();
        for (MenuItem m : itemList) {
            // A missing "show_icon" counts as not visible here. Items whose "menu_name" is 0 are
            // dropped.
            if (m.getBooleanExtra("show_icon", false) && (m.getIntExtra("menu_name", 0) != 0)) {
                this.filteredItems.add(m);
            }
        }

        // Filtering goes through the scratch list because removing inside the for-each loop would
        // throw ConcurrentModificationException; refilling itemList in place keeps the caller's
        // list object valid.
        itemList.clear();
        itemList.addAll(this.filteredItems);
    }

    @Override
    protected Request createRequest(int postId) {
        // No request is created here; everything this screen edits is read from the setting and
        // the menu lists in onRestoreState.
        return null;
    }

    @Override
    protected void onBindViews(View rootView) {
        // Needs shortcutIds and the four category lists from onRestoreState and the views from
        // onCreateContentView; passing true lets it add a fifth default page when only four are
        // saved, and draw the first preview slots and counters.
        refreshShortcuts(true);

        // selectTab needs displayedItems and gridAdapter from onViewCreated; index 0 is the quote
        // category.
        selectTab(0);
        gridView.setNumColumns(4);
        gridView.setAdapter(gridAdapter);
        gridView.setOnItemClickListener(this);

        toolTab.setOnClickListener(this);
        marketTab.setOnClickListener(this);
        shhkTab.setOnClickListener(this);
        quoteTab.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // The first status uses the normal message with the arguments slots, filled and remaining,
        // so 5 columns and 5 shortcuts give 5, 5, 0; unlike refreshPreview, this call never
        // switches to the error message when the bar is short.
        statusText.setText(
            buildStatusText(
                R.string.menu_edit_top_status_msg,
                MainActivity.columnCount,
                shortcutItems.size(),
                MainActivity.columnCount - shortcutItems.size()));
    }

    /** Create a {@code Dialog} for showing simple alert messages.
     *
     * @param title the title of dialog.
     * @param message the description to be shown in the dialog.
     * @param gravity the gravity of description text.
     * @return a {@code Dialog} for showing the title and description.
     */
    @SuppressLint("InflateParams")
    private Dialog createMessageDialog(SpannableString title, SpannableString message, int gravity) {
        // The popup's confirm and cancel buttons are wired to this fragment's onClick, which
        // dismisses whatever is held in progressDialog, so the caller has to store the returned
        // dialog there for those buttons to close it.
        Dialog dialog = new Dialog(getActivity(), R.style.AddPortfolioDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popup_styled_message_box, null);
        View dialogButton = view.findViewById(R.id.button_popup_confirm);
        if (dialogButton != null) {
            dialogButton.setOnClickListener(this);
        }

        dialogButton = view.findViewById(R.id.button_popup_cancel);
        if (dialogButton != null) {
            dialogButton.setOnClickListener(this);
        }

        // A null title hides the title view instead of leaving a blank line; a null message below
        // hides the message view the same way.
        TextView dialogTitle = (TextView) view.findViewById(R.id.text_view_title);
        if (dialogTitle != null) {
            if (title != null) {
                dialogTitle.setText(title);
            } else {
                dialogTitle.setVisibility(View.GONE);
            }
        }

        TextView contentText = (TextView) view.findViewById(R.id.text_view_message);
        if (contentText != null) {
            if (message != null) {
                contentText.setVisibility(View.VISIBLE);
                // Lifts any line limit from the layout so that long messages show in full.
                contentText.setMaxLines(Integer.MAX_VALUE);
                contentText.setText(message);
                contentText.setGravity(gravity);

                LinearLayout.LayoutParams layoutParams =
                    (LinearLayout.LayoutParams) contentText.getLayoutParams();
                // 20 dp is turned into pixels with the screen density, giving 40 px at a density
                // of 2.0, and the same value is used for both side margins.
                layoutParams.leftMargin =
                    (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 20.0f, getActivity().getResources().getDisplayMetrics());
                layoutParams.rightMargin = layoutParams.leftMargin;
                contentText.setLayoutParams(layoutParams);
            } else {
                contentText.setVisibility(View.GONE);
            }
        }

        dialog.setContentView(view);
        return dialog;
    }

    /** Try to find the item with given id in {@code shortcutItems}.
     *
     * @param pageId the page id.
     * @return the corresponding menu item if it exists. {@code null} is returned if no such item.
     */
    private MenuItem findShortcutItem(int pageId) {
        // Matches on the "page_id" extra rather than on object identity, so it can find a shortcut
        // that is a different MenuItem object for the same page; it returns the first match, and
        // items without the extra read as -1.
        for (MenuItem item : shortcutItems) {
            if (item.getIntExtra("page_id", -1) == pageId) {
                return item;
            }
        }
        return null;
    }

    /** Generate the status text with certain color.
     *
     * @param resId the resource id of the content.
     * @param args the arguments to build the status text.
     * @return the status text with colored digits.
     */
    private SpannableString buildStatusText(int resId, int... args) {
        // Each int is boxed for the format string, and any of the first three arguments that is
        // missing is passed as null; arguments after the third are ignored.
        String msg =
            getString(
                resId,
                args.length >= 1 ? (Integer) args[0] : null,
                args.length >= 2 ? (Integer) args[1] : null,
                args.length >= 3 ? (Integer) args[2] : null);

        SpannableString ss = new SpannableString(msg);
        // Integer.parseInt on one character succeeds only for a single decimal digit, so its
        // NumberFormatException is the test; every digit gets its own span, which means a number
        // such as 12 is colored one digit at a time.
        for (int i = 0; i < ss.length(); i++) {
            try {
                Integer.parseInt(String.valueOf(ss.charAt(i)));
                // The highlight color is looked up in the theme table by AppUtils.marketType; any
                // other exception raised here is logged, and that character keeps its normal
                // color.
                int color =
                    getResources().getColor(ThemeResourceSets.menuShortcutHighlightTextColors[AppUtils.marketType]);
                ss.setSpan(new ForegroundColorSpan(color), i, i + 1, 0);
            } catch (NumberFormatException e) {
                // Not a digit, keep the normal color.
            } catch (Exception e) {
                AppUtils.logException(e);
            }
        }

        return ss;
    }

    /** Rebuild {@code shortcutItems} from {@code shortcutIds}, optionally with the preview and counters.
     *
     * @param showPreview display preview of shortcuts in top menu bar
     */
    @SuppressLint("InflateParams")
    private void refreshShortcuts(boolean showPreview) {
        // With five columns but only four saved shortcuts, add the first unused default page.
        if ((showPreview) && (shortcutIds.size() == 4) && (MainActivity.columnCount == 5)) {
            // Candidate default pages, in order of preference. IDs that are already saved are
            // removed, and the first one left fills the fifth slot. With saved IDs 0, 1, 2 and 9,
            // the list keeps 117 and 5, so 117 is added. At most four candidates can be removed,
            // so get(0) always has an element.
            ArrayList<Integer> idList = new ArrayList<>();
            idList.add(0);
            idList.add(1);
            idList.add(9);
            idList.add(117);
            idList.add(5);

            for (int i = 0; i < shortcutIds.size(); i++) {
                if (idList.contains(shortcutIds.get(i))) {
                    // shortcutIds.get(i) is an Integer, so this calls remove(Object) and deletes
                    // by value; an int argument would instead remove the element at that index.
                    idList.remove(shortcutIds.get(i));
                }
            }

            // Only one page is added, which brings the four saved IDs up to the five slots this
            // branch checks for.
            shortcutIds.add(idList.get(0));

            // The padded list is saved at once, so the added page stays saved even if the user
            // later cancels.
            setting.putIntegerArrayListExtra("menu_shortcut", shortcutIds);
            PreferenceStore.saveMenuShortcut(getActivity(), setting);
        }

        // shortcutItems is rebuilt from scratch on every call; pageIdList keeps a page that
        // appears in more than one category from being added twice.
        shortcutItems.clear();
        ArrayList<Integer> pageIdList = new ArrayList<>();
        int quoteCount = 0;
        int marketCount = 0;
        int shhkCount = 0;
        int toolCount = 0;

        // Find those items contained in the shortcut list.

        for (MenuItem menuItem : quoteItems) {
            // An item qualifies only if its page ID is saved, not yet taken, a slot is still free
            // and its "show_icon" extra is true. Categories are scanned in the order quote,
            // market, SH-HK, tool, so shortcutItems follows that order rather than the order of
            // shortcutIds. Once columnCount items are taken, later matches are skipped.
            if (    (shortcutIds.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (!pageIdList.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (shortcutItems.size() < MainActivity.columnCount)
                &&  (menuItem.getBooleanExtra("show_icon", false))) {

                pageIdList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
                ++quoteCount;
            }
        }

        // This is the same test as the quote loop, and it shares pageIdList, so a page already
        // taken from the quote list is skipped; matches are counted for the market tab.
        for (MenuItem menuItem : marketItems) {
            if (    (shortcutIds.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (!pageIdList.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (shortcutItems.size() < MainActivity.columnCount)
                &&  (menuItem.getBooleanExtra("show_icon", false))) {

                pageIdList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
                ++marketCount;
            }
        }

        // This is the same test again, counted for the SH-HK tab, and it still stops at the
        // columnCount limit.
        for (MenuItem menuItem : shhkItems) {
            if (    (shortcutIds.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (!pageIdList.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (shortcutItems.size() < MainActivity.columnCount)
                &&  (menuItem.getBooleanExtra("show_icon", false))) {

                pageIdList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
                ++shhkCount;
            }
        }

        // The tool category is scanned last, so when the bar is full its saved pages are the first
        // to be left out.
        for (MenuItem menuItem : toolItems) {
            if (    (shortcutIds.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (!pageIdList.contains(menuItem.getIntExtra("page_id", -1)))
                &&  (shortcutItems.size() < MainActivity.columnCount)
                &&  (menuItem.getBooleanExtra("show_icon", false))) {

                pageIdList.add(menuItem.getIntExtra("page_id", -1));
                shortcutItems.add(menuItem);
                ++toolCount;
            }
        }

        // Cells are appended without clearing shortcutPreviewContainer, and only filled slots are
        // drawn, which suits the first build; later redraws go through refreshPreview, which
        // clears the container and draws every slot.
        if (showPreview) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // no numbers the cells from 1 through its pre-increment.
            int no = 0;
            for (MenuItem dataItem : shortcutItems) {
                // Marks the item as chosen; onItemClick reads this flag to let a chosen item be
                // removed even when the bar is full.
                dataItem.putExtra("shortcut", true);

                View itemView =
                    inflater.inflate(R.layout.menu_edit_preview_item, shortcutPreviewContainer, false);
                // The tag lets onClick get the MenuItem back when this preview cell is tapped.
                itemView.setTag(dataItem);
                itemView.setBackgroundResource(0);
                itemView.setOnClickListener(this);

                ImageView imageView =
                    (ImageView) itemView.findViewById(R.id.image_view_shortcut_icon);
                imageView.setImageResource(dataItem.getIntExtra("shortcut_image", 0));
                imageView.setEnabled(false);
                ((TextView) itemView.findViewById(R.id.text_view_menu_title)).setText(
                        HomeMenuFragment.getMenuTitle(getContext(),
                                dataItem,
                                ((MainActivity) getActivity()).hasFullAccess()));
                ((TextView) itemView.findViewById(R.id.text_view_no)).setText("" + (++no));

                shortcutPreviewContainer.addView(itemView);
            }

            // A zero count leaves its container as it is here; only refreshPreview hides the
            // counters that drop to zero.
            if (quoteCount > 0) {
                quoteCounterContainer.setVisibility(View.VISIBLE);
                quoteCounter.setText("" + quoteCount);
            }

            if (marketCount > 0) {
                marketCounterContainer.setVisibility(View.VISIBLE);
                marketCounter.setText("" + marketCount);
            }

            if (shhkCount > 0) {
                shhkCounterContainer.setVisibility(View.VISIBLE);
                shhkCounter.setText("" + shhkCount);
            }

            if (toolCount > 0) {
                toolCounterContainer.setVisibility(View.VISIBLE);
                toolCounter.setText("" + toolCount);
            }
        }
    }

    /** Change tab and refresh list.
     *
     * @param index index of tab
     */
    private void selectTab(int index) {
        // All four tabs are cleared before one is set. Indexes 0 to 3 leave exactly one tab
        // selected, and any other index leaves none selected and the grid empty.
        quoteTab.setSelected(false);
        marketTab.setSelected(false);
        shhkTab.setSelected(false);
        toolTab.setSelected(false);
        // displayedItems is cleared and refilled in place, and notifyDataSetChanged then redraws
        // the grid from it.
        displayedItems.clear();
        switch (index) {
            case 0 :
                quoteTab.setSelected(true);
                displayedItems.addAll(quoteItems);
                break;
            case 1 :
                marketTab.setSelected(true);
                displayedItems.addAll(marketItems);
                break;
            case 2 :
                shhkTab.setSelected(true);
                displayedItems.addAll(shhkItems);
                break;
            case 3 :
                toolTab.setSelected(true);
                displayedItems.addAll(toolItems);
                break;
            default:
                break;
        }
        gridAdapter.notifyDataSetChanged();
    }

    /** Update data of preview shortcut in top menu bar and counter of types. */
    @SuppressLint("InflateParams")
    private void refreshPreview() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        // Unlike the first build, this clears the container and always draws columnCount cells.
        shortcutPreviewContainer.removeAllViews();
        for (int i = 0; i < MainActivity.columnCount; ++i) {
            View itemView =
                inflater.inflate(R.layout.menu_edit_preview_item, shortcutPreviewContainer, false);

            // Cells past the end of shortcutItems stay as empty placeholders; they still get a
            // number but have no tag and no click listener, so tapping them does nothing.
            if (i < shortcutItems.size()) {
                MenuItem dataItem = shortcutItems.get(i);
                dataItem.putExtra("shortcut", true);
                itemView.setTag(dataItem);
                itemView.setBackgroundResource(0);
                itemView.setOnClickListener(this);
                ImageView imageView =
                    (ImageView) itemView.findViewById(R.id.image_view_shortcut_icon);
                imageView.setImageResource(dataItem.getIntExtra("shortcut_image", 0));
                imageView.setEnabled(false);
                ((TextView) itemView.findViewById(R.id.text_view_menu_title)).setText(
                    HomeMenuFragment.getMenuTitle(getContext(),
                        dataItem,
                        ((MainActivity) getActivity()).hasFullAccess()));
            }

            ((TextView) itemView.findViewById(R.id.text_view_no)).setText("" + (i + 1));

            shortcutPreviewContainer.addView(itemView);
        }

        // Counts are recomputed from shortcutItems instead of being adjusted step by step, so they
        // always match the current list.
        int quoteCount = 0;
        int marketCount = 0;
        int shhkCount = 0;
        int toolCount = 0;
        // Each shortcut is counted under the first list that contains it, checked in the order
        // quote, market, SH-HK, tool, so an item held by two lists is counted once.
        for (MenuItem dataItem : shortcutItems) {
            if (quoteItems.contains(dataItem)) {
                ++quoteCount;
            } else if (marketItems.contains(dataItem)) {
                ++marketCount;
            } else if (shhkItems.contains(dataItem)) {
                ++shhkCount;
            } else if (toolItems.contains(dataItem)) {
                ++toolCount;
            }
        }

        // A count of zero hides the container, so a tab loses its badge once its last shortcut is
        // removed.
        if (quoteCount > 0) {
            quoteCounterContainer.setVisibility(View.VISIBLE);
            quoteCounter.setText("" + quoteCount);
        } else {
            quoteCounterContainer.setVisibility(View.GONE);
        }

        if (marketCount > 0) {
            marketCounterContainer.setVisibility(View.VISIBLE);
            marketCounter.setText("" + marketCount);
        } else {
            marketCounterContainer.setVisibility(View.GONE);
        }

        if (shhkCount > 0) {
            shhkCounterContainer.setVisibility(View.VISIBLE);
            shhkCounter.setText("" + shhkCount);
        } else {
            shhkCounterContainer.setVisibility(View.GONE);
        }

        if (toolCount > 0) {
            toolCounterContainer.setVisibility(View.VISIBLE);
            toolCounter.setText("" + toolCount);
        } else {
            toolCounterContainer.setVisibility(View.GONE);
        }

        // A full bar shows the normal status. Otherwise the error status gets the same arguments,
        // so 5 columns and 3 shortcuts give 5, 3, 2.
        if (shortcutItems.size() == MainActivity.columnCount) {
            statusText.setText(
                buildStatusText(
                    R.string.menu_edit_top_status_msg,
                    MainActivity.columnCount,
                    shortcutItems.size(),
                    MainActivity.columnCount - shortcutItems.size()));
        } else {
            SpannableString ss =
                buildStatusText(
                    R.string.menu_edit_error_shortcut_number_top_status,
                    MainActivity.columnCount,
                    shortcutItems.size(),
                    MainActivity.columnCount - shortcutItems.size());
            statusText.setText(ss);
        }
    }

    @Override
    public void onClick(View view) {
        // Preview cells, tabs, the two buttons and the popup buttons all share this listener and
        // are told apart by view ID.
        switch (view.getId()) {
            case R.id.view_preview_item:
                // The tag was set when the preview cell was built; clearing "shortcut" marks the
                // item as free again.
                MenuItem item = (MenuItem) view.getTag();
                item.putExtra("shortcut", false);

                shortcutItems.remove(item);
                // Integer.valueOf makes this call remove(Object), so the page ID is deleted by
                // value rather than by index; a missing "page_id" reads as 0 here.
                shortcutIds.remove(Integer.valueOf(item.getIntExtra("page_id", 0)));

                // refreshPreview redraws the slots, counters and status, and the grid is notified
                // so it shows the cleared flag.
                refreshPreview();
                gridAdapter.notifyDataSetChanged();

                break;
            // tab
            case R.id.text_view_tab_quote:
                // Tab indexes are 0 quote, 1 market, 2 SH-HK and 3 tool; the cases below are not
                // listed in that order.
                selectTab(0);
                break;
            case R.id.text_view_tab_shhk:
                selectTab(2);
                break;
            case R.id.text_view_tab_market:
                selectTab(1);
                break;
            case R.id.text_view_tab_tool:
                selectTab(3);
                break;
            // Cancel hands the activity a back key with a null KeyEvent; nothing is written to the
            // setting on this path.
            case R.id.button_cancel:
                ((MainActivity) getActivity()).onKeyDown(KeyEvent.KEYCODE_BACK, null);
                break;
            case R.id.button_confirm:
                MainActivity activity = (MainActivity) getActivity();

                // Saving requires every slot to be filled. With 5 columns and 4 shortcuts the
                // message gets 4 and 1, and the method returns before anything is saved. Any
                // dialog already held in progressDialog is dismissed first, so only one stays
                // open.
                if (shortcutItems.size() < MainActivity.columnCount) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    progressDialog =
                        createMessageDialog(
                            null,
                            buildStatusText(
                                R.string.menu_edit_error_shortcut_number,
                                shortcutItems.size(),
                                MainActivity.columnCount - shortcutItems.size()),
                            Gravity.CENTER);
                    // The popup's buttons come back through onClick, which dismisses this dialog.
                    progressDialog.show();
                    return;
                }

                // The edited ID list is stored in the setting and saved before the activity
                // refreshes its body, goes back and opens the first entry of the setting's
                // "page_stack" list.
                setting.putExtra("menu_shortcut", shortcutIds);
                PreferenceStore.saveMenuShortcut(activity, setting);

                activity.refreshBodyFragment();
                activity.onKeyDown(KeyEvent.KEYCODE_BACK /* 4 */, null);
                activity.openPage(
                    (Integer) setting.getIntegerArrayListExtra("page_stack").get(0));
                break;
            case R.id.button_popup_confirm:
            case R.id.button_popup_cancel:
                // Both popup buttons only close the dialog in progressDialog; the null check
                // covers a click when no dialog was stored.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is the adapter's entry at the tapped position in the current tab.
        MenuItem item = (MenuItem) parent.getAdapter().getItem(position);

        // When the bar is full, a tap on an unflagged item is ignored, while a flagged item falls
        // through so it can still be removed.
        if (!item.getBooleanExtra("shortcut", false)) {
            if (shortcutItems.size() == MainActivity.columnCount) {
                return;
            }
        }

        int pageId = item.getIntExtra("page_id", -1);
        AppUtils.logMessage("MenuShortcutEditFragment", "page id: " + pageId);

        // oldItem may be a different MenuItem object for the same page, such as the same page
        // listed under another category; together with the contains test, it decides which of the
        // three branches runs.
        MenuItem oldItem = findShortcutItem(pageId);
        // First branch: the tapped object itself is a shortcut, so it is taken out of both lists
        // and unflagged.
        if (shortcutItems.contains(item)) {
            shortcutItems.remove(item);
            shortcutIds.remove(Integer.valueOf(item.getIntExtra("page_id", 0)));
            item.putExtra("shortcut", false);
        } else if (oldItem == null) {
            String msg;
            // The pages 0, 15, 73 and the pages 84, 134, 72 cannot be shortcuts together.
            switch (pageId) {
                case 0:
                case 15:
                case 73:
                    // For example, tapping page 15 while 134 is saved shows the only-one-quote
                    // message and returns, leaving both lists and all flags unchanged.
                    if (    (shortcutIds.contains(84))
                        ||  (shortcutIds.contains(72))
                        ||  (shortcutIds.contains(134))) {

                        msg = getString(R.string.main_menu_only_one_quote);
                        // Storing the dialog in progressDialog replaces any earlier reference held
                        // there.
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 84:
                case 134:
                case 72:
                    if (    (shortcutIds.contains(0))
                        ||  (shortcutIds.contains(73))
                        ||  (shortcutIds.contains(15))) {

                        msg = getString(R.string.main_menu_only_one_quote);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                default:
                    break;
            }

            // Only one page of each group may be a shortcut.
            switch (pageId) {
                case 0:
                case 15:
                case 73:
                    // With 15 saved, tapping 73 passes the first switch but stops here. Because
                    // this check reads shortcutIds, it also catches a saved ID whose item never
                    // made it into shortcutItems.
                    if (    (shortcutIds.contains(0))
                        ||  (shortcutIds.contains(73))
                        ||  (shortcutIds.contains(15))) {

                        msg = getString(R.string.main_menu_quote_page_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 84:
                case 134:
                case 72:
                    if (    (shortcutIds.contains(84))
                        ||  (shortcutIds.contains(72))
                        ||  (shortcutIds.contains(134))) {

                        msg = getString(R.string.main_menu_quote_page_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 1:
                case 76:
                case 125:
                    if (    (shortcutIds.contains(1))
                        ||  (shortcutIds.contains(76))
                        ||  (shortcutIds.contains(125))) {

                        msg = getString(R.string.main_menu_latest_search_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 2:
                case 77:
                case 100:
                    if (    (shortcutIds.contains(2))
                        ||  (shortcutIds.contains(77))
                        ||  (shortcutIds.contains(100))) {

                        msg = getString(R.string.main_menu_my_portfolio_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 8:
                case 75:
                case 64:
                case 70:
                    if (    (shortcutIds.contains(8))
                        ||  (shortcutIds.contains(75))
                        ||  (shortcutIds.contains(70))
                        ||  (shortcutIds.contains(64))) {

                        msg = getString(R.string.main_menu_image_chart_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                case 9:
                case 140:
                case 141:
                    if (    (shortcutIds.contains(9))
                        ||  (shortcutIds.contains(140))
                        ||  (shortcutIds.contains(141))) {

                        msg = getString(R.string.main_menu_page_exists);
                        progressDialog = AppUtils.createSimpleDialog(getActivity(), msg, getString(R.string.ok), null);
                        progressDialog.show();
                        return;
                    }
                    break;

                // Pages outside every group are added with no check.
                default:
                    break;
            }

            // The ID is appended, then refreshShortcuts(false) rebuilds shortcutItems in category
            // order without touching the preview views. A page whose item lacks "show_icon", or
            // that would go past columnCount, stays in shortcutIds but does not appear in
            // shortcutItems.
            shortcutIds.add(Integer.valueOf(item.getIntExtra("page_id", 0)));
            item.putExtra("shortcut", true);

            refreshShortcuts(false);
        } else {
            // Third branch: another object already holds this page, so that entry is removed along
            // with the page ID, and the tapped item is unflagged.
            shortcutItems.remove(oldItem);
            shortcutIds.remove(Integer.valueOf(pageId));
            item.putExtra("shortcut", false);
        }

        // The new flag is copied to every item with this page ID in the quote and SH-HK lists and
        // in the grid, so copies of one page show the same state; items without "page_id" read as
        // 0 in these checks.
        boolean shortcut = item.getBooleanExtra("shortcut", false);
        for (MenuItem dataItem : quoteItems) {
            if (dataItem.getIntExtra("page_id", 0) == pageId) {
                dataItem.putExtra("shortcut", shortcut);
            }
        }
        for (MenuItem dataItem : shhkItems) {
            if (dataItem.getIntExtra("page_id", 0) == pageId) {
                dataItem.putExtra("shortcut", shortcut);
            }
        }
        for (int i = 0; i < gridAdapter.getCount(); ++i) {
            MenuItem dataItem = (MenuItem) gridAdapter.getItem(i);
            if (dataItem.getIntExtra("page_id", 0) == pageId) {
                dataItem.putExtra("shortcut", shortcut);
            }
        }

        // refreshPreview redraws the slots, counters and status, and the grid is then redrawn with
        // the updated flags.
        refreshPreview();
        gridAdapter.notifyDataSetChanged();
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only looks up the views; listeners, the adapter and the data are attached later in
        // onBindViews.
        View view = inflater.inflate(R.layout.fragment_menu_edit, container, false);

        shortcutPreviewContainer = (LinearLayout) view.findViewById(R.id.layout_shortcut_preview_container);

        statusText = (TextView) view.findViewById(R.id.text_view_status);

        quoteCounter =
            (TextView) view.findViewById(R.id.text_view_tab_quote_counter);
        marketCounter =
            (TextView) view.findViewById(R.id.text_view_tab_market_counter);
        shhkCounter =
            (TextView) view.findViewById(R.id.text_view_tab_shhk_counter);
        toolCounter =
            (TextView) view.findViewById(R.id.text_view_tab_tool_counter);

        quoteCounterContainer =
            view.findViewById(R.id.layout_tab_quote_counter_container);
        marketCounterContainer =
            view.findViewById(R.id.layout_tab_market_counter_container);
        shhkCounterContainer =
            view.findViewById(R.id.layout_tab_shhk_counter_container);
        toolCounterContainer =
            view.findViewById(R.id.layout_tab_tool_counter_container);

        quoteTab = view.findViewById(R.id.text_view_tab_quote);
        marketTab = view.findViewById(R.id.text_view_tab_market);
        shhkTab = view.findViewById(R.id.text_view_tab_shhk);
        toolTab = view.findViewById(R.id.text_view_tab_tool);

        gridView = (GridView) view.findViewById(R.id.grid_view);

        cancelButton = (Button) view.findViewById(R.id.button_cancel);
        confirmButton = (Button) view.findViewById(R.id.button_confirm);

        return view;
    }

    @Override
    protected void onViewCreated(View rootView) {
        // selectTab clears and refills this same list before calling notifyDataSetChanged, so the
        // list is changed in place rather than reassigned.
        displayedItems = new ArrayList<>();
        gridAdapter = new MenuShortcutAdapter(getActivity(), displayedItems);
    }

    @Override
    protected void onRestoreState (Bundle savedInstanceState) {
        super.onRestoreState(savedInstanceState);

        // setting is the object the activity returns; both save paths in this fragment write the
        // shortcut list back into it.
        setting = ((MainActivity) getActivity()).getSetting();

        // A new list receives the saved IDs, so edits go into shortcutIds rather than into the
        // list returned by the setting.
        shortcutIds = new ArrayList<>();
        shortcutIds.addAll(setting.getIntegerArrayListExtra("menu_shortcut"));

        quoteItems = new ArrayList<>();
        marketItems = new ArrayList<>();
        shhkItems = new ArrayList<>();
        toolItems = new ArrayList<>();

        // The four empty lists are passed to IndicatorUtil.distributeMenus, and filterVisibleItems
        // then filters each one in place, dropping items that are hidden or have a "menu_name" of
        // 0.
        IndicatorUtil.distributeMenus(
                (MainActivity) requireActivity(), quoteItems, marketItems, shhkItems, toolItems);

        filterVisibleItems(quoteItems);
        filterVisibleItems(marketItems);
        filterVisibleItems(shhkItems);
        filterVisibleItems(toolItems);

        // Remove the pages with id 0 and 84 from the SH-HK list.
        Iterator<MenuItem> iterator = shhkItems.iterator();
        // The iterator's remove avoids ConcurrentModificationException; an item with no "page_id"
        // reads as 0, so it is dropped as well.
        while (iterator.hasNext()) {
            int id = iterator.next().getIntExtra("page_id", 0);
            if ( id == 0 || id == 84){
                iterator.remove();
            }
        }
    }
}
