/*
 * Holds one integer resource identifier as a compile-time constant, which the compiler inlines at
 * each use.
 */
package resources;

public final class ResourceIds {
  
  public static final int resourceId =
      2131431385
  ;
}
