/*
 * Runnable that reports a failed sign-in to the owner's sign-in callbacks, always with a
 * ConnectionResult built from code 4.
 */
package app.playservices;

import com.google.android.gms.common.ConnectionResult;

final class ConnectionFailedNotifier implements Runnable {
  final SignInHandler owner;

  ConnectionFailedNotifier(SignInHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void run() {
    SignInHandler.getSignInCallbacks(owner).onSignInFailed(new ConnectionResult(4));
  }
}
