package core;

import com.valletro.dzh.R;

/**
 * Colour resource ids of the programme list.
 */
public final class Colors {
    public static final int colorNormal = R.color.colorNormal;
    public static final int colorSelected = R.color.colorSelected;

    private Colors() {
    }
}
