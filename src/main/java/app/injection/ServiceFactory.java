/*
 * Builds a Service from a Context and two s6.a_2 values, taken from three providers on each get()
 * call. The constructor and create only store the providers; newInstance builds directly from
 * values without them.
 */
package app.injection;

import android.content.Context;

public final class ServiceFactory implements k6.b_2<Service> {
    private final pc.a_2<Context> contextProvider;
    private final pc.a_2<s6.a_2> settingsProvider;
    private final pc.a_2<s6.a_2> cacheProvider;

    public ServiceFactory(pc.a_2<Context> contextProvider,
            pc.a_2<s6.a_2> settingsProvider,
            pc.a_2<s6.a_2> cacheProvider) {

        this.contextProvider = contextProvider;
        this.settingsProvider = settingsProvider;
        this.cacheProvider = cacheProvider;
    }

    public static ServiceFactory create(pc.a_2<Context> contextProvider,
            pc.a_2<s6.a_2> settingsProvider,
            pc.a_2<s6.a_2> cacheProvider) {

        return new ServiceFactory(contextProvider, settingsProvider, cacheProvider);
    }

    public static Service newInstance(Context context,
            s6.a_2 settings,
            s6.a_2 cache) {

        return new Service(context, settings, cache);
    }

    public Service get() {
        // The settings and cache providers have the same type, so the compiler cannot catch them
        // being swapped here or in create.
        return newInstance(contextProvider.get(), settingsProvider.get(), cacheProvider.get());
    }
}
