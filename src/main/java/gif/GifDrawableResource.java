/*
 * Wraps a GifDrawable as a Glide resource whose size is the drawable's own reported size.
 */
package gif;

import com.bumptech.glide.load.resource.drawable.DrawableResource;

import com.bumptech.glide.load.engine.Initializable;
import com.bumptech.glide.load.resource.gif.GifDrawable;

public class GifDrawableResource extends DrawableResource<GifDrawable> implements Initializable {

    public GifDrawableResource(GifDrawable gifD) {
        super(gifD);
    }

    @Override
    public void recycle() {
        // Playback is stopped before the drawable's bitmaps are recycled.
        drawable.stop();
        drawable.recycle();
    }

    @Override
    public void initialize() {
        // Bitmap.prepareToDraw on the first frame lets it be readied for drawing before it is
        // first shown.
        drawable.getFirstFrame().prepareToDraw();
    }

    @Override
    public int getSize() {
        return drawable.getSize();
    }

    @Override
    public Class<GifDrawable> getResourceClass() {
        return GifDrawable.class;
    }
}
