package core;

import com.valletro.dzh.R;

/**
 * Drawable resource ids of the programme list.
 */
public final class Drawables {
    public static final int dayButtonSelected = R.drawable.day_button_selected;

    private Drawables() {
    }
}
