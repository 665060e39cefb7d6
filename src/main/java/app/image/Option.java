/*
 * A named, typed setting with a default value and an Updater that writes the setting into a
 * cache-key digest. Identity rests on the key string alone: equals and hashCode ignore the value
 * and the updater. withKey and withValue attach a shared updater that writes nothing, so those
 * options leave the digest unchanged; of takes an updater from the caller.
 */
package app.image;

import java.security.MessageDigest;

import com.bumptech.glide.util.Preconditions;

public final class Option<T> {
  /**
   * The cast in getEmptyUpdater works for any T because this updater never reads its arguments.
   */
  private static final Updater<Object> EMPTY_UPDATER =
      new Updater<Object>() {
        @Override
        public void update(
            byte[] keyBytes, Object value, MessageDigest messageDigest) {
          // Do nothing.
        }
      };

  private final String key;
  private final T value;
  private final Updater<T> updater;

  /**
   * Holds the UTF-8 bytes of key, filled on first use; volatile, so an array stored by one thread
   * is seen by others.
   */
  private volatile byte[] keyBytes;

  private Option(String key, T value, Updater<T> updater) {
    // Glide's Preconditions reject a null or empty key and a null updater here.
    this.key = Preconditions.checkNotEmpty(key);
    this.value = value;
    this.updater = Preconditions.checkNotNull(updater);
  }

  public static <T> Option<T> of(String key, T value, Option.Updater<T> updater) {
    return new Option<>(key, value, updater);
  }

  public interface Updater<T> {

    void update(
        byte[] keyBytes, T value, MessageDigest messageDigest);
  }

  @SuppressWarnings("unchecked")
  private static <T> Updater<T> getEmptyUpdater() {
    return (Updater<T>) EMPTY_UPDATER;
  }

  private byte[] getKeyBytes() {
    if (keyBytes == null) {
      keyBytes = key.getBytes(Key.CHARSET);
    }
    return keyBytes;
  }

  public static <T> Option<T> withKey(String key) {
    return new Option<>(key, /*value=*/ null, Option.<T>getEmptyUpdater());
  }


  public static <T> Option<T> withValue(String key, T value) {
    return new Option<>(key, value, Option.<T>getEmptyUpdater());
  }

  public T getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Option) {
      Option<?> other = (Option<?>) o;

      return key.equals(other.key);
    }
    return false;
  }

  public void updateDigest(T value, MessageDigest messageDigest) {
    updater.update(getKeyBytes(), value, messageDigest);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }

  @Override
  public String toString() {
    return "Option{" + "key='" + key + '\'' + '}';
  }
}
