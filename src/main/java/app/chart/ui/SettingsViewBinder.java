/*
 * Fills a settings view from a BaseSettings: tints the compound icons of three labels, shows the
 * username or the login prompt depending on isLoggedIn, and wires three option clicks to
 * settings.onSelected. Login state is read again at click time, but the visible views change only
 * when bind runs again.
 */
package app.chart.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import app.aadc.AadcSettings;
import app.aadc.ColorResources;
import app.aadc.ResourceIdsMain;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

public class SettingsViewBinder {
    public static void bind(BaseSettings settings, View view) {
        // 1. 先取色值
        int colorTw = ColorResources.iconColorDefault;
        // Alternate icon color only when AadcSettings.pendingLanguage equals 2; any other value
        // keeps the default.
        if (AadcSettings.pendingLanguage == 2) {
            colorTw = ColorResources.iconColorAlternate;
        }
        applyDrawableTint((TextView) view.findViewById(ResourceIdsMain.firstLabel), colorTw);
        applyDrawableTint((TextView) view.findViewById(ResourceIdsMain.secondLabel), colorTw);

        // 3. 未登录/已登录显示逻辑
        TextView usernameView = view.findViewById(ResourceIdsMain.usernameLabel);
        applyDrawableTint(usernameView, colorTw);
        if (settings.isLoggedIn()) {
            view.findViewById(ResourceIdsMain.loginPrompt).setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            usernameView.setText(settings.getUsername());
        } else {
            view.findViewById(ResourceIdsMain.loginPrompt).setVisibility(View.VISIBLE);
            usernameView.setVisibility(View.GONE);
            // Cleared so no earlier username stays in the view after logout.
            usernameView.setText("");
        }

        // 4. 监听选择
        view.findViewById(ResourceIdsMain.firstOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports 1 when logged in and 0 otherwise; the second option does the same with
                // 2, while the third always reports 3.
                settings.onSelected(settings.isLoggedIn() ? 1 : 0);
            }
        });
        view.findViewById(ResourceIdsMain.secondOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.onSelected(settings.isLoggedIn() ? 2 : 0);
            }
        });
        view.findViewById(ResourceIdsMain.thirdOption).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.onSelected(3);
            }
        });
    }

    // 工具：给 TextView 四边图标上色
    private static void applyDrawableTint(TextView tv, int colorRes) {
        // colorRes is resolved as a color resource id against the TextView's context; slots
        // without a drawable are skipped.
        Drawable[] drs = tv.getCompoundDrawables();
        for (Drawable d : drs) {
            if (d != null) {
                DrawableCompat.setTint(d, ContextCompat.getColor(tv.getContext(), colorRes));
            }
        }
    }
}
