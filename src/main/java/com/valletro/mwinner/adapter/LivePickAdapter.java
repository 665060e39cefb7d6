/*
 * Fills list rows that each show a group of "live pick" stocks in three or four tiles, from one
 * LivePick array per row. A bullish flag, set from outside with setBullishSignal, and the global
 * Util.CHANGE_COLOR setting together choose each tile's background and the up/down sign used for
 * its text colours. Each tile that has an item gets the item's stock code as its tag and the
 * shared click listener, so the listener can tell which stock was tapped. Empty slots, and the
 * fourth slot of shorter arrays, are hidden but keep their space.
 */
package com.valletro.mwinner.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valletro.android.dm.model.LivePick;
import com.valletro.dzh.R;
import com.valletro.mwinner.Res;
import com.valletro.mwinner.Util;

import java.util.List;

/**
 * Each item is one row, and its array positions 0 to 3 map to tiles 1 to 4. The array needs at
 * least three entries, because indices 0 to 2 are read without a length check.
 */
public class LivePickAdapter extends ArrayAdapter<LivePick[]> {
    /**
     * Set on every visible tile. The tile's tag holds the integer stock code, which is how clicks
     * are told apart.
     */
    private View.OnClickListener mOnClickListener;

    /**
     * Defaults to false until setBullishSignal is called, so rows drawn before that use the
     * bearish settings.
     */
    private boolean mIsBullish;

    /**
     * Constructor
     *
     * @param context
     * @param entry
     */
    public LivePickAdapter(Context context, List<LivePick[]> entry, View.OnClickListener onClickListener) {
        // text_view_live_pick_top_1 is the text view the base adapter fills; getView then
        // overwrites it with the first pick's name.
        super(context, R.layout.list_item_live_pick, R.id.text_view_live_pick_top_1, entry);
        this.mOnClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);

        LivePick[] livePick = getItem(position);

        // Both values are computed again for every row, so a change to the bullish flag or to
        // Util.CHANGE_COLOR appears in rows drawn afterwards.
        float upDownColorIndicator = 1;
        int livePickListItemBgResId = Res.IA_LIST_ITEM_GREEN_BG[Util.THEME];

        // The sign depends only on the bullish flag: +1 when bullish, -1 otherwise.
        // Util.CHANGE_COLOR only decides the background: when it is 1, bullish gives green and
        // bearish red; any other value swaps them.
        if (this.mIsBullish) {
            if (Util.CHANGE_COLOR == 1) {
                upDownColorIndicator = 1;
                livePickListItemBgResId = Res.IA_LIST_ITEM_GREEN_BG[Util.THEME];
            } else {
                upDownColorIndicator = 1;
                livePickListItemBgResId = Res.IA_LIST_ITEM_RED_BG[Util.THEME];
            }
        } else {
            if (Util.CHANGE_COLOR == 1) {
                upDownColorIndicator = -1;
                livePickListItemBgResId = Res.IA_LIST_ITEM_RED_BG[Util.THEME];
            } else {
                upDownColorIndicator = -1;
                livePickListItemBgResId = Res.IA_LIST_ITEM_GREEN_BG[Util.THEME];
            }
        }

        // A null slot is made INVISIBLE, not GONE, so the other tiles keep their positions in the
        // row.
        if (livePick[0] != null) {
            RelativeLayout layoutLivePick1 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_1);
            layoutLivePick1.setTag(livePick[0].getIntExtra("code", 0));
            layoutLivePick1.setVisibility(View.VISIBLE);
            layoutLivePick1.setOnClickListener(mOnClickListener);
            layoutLivePick1.setBackgroundResource(livePickListItemBgResId);

            TextView textViewLivePick1Top = (TextView) row.findViewById(R.id.text_view_live_pick_top_1);
            textViewLivePick1Top.setText(livePick[0].getStringExtra("name"));
            // The sign indicator, with the green, red and gray theme colours, is passed to
            // Util.setChangeColor, so name and code take the same colour on every tile of the row.
            Util.setChangeColor(row.getResources(), textViewLivePick1Top, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);

            TextView textViewLivePick1Bottom = (TextView) row.findViewById(R.id.text_view_live_pick_bottom_1);
            // The code is formatted with Util.format using width 5 and false, the same call used
            // for codes in the IPO rows.
            textViewLivePick1Bottom.setText(Util.format(livePick[0].getIntExtra("code", 0), 5, false));
            Util.setChangeColor(row.getResources(), textViewLivePick1Bottom, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);
        } else {
            RelativeLayout layoutLivePick1 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_1);
            layoutLivePick1.setVisibility(View.INVISIBLE);
        }


        if (livePick[1] != null) {
            RelativeLayout layoutLivePick2 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_2);
            layoutLivePick2.setTag(livePick[1].getIntExtra("code", 0));
            layoutLivePick2.setVisibility(View.VISIBLE);
            layoutLivePick2.setOnClickListener(mOnClickListener);
            layoutLivePick2.setBackgroundResource(livePickListItemBgResId);

            TextView textViewLivePick2Top = (TextView) row.findViewById(R.id.text_view_live_pick_top_2);
            textViewLivePick2Top.setText(livePick[1].getStringExtra("name"));
            Util.setChangeColor(row.getResources(), textViewLivePick2Top, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);

            TextView textViewLivePick2Bottom = (TextView) row.findViewById(R.id.text_view_live_pick_bottom_2);
            textViewLivePick2Bottom.setText(Util.format(livePick[1].getIntExtra("code", 0), 5, false));
            Util.setChangeColor(row.getResources(), textViewLivePick2Bottom, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);
        } else {
            RelativeLayout layoutLivePick2 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_2);
            layoutLivePick2.setVisibility(View.INVISIBLE);
        }

        if (livePick[2] != null) {
            RelativeLayout layoutLivePick3 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_3);
            layoutLivePick3.setTag(livePick[2].getIntExtra("code", 0));
            layoutLivePick3.setVisibility(View.VISIBLE);
            layoutLivePick3.setOnClickListener(mOnClickListener);
            layoutLivePick3.setBackgroundResource(livePickListItemBgResId);

            TextView textViewLivePick3Top = (TextView) row.findViewById(R.id.text_view_live_pick_top_3);
            textViewLivePick3Top.setText(livePick[2].getStringExtra("name"));
            Util.setChangeColor(row.getResources(), textViewLivePick3Top, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);

            TextView textViewLivePick3Bottom = (TextView) row.findViewById(R.id.text_view_live_pick_bottom_3);
            textViewLivePick3Bottom.setText(Util.format(livePick[2].getIntExtra("code", 0), 5, false));
            Util.setChangeColor(row.getResources(), textViewLivePick3Bottom, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);
        } else {
            RelativeLayout layoutLivePick3 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_3);
            layoutLivePick3.setVisibility(View.INVISIBLE);
        }

        // The fourth tile is filled only for four-element arrays; for any other length it is
        // hidden outright. This also hides a fourth tile left visible in a recycled row.
        if (livePick.length == 4) {
            if (livePick[3] != null) {
                RelativeLayout layoutLivePick4 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_4);
                layoutLivePick4.setTag(livePick[3].getIntExtra("code", 0));
                layoutLivePick4.setVisibility(View.VISIBLE);
                layoutLivePick4.setOnClickListener(mOnClickListener);
                layoutLivePick4.setBackgroundResource(livePickListItemBgResId);

                TextView textViewLivePick4Top = (TextView) row.findViewById(R.id.text_view_live_pick_top_4);
                textViewLivePick4Top.setText(livePick[3].getStringExtra("name"));
                Util.setChangeColor(row.getResources(), textViewLivePick4Top, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);

                TextView textViewLivePick4Bottom = (TextView) row.findViewById(R.id.text_view_live_pick_bottom_4);
                textViewLivePick4Bottom.setText(Util.format(livePick[3].getIntExtra("code", 0), 5, false));
                Util.setChangeColor(row.getResources(), textViewLivePick4Bottom, upDownColorIndicator, Res.COLOR_LIVE_PICK_GREEN[Util.THEME], Res.COLOR_LIVE_PICK_RED[Util.THEME], Res.COLOR_GRAY[Util.THEME]);
            } else {
                RelativeLayout layoutLivePick4 = (RelativeLayout) row.findViewById(R.id.relative_layout_live_pick_4);
                layoutLivePick4.setVisibility(View.INVISIBLE);
            }
        } else {
            row.findViewById(R.id.relative_layout_live_pick_4).setVisibility(View.INVISIBLE);
        }


        return row;
    }

    /**
     * Only stores the flag; nothing here triggers a redraw, so rows change only when they are next
     * drawn.
     */
    public void setBullishSignal(boolean isBullish) {
        this.mIsBullish = isBullish;
    }
}
