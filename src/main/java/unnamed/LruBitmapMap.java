/*
 * Access-ordered map that keeps at most 10 strong entries; when an eleventh is added, the least
 * recently used entry moves to ImageCache.softCache and is removed here.
 */
package unnamed;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

final class LruBitmapMap extends LinkedHashMap {

    LruBitmapMap(ImageCache imagecache, int i, float f, boolean flag) {
        // Access order true makes get() move an entry to the newest end, so eviction drops the
        // least recently used entry.
        super(5, 0.75F, true);
    }

    protected final boolean removeEldestEntry(Map.Entry eldest) {
        if (size() > 10) {
            // Evicted entries move to the soft-reference cache
            ImageCache.softCache.put(eldest.getKey(), new SoftReference(eldest.getValue()));
            return true;
        } else {
            return false;
        }
    }
}
