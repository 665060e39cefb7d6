package app.config.indicator;

import ki.a_2;
import ki.c_2;

/**
 * The two arrays are independent; nothing here ties their lengths together or requires either to
 * be non-null.
 */
public class LineSettings {

    @a_2
    @c_2("P")
    public String[] parameters;

    @a_2
    @c_2("H")
    public int[] periods;
}
