package app.image.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A size-bounded cache backed by a {@link java.util.LinkedHashMap} with access ordering, which
 * evicts the least recently used entries first.
 *
 * @param <T> The type of the key object.
 * @param <Y> The type of the values that will be stored in the cache.
 */
@SuppressWarnings("WeakerAccess")
public class LruCache<T, Y> {
  /**
   * The third argument selects access order, so get() moves an entry to the end and the iterator's
   * first entry is the least recently used.
   */
  private final LinkedHashMap<T, Y> map = new LinkedHashMap<>(100, 0.75f, true);
  private final int maxSize;
  private int sizeLimit;
  /**
   * Running total of safeSizeOf over stored values; put, remove and trimToSize keep it in step.
   */
  private int size = 0;

  /**
   * Constructor for LruCache.
   *
   * @param size The maximum sum of the sizes of the objects in the cache.
   */
  public LruCache(int size) {
    this.maxSize = size;
    this.sizeLimit = size;
  }

  /**
   * Sets a size multiplier that will be applied to the size provided in the constructor to put the
   * new size of the cache. If the new size is less than the current size, entries will be evicted
   * until the current size is less than or equal to the new size.
   */
  public void setSizeMultiplier(float multiplier) {
    if (multiplier < 0) {
      throw new IllegalArgumentException("Multiplier must be >= 0");
    }
    // e.g. maxSize 100 and multiplier 0.5 give a limit of 50. Zero empties the cache.
    sizeLimit = Math.round(maxSize * multiplier);
    trimToSizeLimit();
  }

  /** Returns the sum of the sizes of the items in the cache. */
  public int size() {
    return size;
  }

  /**
   * Returns the size of an item in the cache.
   *
   * @param item The item for which to return a size.
   */
  protected int safeSizeOf(Y item) {
    return 1;
  }

  /**
   * A callback called whenever an item is evicted from the cache. Subclasses can override.
   *
   * @param key Key of item evicted.
   * @param item Value of item evicted.
   */
  protected void entryEvicted(T key, Y item) {
    // optional override
  }

  /** Clears the cache. */
  public void evictAll() {
    trimToSize(0);
  }

  public Y remove(T key) {
    Y previous = map.remove(key);
    if (previous != null) {
      size -= safeSizeOf(previous);
    }
    return previous;
  }

  public Y put(T key, Y item) {
    // An item whose size alone reaches the limit is not stored. It is reported as evicted, and any
    // existing entry for the key stays. With the default size of 1, a limit of 0 or 1 rejects
    // every put.
    if (safeSizeOf(item) >= sizeLimit) {
      entryEvicted(key, item);
      return null;
    }

    final Y result = map.put(key, item);
    if (item != null) {
      size += safeSizeOf(item);
    }

    if (result != null) {
      // A replaced value's size is subtracted so the total counts each key once.
      size -= safeSizeOf(result);
    }

    trimToSizeLimit();

    return result;
  }

  private void trimToSizeLimit() {
    trimToSize(sizeLimit);
  }

  /**
   * Returns the value for {@code key} if it exists in the cache, or null otherwise. A returned
   * value becomes the most recently used entry.
   */
  public Y get(T key) {
    return map.get(key);
  }

  /**
   * Remove the eldest entries until the total of remaining entries is at or below the requested
   * size.
   *
   * @param size the maximum size of the cache before returning. May be -1 to evict even 0-sized
   *     elements.
   */
  protected void trimToSize(int size) {
    Map.Entry<T, Y> last;
    while (this.size > size) {
      // The first entry in access order is the least recently used.
      last = map.entrySet().iterator().next();
      final Y toRemove = last.getValue();
      this.size -= safeSizeOf(toRemove);
      final T key = last.getKey();
      map.remove(key);
      entryEvicted(key, toRemove);
    }
  }
}
