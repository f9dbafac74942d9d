/*
 * Maps a data, resource and transcode class triple to a LoadPath, guarding the map by
 * synchronizing on it. A null path passed to put is stored as EMPTY_LOAD_PATH, so a lookup has
 * three outcomes: null for a triple never stored, the sentinel for one stored without a path, and
 * a real path otherwise. isEmptyLoadPath tells the sentinel apart. Lookups borrow a reusable key
 * through getKey and hand it back afterwards, while put stores a new key each time.
 */
package app.lookup;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import com.bumptech.glide.load.resource.transcode.UnitTranscoder;

import androidx.collection.ArrayMap;
import com.bumptech.glide.load.engine.DecodePath;
import com.bumptech.glide.load.engine.LoadPath;
import com.bumptech.glide.util.MultiClassKey;

/** Caches the load path found for a data, resource and transcode class. */
public class LoadPathCache {
    // Stored in place of a null load path so that failed lookups are cached too.
    private static final LoadPath<?, ?, ?> EMPTY_LOAD_PATH =
            new LoadPath<Object, Object, Object>(Object.class, Object.class, Object.class,
                    Collections.singletonList(new DecodePath<Object, Object, Object>(Object.class,
                            Object.class, Object.class, Collections.emptyList(),
                            new UnitTranscoder<>(), null)), null);
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> loadPathCache =
            new ArrayMap<MultiClassKey, LoadPath<?, ?, ?>>();
    private final AtomicReference<MultiClassKey> keyHolder = new AtomicReference<MultiClassKey>();

    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(Class<Data> dataClass,
                                                                          Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath<Data, TResource, Transcode> result;
        synchronized (loadPathCache) {
            result = (LoadPath<Data, TResource, Transcode>) loadPathCache.get(key);
        }
        // Hand the key back so the next lookup can reuse it.
        keyHolder.set(key);
        return result;
    }

    /**
     * Compares against the single shared sentinel that put substitutes for a null path.
     */
    public boolean isEmptyLoadPath(LoadPath<?, ?, ?> path) {
        return EMPTY_LOAD_PATH.equals(path);
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            LoadPath<?, ?, ?> loadPath) {
        synchronized (loadPathCache) {
            // A new key object is stored instead of the borrowed one, because a later getKey
            // refills the borrowed key and would change the stored entry's key.
            loadPathCache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY_LOAD_PATH : loadPath);
        }
    }

    /**
     * getAndSet(null) empties the holder while the key is in use, so a concurrent caller allocates
     * its own key instead of refilling this one.
     */
    private MultiClassKey getKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        MultiClassKey key = keyHolder.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }
        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
