// Stand-in for com.facebook.CallbackManager of the Facebook SDK (facebook-core; Facebook can't be
// reached from this machine). The stand-in login answers without a login screen (see LoginButton),
// so no activity result is ever Facebook's to handle.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
