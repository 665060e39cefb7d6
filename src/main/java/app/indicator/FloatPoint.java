/*
 * A mutable, serializable pair of float coordinates; IndicatorStyle keeps its position and offset
 * in instances of it and changes them in place through the setters.
 */
package app.indicator;

import java.io.Serializable;

public final class FloatPoint implements Serializable {
   private float x;
   private float y;

   public FloatPoint() {
   }

   public FloatPoint(float x, float y) {
      this.x = x;
      this.y = y;
   }

   public float getX() {
      return this.x;
   }

   public float getY() {
      return this.y;
   }

   public void setX(float x) {
      this.x = x;
   }

   public void setY(float y) {
      this.y = y;
   }
}
