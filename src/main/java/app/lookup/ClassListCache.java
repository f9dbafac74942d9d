package app.lookup;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import s3.i_2;
import v.a_2;

/** Caches the list of classes found for a model, data and transcode class. */
public class ClassListCache {
    private final AtomicReference<i_2> keyHolder = new AtomicReference<>();
    private final a_2<i_2, List<Class<?>>> cache = new a_2<>();

    public List<Class<?>> get(
            Class<?> modelClass, Class<?> dataClass, Class<?> transcodeClass) {
        i_2 key = this.keyHolder.getAndSet(null);
        if (key == null) {
            key = new i_2(modelClass, dataClass, transcodeClass);
        } else {
            key.a(modelClass, dataClass, transcodeClass);
        }
        List<Class<?>> result;
        synchronized (this.cache) {
            result = (List<Class<?>>) this.cache.get(key);
        }
        // Hand the key back so the next lookup can reuse it.
        this.keyHolder.set(key);
        return result;
    }

    public void put(Class<?> modelClass, Class<?> dataClass, Class<?> transcodeClass,
                    List<Class<?>> resourceClasses) {
        synchronized (this.cache) {
            this.cache.put(new i_2(modelClass, dataClass, transcodeClass), resourceClasses);
        }
    }
}
