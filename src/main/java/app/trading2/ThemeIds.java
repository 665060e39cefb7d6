package app.trading2;

public final class ThemeIds {
  /**
   * Each name is the hex spelling of its value, for example 0x7F030029 = 2130903081. Keep the two
   * in step when editing.
   */
  public static final int THEME_7F030029 = 2130903081;
  public static final int THEME_7F03002B = 2130903083;
  public static final int THEME_7F03002C = 2130903084;

  // The same three label arrays under the names the order screens use.
  public static final int amend_order_labels = THEME_7F030029;
  public static final int orderDetailLabels = THEME_7F03002B;
  public static final int stopLossOrderDetailLabels = THEME_7F03002C;
}
