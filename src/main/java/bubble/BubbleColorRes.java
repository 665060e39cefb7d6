/*
 * Collects the bubble view's text colour resource ids as constants, one for each level and theme
 * pair. Each field copies the matching R.color id.
 */
package bubble;

import com.valletro.dzh.R;

/**
 * Text colours of the bubble view, by level and theme.
 */
public final class BubbleColorRes {
    /**
     * Three levels by four themes give twelve fields, each holding a resource id rather than a
     * resolved colour value.
     */
    public static final int level1Classic = R.color.level1Classic;
    public static final int level1Dark = R.color.level1Dark;
    public static final int level1Female = R.color.level1Female;
    public static final int level1Male = R.color.level1Male;
    public static final int level2Classic = R.color.level2Classic;
    public static final int level2Dark = R.color.level2Dark;
    public static final int level2Female = R.color.level2Female;
    public static final int level2Male = R.color.level2Male;
    public static final int level3Classic = R.color.level3Classic;
    public static final int level3Dark = R.color.level3Dark;
    public static final int level3Female = R.color.level3Female;
    public static final int level3Male = R.color.level3Male;

    /**
     * The constructor is private, so the class is never instantiated.
     */
    private BubbleColorRes() {
    }
}
