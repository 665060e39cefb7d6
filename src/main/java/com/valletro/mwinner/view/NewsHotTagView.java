/*
 * Shows news headlines as selectable tags in two parallel sets: a single-line horizontal strip and
 * a wrapping FlowLayout inside a card. setNews builds one tag per item in each set and stores the
 * item's index on both. A click on either set then selects the matching tag in both, scrolls the
 * strip to it, collapses the card and passes the News to the listener. expand and collapse swap
 * the strip for the count label, toggle the shadow, rotate the arrow and animate the card height.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.News;
import com.valletro.dzh.R;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;

public class NewsHotTagView extends FrameLayout {

    private HorizontalScrollView scrollView;
    private LinearLayout tagContainer;
    private FlowLayout flowLayout;
    private ImageView expandCollapseView;
    private TextView countView;
    private View cardContainer;
    private ArrayList<News> news;
    private OnHotTagSelectedListener selectedListener;
    private View shadowView;

    /**
     * Only expand() and collapse() change this flag. It decides the toggle direction and whether a
     * tag click also collapses the card.
     */
    private boolean expanded = false;

    /**
     * One listener is shared by every tag in both sets. It tells the tags apart by the Integer
     * index stored with setTag.
     */
    private final OnClickListener tagClickListener = v -> onTagClick(v);

    public NewsHotTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_news_hot_tag, this);
        scrollView = findViewById(R.id.scroll_view);
        tagContainer = findViewById(R.id.layout_hot_tag_container);
        flowLayout = findViewById(R.id.flow_layout);
        expandCollapseView = findViewById(R.id.view_expand_collapse);
        countView = findViewById(R.id.text_view_count);
        cardContainer = findViewById(R.id.layout_card_container);
        shadowView = findViewById(R.id.view_shadow);

        expandCollapseView.setOnClickListener(v -> {
            onExpandCollapseClick(v);
        });

        shadowView.setOnClickListener(v -> onShadowClick(v));
    }

    private static void collapseView(final View view) {
        // Height in px divided by density gives the height in dp, which is used as milliseconds,
        // so 300px at density 2.0 collapses in 150 ms.
        final int initHeight = view.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the last frame the card is hidden with GONE. Until then the height shrinks
                // linearly, e.g. 300px at 0.5 gives 150px.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                } else {
                    view.getLayoutParams().height = initHeight - (int) (initHeight * interpolatedTime);
                    view.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (initHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    private static void expandView(final View view) {
        // Measures with the parent's exact width and an unbounded height, which finds the card's
        // full wrapped height even while it is GONE.
        view.measure(View.MeasureSpec.makeMeasureSpec(((View) view.getParent()).getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int initHeight = view.getMeasuredHeight();
        // Starting at 1px and visible means the first frame grows from almost nothing rather than
        // showing the full card.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame returns to WRAP_CONTENT, so the card can follow later content
                // changes instead of staying at the measured height.
                view.getLayoutParams().height = interpolatedTime == 1 ? LayoutParams.WRAP_CONTENT : (int) (initHeight * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        animation.setDuration((int) (initHeight / view.getContext().getResources().getDisplayMetrics().density));
        view.startAnimation(animation);
    }

    /**
     * Posted so the scroll runs after the pending layout pass, because tags just added in setNews
     * have no left position until then.
     */
    private void scheduleScrollToTag(int position) {
        scrollView.post(() -> scrollToTagChild(position));
    }

    private void scrollToTagChild(int position) {
        scrollView.smoothScrollTo(tagContainer.getChildAt(position).getLeft(), 0);
    }

    private void onExpandCollapseClick(View v) {
        if (expanded) {
            collapse();
        } else {
            expand();
        }
    }

    private void onShadowClick(View v) {
        collapse();
    }

    private void onTagClick(View v) {
        Integer tag = (Integer) v.getTag();
        if (tag >= 0) {
            // Relies on both containers holding one child per news item in the same order, as
            // setNews builds them. setNews must therefore run before any tag exists to click.
            for (int i = 0; i < news.size(); i++)  {
                tagContainer.getChildAt(i).setSelected(i == tag);
                flowLayout.getChildAt(i).setSelected(i == tag);
            }
            scheduleScrollToTag(tag);
            if (expanded) {
                collapse();
            }
            if (selectedListener != null) {
                selectedListener.onTagSelected(news.get(tag));
            }
        }
    }

    public void collapse() {
        expanded = false;
        scrollView.setVisibility(View.VISIBLE);
        countView.setVisibility(View.GONE);
        shadowView.setVisibility(View.GONE);
        expandCollapseView.animate().rotation(0f).start();
        collapseView(cardContainer);
    }

    public void expand() {
        expanded = true;
        scrollView.setVisibility(View.GONE);
        countView.setVisibility(View.VISIBLE);
        shadowView.setVisibility(View.VISIBLE);
        expandCollapseView.animate().rotation(180f).start();
        expandView(cardContainer);
    }

    public void setNews(ArrayList<News> news, String selectedNewsId) {
        this.news = news;
        countView.setText(getContext().getString(R.string.news_hot_topic_all, news.size()));
        // Both sets are cleared first, so calling setNews again replaces the tags rather than
        // appending to them.
        tagContainer.removeAllViews();
        flowLayout.removeAllViews();
        int selectTagIdx = -1;
        for (int i = 0; i < this.news.size(); i++) {
            News item = this.news.get(i);
            View newsTag = LayoutInflater.from(getContext()).inflate(R.layout.item_hot_tag, tagContainer, false);
            TextView tagView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_hot_tag, flowLayout, false);
            ((TextView) newsTag).setText(item.getStringExtra("headline"));
            tagView.setText(item.getStringExtra("headline"));
            tagContainer.addView(newsTag);
            flowLayout.addView(tagView);
            ((TextView) newsTag).setTag(Integer.valueOf(i));
            tagView.setTag(Integer.valueOf(i));
            ((TextView) newsTag).setOnClickListener(tagClickListener);
            tagView.setOnClickListener(tagClickListener);
            // selectedNewsId must not be null. With no match, nothing is selected and no scroll is
            // scheduled. With several matches, all are marked but only the last one is scrolled
            // to.
            if (selectedNewsId.equals(item.getStringExtra("news_id"))){
                ((TextView) newsTag).setSelected(true);
                tagView.setSelected(true);
                selectTagIdx = i;
            }
        }
        if (selectTagIdx != -1) {
            scheduleScrollToTag(selectTagIdx);
        }
    }

    public void setCallback(OnHotTagSelectedListener listener) {
        selectedListener = listener;
    }

    public interface OnHotTagSelectedListener {
        void onTagSelected(News news);
    }
}
