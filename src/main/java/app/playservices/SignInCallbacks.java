/*
 * Receives the outcome of a sign-in: either an account accessor with the accepted scopes, or the
 * ConnectionResult of the failure.
 */
package app.playservices;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;

import java.util.Set;

/** Callbacks for sign-in results. */
public interface SignInCallbacks {
    void onSignInSucceeded(com.google.android.gms.common.internal.IAccountAccessor response, Set<Scope> acceptedScopes);

    void onSignInFailed(ConnectionResult result);
}
