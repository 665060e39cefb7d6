/*
 * A keyed set of Option values that acts as a cache Key. get returns the stored value, or the
 * option's default when no value is stored. updateDiskCacheKey passes each stored value to its
 * option's updater. Option equality uses only the key string, so setting an option whose key is
 * already present replaces the earlier value.
 */
package app.image;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;

public final class Options implements Key {
  private final SimpleArrayMap<Option<?>, Object> values = new SimpleArrayMap<>();

  @SuppressWarnings("unchecked")
  private static <T> void updateOption(
      Option<T> option, Object value, MessageDigest md) {
    option.updateDigest((T) value, md);
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    for (int i = 0; i < values.size(); i++) {
      Option<?> option = values.keyAt(i);
      Object value = values.valueAt(i);

      updateOption(option, value, messageDigest);
    }
  }

  @SuppressWarnings("unchecked")
  public <T> T get(Option<T> option) {
    // containsKey is checked rather than testing for a null result, so an explicitly stored null
    // wins over the default.
    return values.containsKey(option)
        ? (T) values.get(option)
        : option.getValue();
  }

  public void putAll(Options options) {
    values.putAll(options.values);
  }

  public Options remove(Option<?> option) {
    values.remove(option);
    return this;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Options) {
      Options other = (Options) o;

      return values.equals(other.values);
    }

    return false;
  }

  public <T> Options set(Option<T> option, T value) {
    values.put(option, value);
    return this;
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }

  @Override
  public String toString() {
    return "Options{" + "values=" + values + '}';
  }
}
