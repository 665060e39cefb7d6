package popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Makes the app's popup windows: wrapping their content, dismissed by a touch outside, with a clear
 * background so the content (often a bubble with an arrow) draws its own frame.
 */
public final class PopupHelper {

    private PopupHelper() {
    }

    public static PopupWindow create(Context context, View content) {
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(true);
        return window;
    }

    public static PopupWindow createPopup(Context context, View content) {
        return create(context, content);
    }

    public static PopupWindow createPopupWindow(Context context, View content) {
        return create(context, content);
    }
}
