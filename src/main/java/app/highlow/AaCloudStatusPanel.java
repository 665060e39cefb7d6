/*
 * Shows a collapsible header row in a FlexibleAdapter list that reports the account's login state
 * and offers restore, backup and info actions. The item holds the login state and the expanded2
 * flag, and bindViewHolder copies both into the StatusViewHolder's views each time the row is
 * bound. Clicks on the header and footer containers change expanded2 and the matching views
 * together. Restore, backup and info clicks are passed to the optional StatusListener. Because the
 * state lives on the item rather than the holder, a recycled holder shows the correct state after
 * it is rebound.
 */
package app.highlow;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valletro.dzh.R;

import java.util.List;
import java.util.UUID;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import eu.davidea.flexibleadapter.items.IFlexible;

import eu.davidea.viewholders.FlexibleViewHolder;

public class AaCloudStatusPanel extends eu.davidea.flexibleadapter.items.AbstractHeaderItem<AaCloudStatusPanel.StatusViewHolder> {

    /**
     * The login state and name reach the screen only on the next bindViewHolder, because
     * setLoginState touches no view.
     */
    private boolean loggedIn = false;
    private String loginName = "";
    /**
     * True means the arrow is visible and the status container is gone, and false means the
     * reverse. It starts as true.
     */
    private boolean expanded2 = true;
    /**
     * May be null, so every forwarding method checks it before calling.
     */
    private final StatusListener listener;
    /**
     * Random for each instance, so equals and hashCode behave like identity: two panels built
     * separately match only if their uuid hash codes collide.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * onFooterExpand fires after a footer click sets expanded2 to true, and onHeaderCollapse fires
     * after a header click sets it to false.
     */
    public interface StatusListener {
        void onRestoreClick();
        void onBackupClick();
        void onInfoClick();
        void onHeaderCollapse();
        void onFooterExpand();
    }

    public AaCloudStatusPanel(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public StatusViewHolder createViewHolder(View view, final FlexibleAdapter<IFlexible> adapter) {
        return new StatusViewHolder(view, adapter);
    }

    public boolean isExpanded2() {
        return expanded2;
    }

    public void setLoginState(boolean loggedIn, String loginName) {
        this.loggedIn = loggedIn;
        this.loginName = loginName;
    }

    @Override
    public boolean equals(Object o) {
        // Any eu.davidea.flexibleadapter.items.AbstractHeaderItem whose hash code matches this panel's uuid hash counts as equal, not just
        // another AaCloudStatusPanel.
        if (!(o instanceof eu.davidea.flexibleadapter.items.AbstractHeaderItem)) return false;
        return (hashCode() == o.hashCode());
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_aacloud_status_panel;
    }

    @Override
    public void bindViewHolder(final FlexibleAdapter<IFlexible> adapter, final StatusViewHolder holder, int position, List<Object> payloads) {
        // When logged out, the name view is cleared and set to GONE, so a recycled holder cannot
        // keep showing an earlier name.
        if (loggedIn) {
            holder.getLoginStateView().setText(R.string.price_alert_account_logged_in);
            holder.getLoginNameView().setText(loginName);
            holder.getLoginNameView().setVisibility(View.VISIBLE);
        } else {
            holder.getLoginStateView().setText(R.string.price_alert_account_not_log_in);
            holder.getLoginNameView().setText("");
            holder.getLoginNameView().setVisibility(View.GONE);
        }
        // Visibility is derived from expanded2 on every bind, so it matches whatever the last
        // expand or collapse click left.
        holder.getArrowDownView().setVisibility(expanded2 ? View.VISIBLE : View.INVISIBLE);
        holder.getStatusContainer().setVisibility(expanded2 ? View.GONE : View.VISIBLE);
        // Listeners are attached again on each bind, with lambdas that capture this holder, so a
        // recycled holder always drives the item it was last bound to.
        holder.getFooterContainer().setOnClickListener(v -> expandPanel(holder, v));
        holder.getHeaderContainer().setOnClickListener(v -> collapsePanel(holder, v));
        holder.getRestoreLayout().setOnClickListener(v -> onRestoreClick(v));
        holder.getBackupLayout().setOnClickListener(v -> onBackupClick(v));
        holder.getInfoButton().setOnClickListener(v -> onInfoClick(v));
    }

    /**
     * Updates the views directly instead of asking the adapter to rebind, then records the flag so
     * later binds reproduce the same state.
     */
    private void expandPanel(StatusViewHolder holder, View v) {
        holder.getArrowDownView().setVisibility(View.VISIBLE);
        holder.getStatusContainer().setVisibility(View.GONE);
        expanded2 = true;
        if (listener != null) listener.onFooterExpand();
    }

    /**
     * The reverse of expandPanel: the arrow becomes INVISIBLE, which keeps its space, and the
     * status container becomes visible.
     */
    private void collapsePanel(StatusViewHolder holder, View v) {
        holder.getArrowDownView().setVisibility(View.INVISIBLE);
        holder.getStatusContainer().setVisibility(View.VISIBLE);
        expanded2 = false;
        if (listener != null) listener.onHeaderCollapse();
    }

    private void onRestoreClick(View v) {
        if (listener != null) listener.onRestoreClick();
    }

    private void onBackupClick(View v) {
        if (listener != null) listener.onBackupClick();
    }

    private void onInfoClick(View v) {
        if (listener != null) listener.onInfoClick();
    }

    /**
     * Looks up every child view once, at construction. Each id must exist in
     * view_aacloud_status_panel; otherwise findViewById returns null and binding fails with a
     * NullPointerException.
     */
    public static class StatusViewHolder extends FlexibleViewHolder {
        private final TextView loginStateView;
        private final TextView loginNameView;
        private final ImageButton infoButton;
        private final View restoreLayout;
        private final View backupLayout;
        private final View statusContainer;
        private final View headerContainer;
        private final View footerContainer;
        private final View arrowDownView;

        public StatusViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            restoreLayout = view.findViewById(R.id.layout_restore);
            backupLayout = view.findViewById(R.id.layout_backup);
            infoButton = view.findViewById(R.id.button_info);
            loginStateView = view.findViewById(R.id.text_view_login_state);
            loginNameView = view.findViewById(R.id.text_view_login_name);
            statusContainer = view.findViewById(R.id.layout_aacloud_status_container);
            headerContainer = view.findViewById(R.id.layout_aacloud_status_header_container);
            footerContainer = view.findViewById(R.id.layout_aacloud_status_footer_container);
            arrowDownView = view.findViewById(R.id.image_view_arrow_down);
        }

        TextView getLoginStateView() {
            return loginStateView;
        }

        TextView getLoginNameView() {
            return loginNameView;
        }

        View getStatusContainer() {
            return statusContainer;
        }

        View getHeaderContainer() {
            return headerContainer;
        }

        View getFooterContainer() {
            return footerContainer;
        }

        View getArrowDownView() {
            return arrowDownView;
        }

        ImageButton getInfoButton() {
            return infoButton;
        }

        View getRestoreLayout() {
            return restoreLayout;
        }

        View getBackupLayout() {
            return backupLayout;
        }
    }
}
