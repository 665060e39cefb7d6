/*
 * Holds one dimension resource identifier as a compile-time constant.
 */
package resources2;

public final class DimenIds {
  public static final int dimenResId = 2131165654;
}
