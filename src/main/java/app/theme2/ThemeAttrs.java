package app.theme2;

// Styleable attribute ids and the index of the first one
public final class ThemeAttrs {
    /**
     * Position in attributeIds of the attribute that is read first.
     */
    public static final int defaultValue = 0;

    public static final int[] attributeIds = {
            16842948
    };
}
