package app.lookup;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import k3.g_2;

import v.a_2;
import y2.i_2;
import y2.t_2;

/** Caches the load path found for a data, resource and transcode class. */
public class LoadPathCache {
    // Stored in place of a null load path so that failed lookups are cached too.
    private static final t_2<?, ?, ?> EMPTY_LOAD_PATH =
            new t_2<Object, Object, Object>(Object.class, Object.class, Object.class,
                    Collections.singletonList(new i_2<Object, Object, Object>(Object.class,
                            Object.class, Object.class, Collections.emptyList(),
                            new g_2<>(), null)), null);
    private final a_2<s3.i_2, t_2<?, ?, ?>> loadPathCache =
            new a_2<s3.i_2, t_2<?, ?, ?>>();
    private final AtomicReference<s3.i_2> keyHolder = new AtomicReference<s3.i_2>();

    @SuppressWarnings("unchecked")
    public <Data, TResource, Transcode> t_2<Data, TResource, Transcode> get(Class<Data> dataClass,
                                                                          Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        s3.i_2 key = getKey(dataClass, resourceClass, transcodeClass);
        t_2<Data, TResource, Transcode> result;
        synchronized (loadPathCache) {
            result = (t_2<Data, TResource, Transcode>) loadPathCache.get(key);
        }
        // Hand the key back so the next lookup can reuse it.
        keyHolder.set(key);
        return result;
    }

    public boolean isEmptyLoadPath(t_2<?, ?, ?> path) {
        return EMPTY_LOAD_PATH.equals(path);
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            t_2<?, ?, ?> loadPath) {
        synchronized (loadPathCache) {
            loadPathCache.put(
                    new s3.i_2(dataClass, resourceClass, transcodeClass),
                    loadPath == null ? EMPTY_LOAD_PATH : loadPath);
        }
    }

    private s3.i_2 getKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        s3.i_2 key = keyHolder.getAndSet(null);
        if (key == null) {
            key = new s3.i_2();
        }
        key.a(dataClass, resourceClass, transcodeClass);
        return key;
    }
}
