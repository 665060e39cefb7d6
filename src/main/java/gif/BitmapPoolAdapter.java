/*
 * Supplies Glide's GIF decoder with bitmaps and scratch arrays from shared pools, and hands them
 * back to those pools on release. Bitmaps always go through the bitmap pool. Byte and int arrays
 * use the array pool when one was given; otherwise fresh arrays are allocated.
 */
package gif;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder;

import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

public final class BitmapPoolAdapter implements GifDecoder.BitmapProvider {
    private final BitmapPool bitmapPool;
    private final ArrayPool arrayPool;

    public BitmapPoolAdapter(BitmapPool bp, ArrayPool ap) {
        this.bitmapPool = bp;
        this.arrayPool = ap;
    }

    @Override
    public void release(Bitmap bmp) {
        bitmapPool.put(bmp);
    }

    @Override
    public byte[] obtainByteArray(int size) {
        return arrayPool == null ? new byte[size] : arrayPool.get(size, byte[].class);
    }

    @Override
    public Bitmap obtain(int width, int height, Bitmap.Config config) {
        return bitmapPool.get(width, height, config);
    }

    @Override
    public int[] obtainIntArray(int size) {
        return arrayPool == null ? new int[size] : arrayPool.get(size, int[].class);
    }

    @Override
    public void release(byte[] bytes) {
        // With no array pool the array is simply dropped, which matches the fresh allocation done
        // in obtainByteArray.
        if (arrayPool == null) return;
        arrayPool.put(bytes);
    }

    @Override
    public void release(int[] array) {
        if (arrayPool == null) return;
        arrayPool.put(array);
    }
}
