/*
 * Inflates a title bar with a title, a category type label and a set of icons, and starts out
 * GONE. Icon taps either start ProgramListActivity or post a MessageEvent on the default EventBus.
 * setTitleView picks which icons show for a given type code. It touches only the views it names,
 * so any icon it does not name keeps its previous visibility. The category type container is
 * exposed through getCategoryTypeContainer.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.aatv.ProgramListActivity;

import app.core2.LayoutRes;
import app.core2.ResourceIds;

import org.greenrobot.eventbus.EventBus;

import event.MessageEvent;

public class TitleBar extends RelativeLayout implements View.OnClickListener {

    private Resources resources;
    private Context context;
    private TextView titleText;
    private TextView categoryTypeText;
    private ImageView searchIcon;
    private ImageView favoriteIcon;
    private ImageView shareIcon;
    private ImageView alertIcon;
    private ImageView filterIcon;
    private ImageView settingsIcon;
    private LinearLayout categoryTypeContainer;

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        this.context = context;

        LayoutInflater.from(context).inflate(LayoutRes.titleBar, this);

        titleText = (TextView) findViewById(ResourceIds.titleText);
        categoryTypeText = (TextView) findViewById(ResourceIds.categoryTypeText);
        searchIcon = (ImageView) findViewById(ResourceIds.searchIcon);
        favoriteIcon = (ImageView) findViewById(ResourceIds.favoriteIcon);
        shareIcon = (ImageView) findViewById(ResourceIds.shareIcon);
        alertIcon = (ImageView) findViewById(ResourceIds.alertIcon);
        filterIcon = (ImageView) findViewById(ResourceIds.filterIcon);
        settingsIcon = (ImageView) findViewById(ResourceIds.settingsIcon);
        categoryTypeContainer = (LinearLayout) findViewById(ResourceIds.categoryTypeContainer);

        // favoriteIcon gets no click listener here, so taps on it are not handled by onClick.
        searchIcon.setOnClickListener(this);
        shareIcon.setOnClickListener(this);
        alertIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        settingsIcon.setOnClickListener(this);
        categoryTypeContainer.setOnClickListener(this);
        // setTitleView never makes the bar visible, and type 101 hides it again, so showing it is
        // left to the caller.
        setVisibility(GONE);
    }

    public View getCategoryTypeContainer() {
        return categoryTypeContainer;
    }

    @Override
    public void onClick(View view) {
        // Search starts ProgramListActivity with the stored context, and share does nothing. Alert
        // posts MessageEvent code 2, filter posts 1, and settings posts 0.
        int id = view.getId();
        if (id == ResourceIds.searchIcon) {
            ProgramListActivity.start(context);
        } else if (id == ResourceIds.shareIcon) {
            return;
        } else if (id == ResourceIds.alertIcon) {
            EventBus.getDefault().post(new MessageEvent(2));
        } else if (id == ResourceIds.filterIcon) {
            EventBus.getDefault().post(new MessageEvent(1));
        } else if (id == ResourceIds.settingsIcon) {
            EventBus.getDefault().post(new MessageEvent(0));
        } else if (id == ResourceIds.categoryTypeButton) {
            EventBus.getDefault().post(new MessageEvent(0));
        }
    }

    public void setCategoryTypeText(String categoryTypeText) {
        this.categoryTypeText.setText(categoryTypeText);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    /**
     * Types 0, 2 and 3 set identical visibilities, and 1 differs only by showing the category
     * container. 101 shows the settings icon and hides the whole bar, 102 shows the filter and
     * favorite icons, and any other code changes nothing.
     */
    public void setTitleView(int titleViewType) {
        switch (titleViewType) {
            case 0:
                searchIcon.setVisibility(VISIBLE);
                shareIcon.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                filterIcon.setVisibility(GONE);
                categoryTypeContainer.setVisibility(GONE);
                break;
            case 1:
                searchIcon.setVisibility(VISIBLE);
                shareIcon.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                filterIcon.setVisibility(GONE);
                categoryTypeContainer.setVisibility(VISIBLE);
                break;
            case 2:
                searchIcon.setVisibility(VISIBLE);
                shareIcon.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                filterIcon.setVisibility(GONE);
                categoryTypeContainer.setVisibility(GONE);
                break;
            case 3:
                searchIcon.setVisibility(VISIBLE);
                shareIcon.setVisibility(VISIBLE);
                alertIcon.setVisibility(VISIBLE);
                filterIcon.setVisibility(GONE);
                categoryTypeContainer.setVisibility(GONE);
                break;
            case 101:
                settingsIcon.setVisibility(VISIBLE);
                setVisibility(GONE);
                break;
            case 102:
                filterIcon.setVisibility(VISIBLE);
                favoriteIcon.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }
}
