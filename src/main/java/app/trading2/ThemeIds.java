package app.trading2;

import com.valletro.dzh.R;

public final class ThemeIds {
  /**
   * Each name is the hex spelling of its value, for example 0x7F030029 = 2130903081. Keep the two
   * in step when editing.
   */
  public static final int THEME_7F030029 = 2130903081;
  public static final int THEME_7F03002B = 2130903083;
  public static final int THEME_7F03002C = 2130903084;

  public static final int amend_order_labels = R.array.amend_order_labels;
  public static final int orderDetailLabels = R.array.orderDetailLabels;
  public static final int stopLossOrderDetailLabels = R.array.stopLossOrderDetailLabels;
}
