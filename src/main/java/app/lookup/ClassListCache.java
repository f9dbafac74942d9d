/*
 * Maps a model, data and transcode class triple to a list of classes, guarding the map by
 * synchronizing on it. get reuses one MultiClassKey across calls: it takes the key out of
 * keyHolder, fills in the three classes, looks up and then puts the key back. A thread that finds
 * the holder empty allocates its own key, so no two threads refill the same key at once. put
 * always stores a fresh key, and get returns null for a triple never stored.
 */
package app.lookup;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.util.MultiClassKey;
import androidx.collection.ArrayMap;

/** Caches the list of classes found for a model, data and transcode class. */
public class ClassListCache {
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<>();
    private final ArrayMap<MultiClassKey, List<Class<?>>> cache = new ArrayMap<>();

    public List<Class<?>> get(
            Class<?> modelClass, Class<?> dataClass, Class<?> transcodeClass) {
        MultiClassKey key = this.keyHolder.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey(modelClass, dataClass, transcodeClass);
        } else {
            key.set(modelClass, dataClass, transcodeClass);
        }
        List<Class<?>> result;
        synchronized (this.cache) {
            result = this.cache.get(key);
        }
        // Hand the key back so the next lookup can reuse it.
        this.keyHolder.set(key);
        return result;
    }

    public void put(Class<?> modelClass, Class<?> dataClass, Class<?> transcodeClass,
                    List<Class<?>> resourceClasses) {
        synchronized (this.cache) {
            this.cache.put(new MultiClassKey(modelClass, dataClass, transcodeClass), resourceClasses);
        }
    }
}
