// Stand-in for com.google.android.gms.common.api.GoogleApiClient of Google Play services
// (play-services-base: served, but the real client binds to Google Play services, which this
// machine lacks). The stand-in connects to nothing; the sign-in that the app starts through it is
// the stand-in of Auth.GoogleSignInApi.
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {
    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private GoogleApiClient() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
