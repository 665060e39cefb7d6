/*
 * Button whose text is painted with a vertical gradient between two state-dependent colors read
 * from styled attributes, plus a 5-pixel strip down its left edge in the same paint. draw builds
 * the shader from the current drawable state, and onDraw applies it before the normal button
 * drawing.
 */
package com.valletro.mwinner.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.Button;

import com.valletro.dzh.ButtonAttrs;

public class GradientButton extends Button {

  private Shader gradientShader;
  private ColorStateList startColors;
  private ColorStateList endColors;
  private final String className = getClass().getCanonicalName();

  public GradientButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    readAttributes(context, attrs);
  }

  public GradientButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    readAttributes(context, attrs);
  }

  private void readAttributes(Context context, AttributeSet attrs) {
    // Index 2 gives the start colors and index 0 the end colors; both must be present for a
    // gradient.
    TypedArray array = context.obtainStyledAttributes(attrs, ButtonAttrs.GRADIENT_BUTTON);
    startColors = array.getColorStateList(2);
    endColors = array.getColorStateList(0);
    array.recycle();
  }

  @Override
  public void draw(Canvas canvas) {
    if (startColors != null && endColors != null) {
      // Rebuilt on every draw so pressed or focused states pick their colors; it spans from top to
      // bottom and clamps beyond.
      gradientShader =
          new LinearGradient(0, 0, 0, getHeight(), startColors.getColorForState(getDrawableState(),
              startColors.getDefaultColor()), endColors.getColorForState(getDrawableState(),
              endColors.getDefaultColor()), Shader.TileMode.CLAMP);
    }
    super.draw(canvas);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Clears any shadow before drawing.
    getPaint().clearShadowLayer();
    if (gradientShader != null) {
      getPaint().setShader(gradientShader);
    }
    super.onDraw(canvas);
    // Uses the text paint, so the strip carries the gradient when one is set.
    canvas.drawRect(0, 0, 5, getHeight(), getPaint());
  }

}
