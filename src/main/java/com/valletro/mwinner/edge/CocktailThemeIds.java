package com.valletro.mwinner.edge;

/**
 * Five arrays of three ids each. Keep the lengths and positions matched across them.
 */
public class CocktailThemeIds {
    protected static final int[] themeStyleIds = {2132020084, 2132020085, 2132020086};
    protected static final int[] themeIconIds = {2132020081, 2132020082, 2132020083};
    protected static final int[] themeBackgroundIds = {2132017689, 2132017690, 2132017691};
    protected static final int[] themeTextIds = {2132017686, 2132017687, 2132017688};
    protected static final int[] themeColorIds = {2132017692, 2132017694, 2132017695};

    // The providers read the same five sets by what they show. Ids run in the order of the
    // resource names, which gives this pairing.
    protected static final int[] hsceiText = themeTextIds;
    protected static final int[] hsiText = themeBackgroundIds;
    protected static final int[] indexLastUpdateText = themeColorIds;
    protected static final int[] latestSearchText = themeIconIds;
    protected static final int[] stockLastUpdateText = themeStyleIds;
}
