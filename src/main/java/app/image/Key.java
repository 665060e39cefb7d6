/*
 * Cache-key contract: each key writes its identity into a MessageDigest and defines equality;
 * CHARSET (UTF-8) turns text into digest bytes.
 */
package app.image;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public interface Key {
  Charset CHARSET = Charset.forName("UTF-8");

  void updateDiskCacheKey(MessageDigest messageDigest);

  @Override
  boolean equals(Object o);

  @Override
  int hashCode();
}
