/*
 * Runnable that passes a stored zak sign-in response to SignInHandler.handleSignInResponse for its
 * owner, on whichever thread runs it.
 */
package app.playservices;

import com.google.android.gms.signin.internal.zak;

final class SignInRunnable implements Runnable {
  final SignInHandler owner;
  final zak result;

  SignInRunnable(SignInHandler owner, zak result) {
    this.owner = owner;
    this.result = result;
  }

  @Override
  public final void run() {
    SignInHandler.handleSignInResponse(owner, result);
  }
}
