/*
 * Draws the source through a clamping BitmapShader into a new ARGB bitmap of the same size. Only a
 * rounded rectangle inset by the margin is filled. The source is then recycled, as Picasso expects
 * when a transformation returns a different bitmap.
 */
package transform;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the image's corners: {@code radius} pixels of rounding,
 * drawn {@code margin} pixels in from each edge (the margin stays transparent).
 */
public class CornerTransform implements Transformation {
    private final int radius;
    private final int margin;

    public CornerTransform(int radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // With a 100x80 source and a margin of 4, the rectangle spans 4 to 96 across and 4 to 76
        // down; everything outside it stays transparent.
        canvas.drawRoundRect(new RectF(margin, margin, source.getWidth() - margin, source.getHeight() - margin),
                radius, radius, paint);
        if (source != output) {
            source.recycle();
        }
        return output;
    }

    @Override
    public String key() {
        // Picasso caches results by this key, so the key must differ whenever radius or margin
        // differs.
        return "corner(radius=" + radius + ", margin=" + margin + ")";
    }
}
