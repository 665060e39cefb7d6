/*
 * Hosts four pages (new releases, categories, hot top and playlist) in one container and switches
 * between them from the menu bar. It keeps a fragment back stack whose entry names record each
 * page. showPage swaps the top fragment and pushes a new entry, while onBackPressed pops it and
 * restores the previous page's title and menu selection. Clicking the title bar's category area
 * opens the dialog of the current category page. The URL given to setSourceUrl is passed to the
 * category page when that page is created.
 */
package com.valletro.aatv;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import core.Layouts;
import app.core2.ResourceIds;
import core.Strings;
import app.jalmeno.fragment.BaseFragment;
import app.jalmeno.fragment.CategoryFragment;
import app.jalmeno.fragment.HotTopFragment;
import app.jalmeno.fragment.NewReleaseFragment;
import app.jalmeno.fragment.PlaylistFragment;
import util.AppUtils;

import com.valletro.aatv.view.MainMenuBar;
import com.valletro.aatv.view.TitleBar;

public class MainActivity extends BaseActivity
        implements MainMenuBar.OnMenuChangedListener, View.OnClickListener {

    private FrameLayout pageContainer;

    private TitleBar titleBar;
    private MainMenuBar menuBar;
    private String sourceUrl;

    /**
     * Maps a page index to a new fragment; any index outside 0–3 falls back to the new-release
     * page.
     */
    private BaseFragment createFragment(int position) {
        switch (position) {
            case 0:
                return NewReleaseFragment.newInstance();
            case 1:
                return CategoryFragment.newInstanceWithSource(sourceUrl);
            case 2:
                return HotTopFragment.newInstance();
            case 3:
                return PlaylistFragment.newInstance();
            default:
                return NewReleaseFragment.newInstance();
        }
    }

    @Override
    public void onMenuChanged(MainMenuBar.MenuType menuType) {
        switch (menuType) {
            case NEW_RELEASE:
                changePage(0);
                break;
            case CATEGORY:
                changePage(1);
                break;
            case HOT_TOP:
                changePage(2);
                break;
            case PLAYLIST:
                changePage(3);
                break;
        }
    }

    public void changePage(int position) {
        showPage(position, null);
    }

    public void showPage(int position, Bundle bundle) {
        // Indexes of 100 or more are ignored. Page 0 drops the below-title-bar rule from the
        // container, while every other page is placed under the title bar.
        if (position >= 100) return;

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pageContainer.getLayoutParams();
        if (position == 0) {
            params.removeRule(RelativeLayout.BELOW);
            pageContainer.setLayoutParams(params);
        } else {
            params.addRule(RelativeLayout.BELOW, ResourceIds.titleBar);
            pageContainer.setLayoutParams(params);
        }

        final BaseFragment contents = createFragment(position);

        FragmentManager manager = getSupportFragmentManager();
        final int stackCount = manager.getBackStackEntryCount();

        AppUtils.logVerbose("MainActivity", "changePage stackCount:" + stackCount);
        FragmentTransaction ft = manager.beginTransaction();

        // Only one page fragment stays in the container. The previous top is removed in the same
        // transaction that adds the new one, and the back stack records that removal so popping
        // restores it.
        if (stackCount > 0) {
            FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(stackCount - 1);
            // Entries are named "<stackCount>:<page>". If the top entry is already this page,
            // show and attach its fragment again instead of adding a new one.

            if (entry.getName().split(":")[1].equals(position + "")) {
                Fragment fragment = manager.findFragmentByTag(entry.getName());
                ft.show(fragment);
                ft.attach(fragment);

                ft.commit();
                manager.executePendingTransactions();
                updateTitle(position);
                return;
            } else {
                Fragment lastFragment = manager.findFragmentByTag(entry.getName());
                ft.remove(lastFragment);
            }
        }

        // The tag and the back-stack name both use the entry count before the add, so each depth
        // gets its own name. For example, starting on page 0 gives "0:0", and switching to
        // categories then gives "1:1".
        ft.add(ResourceIds.pageContainer, contents, stackCount + ":" + position).addToBackStack(stackCount + ":" + position);
        // executePendingTransactions runs the commit at once, so the new fragment is in place
        // before the title changes and before the next showPage reads the back stack.
        ft.commit();
        manager.executePendingTransactions();
        updateTitle(position);
    }

    public void bindViews() {
        titleBar = (TitleBar) findViewById(ResourceIds.titleBar);
        menuBar = (MainMenuBar) findViewById(ResourceIds.mainMenuBar);
        pageContainer = (FrameLayout) findViewById(ResourceIds.pageContainer);
    }

    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        int stackCount = manager.getBackStackEntryCount();

        // get current fragment;
        FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(stackCount - 1);
        BaseFragment baseFragment = (BaseFragment) manager.findFragmentByTag("" + entry.getName());
        // if fragment handles back within itself, we don't go back a page
        if (baseFragment != null && baseFragment.canGoBack()) {
            return;
        }

        // the root entry is never popped; back on the root page leaves the screen
        if (stackCount != 1) {
            manager.popBackStack();

            entry = manager.getBackStackEntryAt(stackCount - 2);
            int pageIndex = Integer.parseInt(entry.getName().split(":")[1]);
            updateTitle(pageIndex);
            selectMenuItem(pageIndex);
        } else {
            finish();
        }

        AppUtils.logVerbose("MainActivity", "changePage stackCount:" + stackCount);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceIds.categoryTypeContainer) {
            reloadCategory();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(Layouts.activityMain);

        // Views are looked up first because setupMenu and setupCategoryClick use the menu and
        // title bars.
        bindViews();
        setupMenu();
        setupCategoryClick();
    }

    public void setupMenu() {
        menuBar.setOnMenuChangedListener(this);
        menuBar.clickMenu(MainMenuBar.MenuType.NEW_RELEASE);
    }

    /**
     * Only a category fragment created after this call gets the new URL; a category page already
     * shown keeps its old one.
     */
    public void setSourceUrl(String websiteUrl) {
        sourceUrl = websiteUrl;
    }

    public void setupCategoryClick() {
        titleBar.getCategoryTypeContainer().setOnClickListener(this);
    }

    public void reloadCategory() {
        // The fragment currently in the page container decides what happens: only a category page
        // reacts, and other pages ignore the click.
        BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentById(ResourceIds.pageContainer);
        if (baseFragment instanceof CategoryFragment) {
            ((CategoryFragment) baseFragment).showCategoryDialog();
        }
    }

    /**
     * Used after back navigation to keep the menu highlight in step with the restored page;
     * indexes outside 0–3 change nothing.
     */
    public void selectMenuItem(int pageIndex) {
        switch (pageIndex) {
            case 0:
                menuBar.setSelectedMenu(MainMenuBar.MenuType.NEW_RELEASE);
                break;
            case 1:
                menuBar.setSelectedMenu(MainMenuBar.MenuType.CATEGORY);
                break;
            case 2:
                menuBar.setSelectedMenu(MainMenuBar.MenuType.HOT_TOP);
                break;
            case 3:
                menuBar.setSelectedMenu(MainMenuBar.MenuType.PLAYLIST);
                break;
        }
    }

    public void updateTitle(int pageIndex) {
        switch (pageIndex) {
            case 0:
                titleBar.setTitle(getString(Strings.titleNewRelease));
                break;
            case 1:
                titleBar.setTitle(getString(Strings.titleCategory));
                break;
            case 2:
                titleBar.setTitle(getString(Strings.titleHotTop));
                break;
            case 3:
                titleBar.setTitle(getString(Strings.titlePlaylist));
                break;
        }

        // setTitleView gets the index even when no title case above matched.
        titleBar.setTitleView(pageIndex);
    }
}
