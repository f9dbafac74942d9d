/*
 * Immutable record that groups a k1_2 registration, an integer client id and an api object as
 * public final fields, with no behavior.
 */
package app.playservices;

import com.google.android.gms.common.api.internal.k1_2;

public final class ClientRegistration {

    public final k1_2 registration;

    public final int clientId;

    public final com.google.android.gms.common.api.e_2<?> api;

    public ClientRegistration(k1_2 registration, int clientId, com.google.android.gms.common.api.e_2<?> api) {
        this.registration = registration;
        this.clientId = clientId;
        this.api = api;
    }
}
