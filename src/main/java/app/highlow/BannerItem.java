/*
 * Places one shared WebView banner into a row of a FlexibleAdapter list. On each bind the WebView
 * is detached from its current parent and added to the row's banner container. As a result, the
 * single view moves to whichever holder the adapter binds last.
 */
package app.highlow;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.valletro.dzh.R;

import java.util.List;
import java.util.UUID;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public class BannerItem extends eu.davidea.flexibleadapter.items.AbstractFlexibleItem<BannerItem.BannerViewHolder> {

    private String uuid = UUID.randomUUID().toString();

    public static class BannerViewHolder extends FlexibleViewHolder {

        private final RelativeLayout bannerContainer;

        public BannerViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            bannerContainer = view.findViewById(R.id.layout_banner_container);
        }

        RelativeLayout getBannerContainer() {
            return bannerContainer;
        }
    }

    private WebView webView;
    private PortfolioHeaderItem marketSession;

    public BannerItem(PortfolioHeaderItem marketSession, WebView webView) {
        this.marketSession = marketSession;
        this.webView = webView;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BannerItem)) return false;
        return (hashCode() == o.hashCode());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.list_item_watchlist_banner;
    }

    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, BannerViewHolder holder, int position, List<Object> payloads) {
        // A View can have only one parent, and addView throws IllegalStateException for a child
        // that is still attached elsewhere, so the WebView is first removed from its old parent.
        if (webView.getParent() != null) {
            ((ViewGroup)webView.getParent()).removeView(webView);
        }
        RelativeLayout container = holder.getBannerContainer();
        // Removes any WebView left in a recycled container. The loop walks backwards so that each
        // removal does not shift indexes still to be visited.
        for (int i = container.getChildCount() - 1; i >= 0; i--) {
            if (container.getChildAt(i) instanceof WebView) {
                container.removeViewAt(i);
            }
        }
        container.addView(webView);
    }

    @Override
    public BannerViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new BannerViewHolder(view, adapter);
    }

    /**
     * The new WebView appears only on the next bind.
     */
    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
