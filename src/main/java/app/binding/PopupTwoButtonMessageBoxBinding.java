/*
 * Wraps an inflated two-button popup layout, giving typed fields for its root frame, its cancel
 * and confirm buttons, and its message and title text. inflate builds the view tree and hands it
 * to bind, and bind can also be called directly on a tree that already exists. bind looks up the
 * four required children in a fixed order, throws at the first one missing, and constructs the
 * binding only after all four are found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valletro.dzh.R;

/**
 * View binding for a styled popup message box with a title, a message and two buttons.
 */
public final class PopupTwoButtonMessageBoxBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootLayout;

    @NonNull
    public final Button cancelButton;

    @NonNull
    public final Button confirmButton;

    @NonNull
    @SuppressWarnings("unused")
    public final TextView messageText;

    @NonNull
    @SuppressWarnings("unused")
    public final TextView titleText;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private PopupTwoButtonMessageBoxBinding(
            @NonNull FrameLayout root,
            @NonNull Button cancelButton,
            @NonNull Button confirmButton,
            @NonNull TextView messageText,
            @NonNull TextView titleText
    ) {
        this.rootLayout = root;
        this.cancelButton = cancelButton;
        this.confirmButton = confirmButton;
        this.messageText = messageText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    /**
     * The layout is always inflated with attachToRoot false and then added by hand. parent must
     * therefore be non-null whenever attachToRoot is true; when it is false, the parent only
     * supplies layout parameters and may be null.
     */
    @NonNull
    public static PopupTwoButtonMessageBoxBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToRoot
    ) {
        View root = inflater.inflate(R.layout.popup_styled_message_box_with_two_button, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PopupTwoButtonMessageBoxBinding bind(@NonNull View rootView) {
        int id;
        // The labeled block lets each failed lookup jump to the shared error path with id still
        // holding the ID that was not found. Reaching the end of the block means all four views
        // were present.
        missingId:
        {
            id = R.id.button_popup_cancel;
            Button cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.button_popup_confirm;
            Button confirmButton = ViewBindings.findChildViewById(rootView, id);
            if (confirmButton == null) {
                break missingId;
            }

            id = R.id.text_view_message;
            TextView messageText = ViewBindings.findChildViewById(rootView, id);
            if (messageText == null) {
                break missingId;
            }

            id = R.id.text_view_title;
            TextView titleText = ViewBindings.findChildViewById(rootView, id);
            if (titleText == null) {
                break missingId;
            }

            // The cast throws ClassCastException if rootView is not a FrameLayout.
            FrameLayout root = (FrameLayout) rootView;
            return new PopupTwoButtonMessageBoxBinding(root, cancelButton, confirmButton, messageText, titleText);
        }
        String missingResourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingResourceName));
    }
}
