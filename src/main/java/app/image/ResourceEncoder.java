/*
 * An Encoder for Resource values that also reports which EncodeStrategy applies under the given
 * options.
 */
package app.image;

import com.bumptech.glide.load.EncodeStrategy;
import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
  EncodeStrategy getEncodeStrategy(Options options);
}
