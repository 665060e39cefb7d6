/*
 * Collects the bubble background drawable ids as constants, two groups for each of four themes,
 * each copying its R.drawable id.
 */
package bubble;

import com.valletro.dzh.R;

/**
 * Bubble backgrounds, by theme and group.
 */
public final class BubbleDrawableRes {
    public static final int classicGroup1 = R.drawable.classic_group1;
    public static final int classicGroup2 = R.drawable.classic_group2;
    public static final int darkGroup1 = R.drawable.dark_group1;
    public static final int darkGroup2 = R.drawable.dark_group2;
    public static final int femaleGroup1 = R.drawable.female_group1;
    public static final int femaleGroup2 = R.drawable.female_group2;
    public static final int maleGroup1 = R.drawable.male_group1;
    public static final int maleGroup2 = R.drawable.male_group2;

    /**
     * The constructor is private, so the class is never instantiated.
     */
    private BubbleDrawableRes() {
    }
}
