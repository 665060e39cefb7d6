/*
 * Shows a two-option audio language picker that marks the current choice and forwards a tap on the
 * other option to OnLanguageSelectedListener. Call setState before updateAndShow. updateAndShow
 * reads state.audioLanguage and falls back to defaultIndex when that value is -1. A value of 2
 * checks option 1 and any other value checks option 2; the panel then animates in. The click codes
 * mirror this mapping: option 1 reports 2 and option 2 reports 1. fadeOut animates the panel out
 * and hides it, and both animations set and clear the animating flag.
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

import app.core2.AttrIds;
import app.core2.LayoutRes;
import app.core2.ResourceIds;

import app.model.AppComponent;

public class AudioLanguageView extends RelativeLayout implements View.OnClickListener {

    private Resources resources;
    private Context context;
    private View maskView;
    private View backButton;
    private View contentView;
    private TextView option1Text;
    private ImageView option1Check;
    private View option2Container;
    private TextView option2Text;
    private ImageView option2Check;
    private OnLanguageSelectedListener callback;
    private AppComponent state;
    private int selectedIndex;
    private int defaultIndex;

    private boolean animating = false;

    public AudioLanguageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        resources = context.getResources();
        this.context = context;

        LayoutInflater.from(context).inflate(LayoutRes.audioLanguage, this);

        backButton = findViewById(ResourceIds.dismissArea);
        maskView = findViewById(ResourceIds.contentPanel);

        // contentView is the first option's row, not the whole panel; a click on it selects option
        // 1.
        contentView = findViewById(ResourceIds.audioOption1Row);

        option1Text = (TextView) findViewById(ResourceIds.audioOption1Text);
        option1Check = (ImageView) findViewById(ResourceIds.audioOption1Check);
        option2Container = findViewById(ResourceIds.audioOption2Row);
        option2Text = (TextView) findViewById(ResourceIds.audioOption2Text);
        option2Check = (ImageView) findViewById(ResourceIds.audioOption2Check);

        // The content panel gets a listener so taps on it reach onClick and are swallowed there
        // instead of falling through to the dismiss area.
        maskView.setOnClickListener(this);
        backButton.setOnClickListener(this);
        contentView.setOnClickListener(this);
        option2Container.setOnClickListener(this);
    }

    public void fadeOut() {
        Animation animation = AnimationUtils.loadAnimation(this.context, AttrIds.attrSecondary);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE is applied only at the end so the exit animation stays on screen.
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

    public void updateAndShow() {
        // -1 means no language stored yet, so the default applies
        int audioLanguage = state.audioLanguage;
        // Example: a stored -1 with defaultIndex 2 checks option 1, while a stored 1 checks option
        // 2 whatever the default is.
        if ((audioLanguage == -1 ? defaultIndex : audioLanguage) == 2) {
            option1Text.setSelected(true);
            option1Check.setVisibility(VISIBLE);
            option2Text.setSelected(false);
            option2Check.setVisibility(INVISIBLE);
        } else {
            option1Text.setSelected(false);
            option1Check.setVisibility(INVISIBLE);
            option2Text.setSelected(true);
            option2Check.setVisibility(VISIBLE);
        }

        Animation animation = AnimationUtils.loadAnimation(context, AttrIds.attrPrimary);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
                // The panel becomes visible as the entry animation begins.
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
     * Stores the AppComponent that updateAndShow reads and the defaultIndex it uses when no
     * language is stored.
     */
    public void setState(AppComponent state, int selectedIndex, int defaultIndex) {
        this.state = state;
        this.selectedIndex = selectedIndex;
        this.defaultIndex = defaultIndex;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Checked first so a tap on the panel body never reaches the dismiss branch.
        if (id == ResourceIds.contentPanel) {
            return;
        }
        if (id == ResourceIds.dismissArea) {
            fadeOut();
        } else if (id == ResourceIds.audioOption1Row) {
            // Only a tap on the option that is not already selected fires the callback, so
            // re-tapping the current choice does nothing. The checks change only in updateAndShow,
            // so updateAndShow has to run again to show a new choice.
            if (!option1Text.isSelected()) {
                callback.onLanguageSelected(2);
            }
        } else if (id == ResourceIds.audioOption2Row) {
            if (!option2Text.isSelected()) {
                callback.onLanguageSelected(1);
            }
        }
    }

    /**
     * languageIndex is 2 for option 1 and 1 for option 2, the same values updateAndShow compares
     * against.
     */
    public interface OnLanguageSelectedListener {
        void onLanguageSelected(int languageIndex);
    }

    public void setCallback(OnLanguageSelectedListener callback) {
        this.callback = callback;
    }

}
