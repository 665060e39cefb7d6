/*
 * Builds a picker panel with three list rows, each with its own check selector, and lets the user
 * toggle the checks. When the done text is tapped, it passes the selector views to
 * OnSelectionListener. Call setState before updateAndShow, because updateAndShow reads the
 * AppComponent, the VideoInfo2 filter and the mode to disable some rows, colour the rest and then
 * animate the panel in. fadeOut animates the panel out and hides it. The shared animating flag
 * makes the close icon and done text ignore taps while either animation runs. Rows and selectors
 * are paired by index 0 to 2.
 */
package com.valletro.aatv.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.core2.AttrIds;
import app.core2.ColorRes;
import app.core2.LayoutRes;
import app.core2.ResourceIds;
import app.core2.StringRes;

import app.model.AppComponent;
import app.model.VideoInfo2;

public class AddWatchLaterListView extends RelativeLayout implements View.OnClickListener {

    private Resources resources;
    private Context context;

    private View maskView;
    private View closeButton;
    private TextView doneText;
    private ImageView filterIcon;
    private OnSelectionListener callback;
    /**
     * Check views in row order. Index i matches itemLayouts index i, and this same list is handed
     * to the callback.
     */
    private List<View> selectors = new ArrayList<>();
    private List<RelativeLayout> itemLayouts = new ArrayList<>();

    /**
     * Colour switch read by updateAndShow for available rows: 0 and 2 pick itemNormal, 1 and 3
     * pick itemAlternate, and any other value leaves the text colour as it was.
     */
    private int mode;
    private VideoInfo2 filter;
    private AppComponent state;

    /**
     * True from the start to the end of a fade in or fade out. The close icon and done text check
     * it, so a tap during an animation neither restarts fadeOut nor fires the callback.
     */
    private boolean animating = false;

    public AddWatchLaterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = context.getResources();
        this.context = context;

        LayoutInflater.from(context).inflate(LayoutRes.addWatchLaterList, this);

        closeButton = findViewById(ResourceIds.dismissArea);
        maskView = findViewById(ResourceIds.contentPanel);
        filterIcon = (ImageView) findViewById(ResourceIds.listCloseIcon);
        doneText = (TextView) findViewById(ResourceIds.doneText);

        // Both lookup loops assume exactly three checks and three rows in the inflated layout. The
        // order of these id arrays sets the index pairing that onClick relies on.
        int[] selectorIds = {ResourceIds.listCheck1, ResourceIds.listCheck2, ResourceIds.listCheck3};
        for (int i = 0; i < 3; ++i) {
            selectors.add(findViewById(selectorIds[i]));
        }

        int[] itemLayoutIds = {ResourceIds.listRow1, ResourceIds.listRow2, ResourceIds.listRow3};
        for (int i = 0; i < 3; ++i) {
            itemLayouts.add((RelativeLayout) findViewById(itemLayoutIds[i]));
        }

        // The view is its own listener for every clickable child, and onClick dispatches by view
        // id.
        filterIcon.setOnClickListener(this);
        doneText.setOnClickListener(this);
        maskView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        for (RelativeLayout layout : itemLayouts) {
            layout.setOnClickListener(this);
        }
    }

    /**
     * Plays the exit animation and sets the view INVISIBLE only when it ends, so the panel stays
     * drawn while it animates out.
     */
    public void fadeOut() {
        Animation animation = AnimationUtils.loadAnimation(context, AttrIds.attrSecondary);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.setAnimation(animation);
        this.startAnimation(animation);
    }

    /**
     * Needs setState first, since state and filter are read for every child. The header is reset
     * to the close icon because all checks are cleared below; then each row is restyled and the
     * entry animation starts.
     */
    public void updateAndShow() {
        doneText.setVisibility(GONE);
        filterIcon.setVisibility(VISIBLE);

        for (int i = 0; i < itemLayouts.size(); ++i) {
            for (int j = 0; j < itemLayouts.get(i).getChildCount(); ++j) {
                // A row is unavailable when its list is full or already holds the filter item. The
                // condition depends only on i, so every child of one row takes the same branch.
                if (state.isListFull(i) || state.isInList(i, filter)) {
                    if (itemLayouts.get(i).getChildAt(j) instanceof TextView) {
                        ((TextView) itemLayouts.get(i).getChildAt(j))
                                .setTextColor(resources.getColor(ColorRes.itemDisabled));
                    }
                    if (itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus1
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus2
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus3) {
                        TextView textView = (TextView) itemLayouts.get(i).getChildAt(j);
                        String text = "";
                        // Full takes precedence: a list that is both full and already holding the
                        // item shows listFull.
                        if (state.isListFull(i)) {
                            text = context.getString(StringRes.listFull);
                        } else if (state.isInList(i, filter)) {
                            text = context.getString(StringRes.alreadyInList);
                        }
                        textView.setText(text);
                        textView.setVisibility(VISIBLE);
                    }
                    if (itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck1
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck2
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck3) {
                        itemLayouts.get(i).getChildAt(j).setVisibility(GONE);
                        itemLayouts.get(i).getChildAt(j).setSelected(false);
                    }
                } else {
                    // Available rows get a mode-based text colour, an emptied and hidden status
                    // text, and a visible but unselected check.
                    if (itemLayouts.get(i).getChildAt(j) instanceof TextView) {
                        TextView textView = (TextView) itemLayouts.get(i).getChildAt(j);
                        switch (mode) {
                            case 0:
                            case 2:
                                textView.setTextColor(resources.getColor(ColorRes.itemNormal));
                                break;
                            case 1:
                            case 3:
                                textView.setTextColor(resources.getColor(ColorRes.itemAlternate));
                                break;
                        }
                    }
                    if (itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus1
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus2
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listStatus3) {
                        ((TextView) itemLayouts.get(i).getChildAt(j)).setText("");
                        itemLayouts.get(i).getChildAt(j).setVisibility(GONE);
                    }
                    if (itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck1
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck2
                            || itemLayouts.get(i).getChildAt(j).getId() == ResourceIds.listCheck3) {
                        itemLayouts.get(i).getChildAt(j).setVisibility(VISIBLE);
                        itemLayouts.get(i).getChildAt(j).setSelected(false);
                    }
                }
                // The check's enabled state set here is what onClick reads through
                // selectors.get(i).isEnabled() to ignore taps on unavailable rows.
                itemLayouts.get(i).getChildAt(j).setEnabled(!(state.isListFull(i) || state.isInList(i, filter)));
            }
        }

        Animation animation = AnimationUtils.loadAnimation(context, AttrIds.attrPrimary);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // Visibility is set when the animation starts, so the panel appears together with
                // its entry animation.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        this.setAnimation(animation);
        this.startAnimation(animation);
    }

    /**
     * Stores what updateAndShow reads. Call it before each updateAndShow so the rows reflect the
     * current lists and item.
     */
    public void setState(AppComponent state, VideoInfo2 filter, int mode) {
        this.state = state;
        this.filter = filter;
        this.mode = mode;
    }

    /**
     * The dismiss area fades the panel out even during an animation, while the close icon and done
     * text wait for animating to clear. Done fades out and hands the whole selector list to the
     * callback, which can read isSelected on each.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.listCloseIcon) {
            if (!animating) {
                fadeOut();
            }
        } else if (id == ResourceIds.doneText) {
            if (!animating) {
                fadeOut();
                callback.onSelectionChanged(selectors);
            }
        } else if (id == ResourceIds.dismissArea) {
            fadeOut();
        } else if (id == ResourceIds.listRow1
                || id == ResourceIds.listRow2
                || id == ResourceIds.listRow3) {
            boolean isChecked = false;

            // Toggles the tapped row's check unless updateAndShow disabled it. Example: tapping
            // listRow2 while its check is enabled and unselected selects selectors.get(1).
            for (int i = 0; i < itemLayouts.size(); ++i) {
                if (view.getId() == itemLayouts.get(i).getId() && selectors.get(i).isEnabled()) {
                    selectors.get(i).setSelected(!selectors.get(i).isSelected());
                }
            }
            // The header shows the done text while at least one check is selected and the close
            // icon otherwise, so clearing the last check brings the close icon back.
            for (View selector : selectors) {
                if (selector.isSelected()) {
                    isChecked = true;
                    break;
                }
            }
            doneText.setVisibility(isChecked ? VISIBLE : GONE);
            filterIcon.setVisibility(isChecked ? GONE : VISIBLE);
        }
    }

    /**
     * Receives the three selector views in row order; a selected view marks a chosen row.
     */
    public interface OnSelectionListener {
        void onSelectionChanged(List<View> selections);
    }

    public void setCallback(OnSelectionListener callback) {
        this.callback = callback;
    }

}
