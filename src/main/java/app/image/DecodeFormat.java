/*
 * Preferred bitmap pixel formats; DEFAULT picks the 32-bit ARGB_8888 format.
 */
package app.image;

public enum DecodeFormat {
  PREFER_ARGB_8888,
  PREFER_RGB_565;

  public static final DecodeFormat DEFAULT = PREFER_ARGB_8888;
}
