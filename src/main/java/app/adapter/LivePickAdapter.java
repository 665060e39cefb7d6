/*
 * Shows LivePick entries as rows of up to four clickable tiles, each row backed by one LivePick
 * array whose slots 0 to 3 map to tiles 1 to 4. The ArrayAdapter base inflates or recycles
 * list_item_live_pick, and getView fills each tile with the pick's name and formatted code, tags
 * it with the code for the shared click listener and hides tiles whose slot is null. The
 * highlighted flag, stored by setHighlighted and shared by every row, together with the global
 * AppUtils.colorSign, decides the tile background and the sign passed to
 * AppUtils.setColorByChange.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.LivePick;
import com.valletro.dzh.R;
import com.valletro.mwinner.AppUtils;

import app.theme.ThemeResourceSets;

import java.util.List;

public class LivePickAdapter extends ArrayAdapter<LivePick[]> {

    /**
     * One flag for all rows, read on every getView call.
     */
    private boolean highlighted;
    /**
     * A single listener for every tile; it can tell tiles apart only by the Integer code stored in
     * each tile's tag.
     */
    private View.OnClickListener clickListener;

    public LivePickAdapter(Context context , List<LivePick[]> livePickList, View.OnClickListener clickListener) {
        // The base getView writes the array's toString into tile 1's name view, which is
        // overwritten when slot 0 holds a pick.
        super(context , R.layout.list_item_live_pick , R.id.text_view_live_pick_top_1  , livePickList);
        this.clickListener = clickListener;
    }

    /**
     * Only stores the flag; rows reflect it when they are next bound through getView.
     */
    public void setHighlighted(boolean highlight) {
        highlighted = highlight;
    }

    @Override
    public View getView(int position , View convertView , ViewGroup parent) {

        View view = super.getView(position , convertView , parent); 

        LivePick[] livePicks = getItem(position);

        // background and text colors depend on the highlight state and the color sign setting
        float factor = 1f;
        // Overwritten by every branch below, so this initial value is never used.
        int bgResId = ThemeResourceSets.listItemGreenBgIcons[AppUtils.marketType];
        if (highlighted) {
            // colorSign 1 pairs the highlighted state with the green background and the plain
            // state with red; any other colorSign swaps them, e.g. highlighted with colorSign 2
            // gives the red background with factor 1.
            if (AppUtils.colorSign == 1) {
                bgResId = ThemeResourceSets.listItemGreenBgIcons[AppUtils.marketType];
            } else {
                bgResId = ThemeResourceSets.listItemRedBgIcons[AppUtils.marketType];
            }
        } else {
            factor = -1f;
            if (AppUtils.colorSign == 1) {
                bgResId = ThemeResourceSets.listItemRedBgIcons[AppUtils.marketType];
            } else {
                bgResId = ThemeResourceSets.listItemGreenBgIcons[AppUtils.marketType];
            }
        }


        // Slot 0 fills tile 1; a null slot uses INVISIBLE rather than GONE so the remaining tiles
        // keep their positions.
        if (livePicks[0] != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_1);
            // The tag is an autoboxed Integer code, 0 when the pick has none, which the click
            // listener reads back from the clicked view.
            relativeLayout.setTag(livePicks[0].getIntExtra("code" , 0));
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(clickListener);

            // add background color
            relativeLayout.setBackgroundResource(bgResId);

            TextView textViewName = (TextView) view.findViewById(R.id.text_view_live_pick_top_1);
            textViewName.setText(livePicks[0].getStringExtra("name"));

            AppUtils.setColorByChange(view.getResources(), textViewName, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);

            TextView textViewCode = (TextView) view.findViewById(R.id.text_view_live_pick_bottom_1);
            // The code is formatted with formatFixed(code, 5, false), the same call
            // ShortSellAdapter uses for stock codes.
            textViewCode.setText(AppUtils.formatFixed(livePicks[0].getIntExtra("code", 0), 5, false));
            AppUtils.setColorByChange(view.getResources(), textViewCode, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_1);
            // Only visibility changes here; the old tag, listener and texts stay on the tile, but
            // an invisible view receives no clicks.
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        // Tile 2 repeats the tile 1 steps for slot 1.
        if (livePicks[1] != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_2);
            relativeLayout.setTag(livePicks[1].getIntExtra("code" , 0));
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(clickListener);

            // add background color
            relativeLayout.setBackgroundResource(bgResId);

            TextView textViewName = (TextView) view.findViewById(R.id.text_view_live_pick_top_2);
            textViewName.setText(livePicks[1].getStringExtra("name"));
            AppUtils.setColorByChange(view.getResources(), textViewName, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);

            TextView textViewCode = (TextView) view.findViewById(R.id.text_view_live_pick_bottom_2);
            textViewCode.setText(AppUtils.formatFixed(livePicks[1].getIntExtra("code", 0), 5, false));
            AppUtils.setColorByChange(view.getResources(), textViewCode, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_2);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        // Tile 3 repeats the same steps for slot 2.
        if (livePicks[2] != null) {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_3);
            relativeLayout.setTag(livePicks[2].getIntExtra("code" , 0));
            relativeLayout.setVisibility(View.VISIBLE);
            relativeLayout.setOnClickListener(clickListener);

            // add background color
            relativeLayout.setBackgroundResource(bgResId);

            TextView textViewName = (TextView) view.findViewById(R.id.text_view_live_pick_top_3);
            textViewName.setText(livePicks[2].getStringExtra("name"));
            AppUtils.setColorByChange(view.getResources(), textViewName, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);

            TextView textViewCode = (TextView) view.findViewById(R.id.text_view_live_pick_bottom_3);
            textViewCode.setText(AppUtils.formatFixed(livePicks[2].getIntExtra("code", 0), 5, false));
            AppUtils.setColorByChange(view.getResources(), textViewCode, factor,
                    ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                    ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                    ThemeResourceSets.grayPalette[AppUtils.marketType]);
        } else {
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_3);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        // Three-element arrays do not bind tile 4, so it is hidden like a null slot to clear
        // whatever a recycled row left.
        if (livePicks.length == 4) {
            // Slot 3 is read only when the array has exactly four elements.
            if (livePicks[3] != null) {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_4);
                relativeLayout.setTag(livePicks[3].getIntExtra("code" , 0));
                relativeLayout.setVisibility(View.VISIBLE);
                relativeLayout.setOnClickListener(clickListener);

                // add background color
                relativeLayout.setBackgroundResource(bgResId);

                TextView textViewName = (TextView) view.findViewById(R.id.text_view_live_pick_top_4);
                textViewName.setText(livePicks[3].getStringExtra("name"));
                AppUtils.setColorByChange(view.getResources(), textViewName, factor,
                        ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                        ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                        ThemeResourceSets.grayPalette[AppUtils.marketType]);

                TextView textViewCode = (TextView) view.findViewById(R.id.text_view_live_pick_bottom_4);
                textViewCode.setText(AppUtils.formatFixed(livePicks[3].getIntExtra("code", 0), 5, false));
                AppUtils.setColorByChange(view.getResources(), textViewCode, factor,
                        ThemeResourceSets.livePickGreenPalette[AppUtils.marketType],
                        ThemeResourceSets.livePickRedPalette[AppUtils.marketType],
                        ThemeResourceSets.grayPalette[AppUtils.marketType]);
            } else {
                RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_4);
                relativeLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            // Reached for every length other than 4, so a longer array also shows no fourth tile.
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.relative_layout_live_pick_4);
            relativeLayout.setVisibility(View.INVISIBLE);
        }

        return view;
    }
}
