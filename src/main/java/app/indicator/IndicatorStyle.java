/*
 * Describes how an indicator is drawn: text, position and offset, a drawable with an optional
 * horizontally flipped copy, and flags such as dashed, filled or visible. Setters return this so
 * calls can be chained, and the position and offset setters take dip values, converting them with
 * NumberFormatter.dipToPx and the stored context. The mirrored copy is rebuilt only inside
 * setDrawable and setMirror, so it follows the drawable only while mirror is on.
 */
package app.indicator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.numeric.NumberFormatter;
import app.chart.render.RenderStyle;

import java.io.Serializable;

public class IndicatorStyle implements Serializable {
   private RenderStyle alignment;
   private boolean bounded;
   private boolean dashed;
   private Drawable drawable;
   private boolean filled;
   private int gravity;
   private int layer;
   private FloatPoint offset;
   private boolean outlined;
   private FloatPoint position;
   private boolean ready;
   private Drawable mirroredDrawable;
   private float scale;
   private boolean shadowed;
   private String text;
   private boolean mirror;
   private Context context;
   private boolean visible;

   public IndicatorStyle() {
      this((Context)null);
   }

   /**
    * Defaults are empty text, zero position and offset, invisible, layer -1, scale 1, mirror on
    * and RenderStyle.DEFAULT alignment. The no-arg constructor leaves context null.
    */
   public IndicatorStyle(Context context) {
      this.text = "";
      this.position = new FloatPoint(0.0F, 0.0F);
      this.drawable = null;
      this.mirroredDrawable = null;
      this.offset = new FloatPoint(0.0F, 0.0F);
      this.visible = false;
      this.gravity = 0;
      this.alignment = RenderStyle.DEFAULT;
      this.scale = 1.0F;
      this.ready = false;
      this.layer = -1;
      this.bounded = false;
      this.filled = false;
      this.mirror = true;
      this.dashed = false;
      this.outlined = false;
      this.shadowed = false;
      this.context = context;
   }

   // returns a horizontally flipped copy of the bitmap
   private BitmapDrawable mirrorBitmap(BitmapDrawable source) {
      // A null source yields a null copy, so clearing the drawable while mirror is on also clears
      // the mirrored one. Otherwise context must be non-null, since the copy is built with its
      // resources.
      if (source == null) {
         return null;
      } else {
         Matrix matrix = new Matrix();
         // preScale(-1, 1) negates x only, so the new bitmap has the same size with its columns
         // reversed; filter false skips smoothing.
         matrix.preScale(-1.0F, 1.0F);
         Bitmap bm = source.getBitmap();
         bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, false);
         // Marks the copy with the same density as the source bitmap.
         bm.setDensity(source.getBitmap().getDensity());
         return new BitmapDrawable(this.context.getResources(), bm);
      }
   }

   public String getText() {
      return this.text;
   }

   public float getPositionX() {
      return this.position.getX();
   }

   public float getPositionY() {
      return this.position.getY();
   }

   public boolean isDashed() {
      return this.dashed;
   }

   public boolean isBounded() {
      return this.bounded;
   }

   public boolean isFilled() {
      return this.filled;
   }

   public boolean isShadowed() {
      return this.shadowed;
   }

   public boolean isOutlined() {
      return this.outlined;
   }

   public boolean isMirror() {
      return this.mirror;
   }

   public boolean isVisible() {
      return this.visible;
   }

   /**
    * Turning mirror off leaves the last mirrored copy in place; turning it on rebuilds it from the
    * current drawable.
    */
   public IndicatorStyle setMirror(boolean mirror) {
      this.mirror = mirror;
      if (mirror) {
         this.mirroredDrawable = this.mirrorBitmap((BitmapDrawable)this.drawable);
      }

      return this;
   }

   public boolean isReady() {
      return this.ready;
   }

   public IndicatorStyle setDashed(boolean dashed) {
      this.dashed = dashed;
      return this;
   }

   public IndicatorStyle setGravity(int gravity) {
      this.gravity = gravity;
      return this;
   }

   public IndicatorStyle setAlignment(RenderStyle alignment) {
      this.alignment = alignment;
      return this;
   }

   public IndicatorStyle setScale(float scale) {
      this.scale = scale;
      return this;
   }

   public IndicatorStyle setDrawable(Drawable drawable) {
      this.drawable = drawable;
      if (this.mirror) {
         // The cast means a drawable other than a BitmapDrawable throws ClassCastException while
         // mirror is on; with mirror off any Drawable is accepted and the previous copy is kept.
         this.mirroredDrawable = this.mirrorBitmap((BitmapDrawable)this.drawable);
      }

      return this;
   }

   public IndicatorStyle setOffsetY(float dip) {
      this.offset.setY(NumberFormatter.dipToPx(this.context, dip));
      return this;
   }

   public IndicatorStyle setShadowed(boolean shadowed) {
      this.shadowed = shadowed;
      return this;
   }

   public IndicatorStyle setOutlined(boolean outlined) {
      this.outlined = outlined;
      return this;
   }

   public Drawable getMirroredDrawable() {
      return this.mirroredDrawable;
   }

   public IndicatorStyle setLayer(int layer) {
      this.layer = layer;
      return this;
   }

   public IndicatorStyle setVisible(boolean visible) {
      this.visible = visible;
      return this;
   }

   public IndicatorStyle setText(String text) {
      this.text = text;
      return this;
   }

   public IndicatorStyle setPosition(float x, float y) {
      // Each coordinate goes through its own setter, so both are stored in pixels, not dip.
      this.setPositionX(x);
      this.setPositionY(y);
      return this;
   }

   public int getGravity() {
      return this.gravity;
   }

   public IndicatorStyle setPositionX(float dip) {
      this.position.setX(NumberFormatter.dipToPx(this.context, dip));
      return this;
   }

   public RenderStyle getAlignment() {
      return this.alignment;
   }

   public IndicatorStyle setPositionY(float dip) {
      this.position.setY(NumberFormatter.dipToPx(this.context, dip));
      return this;
   }

   public float getScale() {
      return this.scale;
   }

   public Drawable getDrawable() {
      return this.drawable;
   }

   public float getOffsetX() {
      return this.offset.getX();
   }

   public float getOffsetY() {
      return this.offset.getY();
   }

   public int getLayer() {
      return this.layer;
   }
}
