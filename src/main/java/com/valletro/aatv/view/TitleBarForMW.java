/*
 * A custom title bar that inflates its own layout, recolours itself by theme index, and turns taps
 * into EventBus MessageEvents that other components subscribe to. The constructor builds both the
 * bar and a category popup (a BubbleLayout hosted in a PopupWindow) and makes this view the click
 * listener for the back button, the dropdown arrow and five popup tabs. onClick then branches on
 * the clicked view's id. The popupShowing flag is shared by the arrow and tab branches and decides
 * whether an arrow tap shows or dismisses the popup. setTitleView and the tab branch of onClick
 * both write the selected state of the first four tabs.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daasuu.bl.BubbleLayout;

import app.core2.ColorRes;
import app.core2.DrawableRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.StringRes;

import popup.PopupHelper;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

public class TitleBarForMW extends RelativeLayout implements View.OnClickListener {

    private Context context;
    private RelativeLayout titleBar;
    private Resources resources;

    private LinearLayout iconContainer;
    private TextView titleView;
    private ImageView menuIcon;
    public PopupWindow popupWindow;
    private BubbleLayout popupContent;
    private RelativeLayout firstTab, secondTab, thirdTab, fourthTab, fifthTab;
    /**
     * Set true only right after showAtLocation, and set false after each dismiss call made in this
     * class, so it reflects what this class last did to the popup.
     */
    private boolean popupShowing = false;
    private ImageView backButton;
    private ImageView dropdownArrow;
    private LinearLayout categoryTypeContainer;
    private TextView categoryTypeText;

    public TitleBarForMW(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        this.context = context;
        // Passing this as the root attaches the inflated children to this RelativeLayout, which is
        // why the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(LayoutRes.titleBarForMw, this);

        titleBar = (RelativeLayout) findViewById(ResourceIds.titleBar);
        iconContainer = (LinearLayout) findViewById(ResourceIds.iconContainer);
        titleView = (TextView) findViewById(ResourceIds.titleText);
        categoryTypeText = (TextView) findViewById(ResourceIds.categoryTypeText);
        menuIcon = (ImageView) findViewById(ResourceIds.menuIcon);
        backButton = (ImageView) findViewById(ResourceIds.backButton);
        dropdownArrow = (ImageView) findViewById(ResourceIds.dropdownArrow);

        categoryTypeContainer = (LinearLayout) findViewById(ResourceIds.categoryTypeContainer);
        // Inflated with a null parent, so the popup content belongs to no hierarchy until the
        // PopupWindow hosts it; the tab lookups below must go through popupContent because the
        // tabs are not children of this view.
        popupContent = (BubbleLayout) LayoutInflater.from(TitleBarForMW.this.context).inflate(LayoutRes.categoryPopup, null);
        popupWindow = PopupHelper.create(TitleBarForMW.this.context, popupContent);
        firstTab = (RelativeLayout) popupContent.findViewById(ResourceIds.firstTab);
        secondTab = (RelativeLayout) popupContent.findViewById(ResourceIds.secondTab);
        thirdTab = (RelativeLayout) popupContent.findViewById(ResourceIds.thirdTab);
        fourthTab = (RelativeLayout) popupContent.findViewById(ResourceIds.fourthTab);
        fifthTab = (RelativeLayout) popupContent.findViewById(ResourceIds.fifthTab);
        // All seven listeners point at this one object, so onClick tells the sources apart only by
        // view id.
        firstTab.setOnClickListener(this);
        secondTab.setOnClickListener(this);
        thirdTab.setOnClickListener(this);
        fourthTab.setOnClickListener(this);
        fifthTab.setOnClickListener(this);
        backButton.setOnClickListener(this);
        dropdownArrow.setOnClickListener(this);

        setVisibility(View.VISIBLE);
    }

    public View getCategoryTypeContainer() {
        return categoryTypeContainer;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == ResourceIds.backButton) {
            // The back button only posts code 0 and does nothing to the bar itself; any reaction
            // happens in subscribers.
            EventBus.getDefault().post(new MessageEvent(0));
        } else if (id == ResourceIds.dropdownArrow) {
            // Toggle: a second arrow tap while the flag is true dismisses instead of showing
            // again.
            if (popupShowing) {
                popupWindow.dismiss();
                popupShowing = false;
            } else {
                // The popup is placed half the arrow's width to the left of it and just below it;
                // for an arrow at window position (300, 40) measuring 48 by 48, it opens at x =
                // 300 - 24 = 276, y = 40 + 48 = 88.
                int[] location = new int[2];
                v.getLocationInWindow(location);
                popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - (v.getMeasuredWidth() / 2), location[1]
                        + v.getMeasuredHeight());
                popupShowing = true;
            }
        } else if (id == ResourceIds.firstTab || id == ResourceIds.secondTab
                || id == ResourceIds.thirdTab || id == ResourceIds.fourthTab) {

            // Each of the four tabs gets its selected state set to whether it is the clicked one,
            // on both the tab and its direct children. This leaves exactly one of the four
            // selected, so selector drawables and text colours in the children follow the choice.
            for (int i = 0; i < firstTab.getChildCount(); i++) {
                firstTab.getChildAt(i).setSelected(id == ResourceIds.firstTab);
            }
            firstTab.setSelected(id == ResourceIds.firstTab);

            for (int i = 0; i < secondTab.getChildCount(); i++) {
                secondTab.getChildAt(i).setSelected(id == ResourceIds.secondTab);
            }
            secondTab.setSelected(id == ResourceIds.secondTab);

            for (int i = 0; i < thirdTab.getChildCount(); i++) {
                thirdTab.getChildAt(i).setSelected(id == ResourceIds.thirdTab);
            }
            thirdTab.setSelected(id == ResourceIds.thirdTab);

            for (int i = 0; i < fourthTab.getChildCount(); i++) {
                fourthTab.getChildAt(i).setSelected(id == ResourceIds.fourthTab);
            }
            fourthTab.setSelected(id == ResourceIds.fourthTab);

            // Tabs one to four map to codes 1001 to 1004 in order; subscribers switch on these
            // numbers.
            if (id == ResourceIds.firstTab) {
                EventBus.getDefault().post(new MessageEvent(1001));
            } else if (id == ResourceIds.secondTab) {
                EventBus.getDefault().post(new MessageEvent(1002));
            } else if (id == ResourceIds.thirdTab) {
                EventBus.getDefault().post(new MessageEvent(1003));
            } else if (id == ResourceIds.fourthTab) {
                EventBus.getDefault().post(new MessageEvent(1004));
            }

            // Closing after a choice keeps the flag in step, so the next arrow tap shows the popup
            // instead of dismissing it.
            popupWindow.dismiss();
            popupShowing = false;
        } else if (id == ResourceIds.fifthTab) {
            // The fifth tab posts code 2 but leaves the tab selection and the popup as they are;
            // the popup stays open and popupShowing stays true.
            EventBus.getDefault().post(new MessageEvent(2));
        }

    }

    public void setCategoryTypeText(String text) {
        categoryTypeText.setText(text);
    }

    // theme is an index 0..3; other values leave the colours unchanged
    public void setTheme(int theme) {
        // Each case sets the same seven properties from that theme's resources. The menu icon is
        // tinted rather than replaced: with SRC_ATOP the title text colour paints over only the
        // icon's opaque pixels, keeping its shape. The back and dropdown icons are swapped for
        // whole drawables instead.
        switch (theme) {
            case 0:
                titleBar.setBackgroundColor(getResources().getColor(ColorRes.titleBarBackgroundTheme0));
                iconContainer.setBackgroundResource(DrawableRes.iconContainerBackgroundTheme0);
                titleView.setTextColor(getResources().getColor(ColorRes.titleTextTheme0));
                categoryTypeText.setTextColor(getResources().getColor(ColorRes.titleTextTheme0));
                menuIcon.getDrawable().setColorFilter(getResources().getColor(ColorRes.titleTextTheme0), PorterDuff.Mode.SRC_ATOP);
                backButton.setImageDrawable(getResources().getDrawable(DrawableRes.backIconTheme0));
                dropdownArrow.setImageDrawable(getResources().getDrawable(DrawableRes.dropdownIconTheme0));
                break;
            case 1:
                titleBar.setBackgroundColor(getResources().getColor(ColorRes.titleBarBackgroundTheme1));
                iconContainer.setBackgroundResource(DrawableRes.iconContainerBackgroundTheme1);
                titleView.setTextColor(getResources().getColor(ColorRes.titleTextTheme1));
                categoryTypeText.setTextColor(getResources().getColor(ColorRes.titleTextTheme1));
                // The colour filter is set on the drawable the ImageView already holds, so a later
                // theme call replaces this tint rather than stacking on it.
                menuIcon.getDrawable().setColorFilter(getResources().getColor(ColorRes.titleTextTheme1), PorterDuff.Mode.SRC_ATOP);
                backButton.setImageDrawable(getResources().getDrawable(DrawableRes.backIconTheme0));
                dropdownArrow.setImageDrawable(getResources().getDrawable(DrawableRes.dropdownIconTheme1));
                break;
            case 2:
                titleBar.setBackgroundColor(getResources().getColor(ColorRes.titleBarBackgroundTheme2));
                iconContainer.setBackgroundResource(DrawableRes.iconContainerBackgroundTheme2);
                titleView.setTextColor(getResources().getColor(ColorRes.titleTextTheme2));
                categoryTypeText.setTextColor(getResources().getColor(ColorRes.titleTextTheme2));
                menuIcon.getDrawable().setColorFilter(getResources().getColor(ColorRes.titleTextTheme2), PorterDuff.Mode.SRC_ATOP);
                backButton.setImageDrawable(getResources().getDrawable(DrawableRes.backIconTheme2));
                dropdownArrow.setImageDrawable(getResources().getDrawable(DrawableRes.dropdownIconTheme2));
                break;
            case 3:
                titleBar.setBackgroundColor(getResources().getColor(ColorRes.titleBarBackgroundTheme3));
                iconContainer.setBackgroundResource(DrawableRes.iconContainerBackgroundTheme3);
                titleView.setTextColor(getResources().getColor(ColorRes.titleTextTheme3));
                categoryTypeText.setTextColor(getResources().getColor(ColorRes.titleTextTheme3));
                menuIcon.getDrawable().setColorFilter(getResources().getColor(ColorRes.titleTextTheme3), PorterDuff.Mode.SRC_ATOP);
                backButton.setImageDrawable(getResources().getDrawable(DrawableRes.backIconTheme3));
                dropdownArrow.setImageDrawable(getResources().getDrawable(DrawableRes.dropdownIconTheme3));
                break;
            default:
                break;
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Takes a tab index 0 to 3 and marks that tab and its children selected without clearing the
     * other tabs; any other value changes nothing. For 0 and 1 the menu icon and its container
     * show and the plain title hides. For 2 and 3 the reverse holds, and the title text is set
     * from that tab's string.
     */
    public void setTitleView(int firstTabFlg) {
        switch (firstTabFlg) {
            case 0:
                // titleView is hidden a few lines below, yet its text is still set here; the same
                // string also goes into categoryTypeText, which is what the bar shows in this
                // mode.
                titleView.setText(context.getString(StringRes.firstTabTitle));
                categoryTypeText.setText(context.getString(StringRes.firstTabTitle));

                for (int i = 0; i < firstTab.getChildCount(); i++) {
                    firstTab.getChildAt(i).setSelected(true);
                }
                firstTab.setSelected(true);

                menuIcon.setVisibility(VISIBLE);
                iconContainer.setVisibility(VISIBLE);
                titleView.setVisibility(GONE);
                break;
            case 1:
                // Unlike case 0, no text is set here, so the title and category label keep
                // whatever they held before.
                for (int i = 0; i < secondTab.getChildCount(); i++) {
                    secondTab.getChildAt(i).setSelected(true);
                }
                secondTab.setSelected(true);

                menuIcon.setVisibility(VISIBLE);
                iconContainer.setVisibility(VISIBLE);
                titleView.setVisibility(GONE);
                break;
            case 2:
                titleView.setText(context.getString(StringRes.thirdTabTitle));
                for (int i = 0; i < thirdTab.getChildCount(); i++) {
                    thirdTab.getChildAt(i).setSelected(true);
                }
                thirdTab.setSelected(true);

                // Hiding both the icon and its container removes the category switcher for this
                // tab, so only the fixed title is shown.
                menuIcon.setVisibility(GONE);
                iconContainer.setVisibility(GONE);
                titleView.setVisibility(VISIBLE);
                break;
            case 3:
                titleView.setText(context.getString(StringRes.fourthTabTitle));
                for (int i = 0; i < fourthTab.getChildCount(); i++) {
                    fourthTab.getChildAt(i).setSelected(true);
                }
                fourthTab.setSelected(true);

                menuIcon.setVisibility(GONE);
                iconContainer.setVisibility(GONE);
                titleView.setVisibility(VISIBLE);
                break;
        }
    }

}
