/*
 * Builds a Controller from a Context and a Service. Both are taken from their providers each time
 * get() runs, and each call creates a new Controller.
 */
package app.injection;

import android.content.Context;

public final class ControllerFactory implements k6.b_2<Controller> {
    private final pc.a_2<Context> contextProvider;
    private final pc.a_2<Service> dependencyProvider;

    public ControllerFactory(pc.a_2<Context> contextProvider,
            pc.a_2<Service> dependencyProvider) {

        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static ControllerFactory create(pc.a_2<Context> contextProvider,
            pc.a_2<Service> dependencyProvider) {

        return new ControllerFactory(contextProvider, dependencyProvider);
    }

    public static Controller newInstance(Context context,
            Object dependency) {

        // The dependency is typed as Object and cast to Service, so any other type fails here with
        // ClassCastException.
        return new Controller(context, (Service) dependency);
    }

    public Controller get() {
        return newInstance(contextProvider.get(), dependencyProvider.get());
    }
}
