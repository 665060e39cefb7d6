package app.image;

import engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
  /**
   * The strategy can vary with the options of each encode.
   */
  EncodeStrategy getEncodeStrategy(Options options);
}
