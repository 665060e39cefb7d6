/*
 * Holds a theme resource id as an int constant; as a static final literal, it is inlined into
 * callers when they are compiled.
 */
package app.startup;

public final class ThemeResources {

  public static final int themeResId = 2132017418;
}
