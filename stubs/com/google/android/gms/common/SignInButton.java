// Stand-in for com.google.android.gms.common.SignInButton of Google Play services
// (play-services-base: served, but kept off the class path with GoogleApiClient, see that file):
// a plain clickable frame; size and scopes only style the real button.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.common.api.Scope;

public final class SignInButton extends FrameLayout {
    public static final int SIZE_WIDE = 1;

    public SignInButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSize(int buttonSize) {
        // the stand-in draws no button of its own
    }

    public void setScopes(Scope[] scopes) {
        // the stand-in draws no button of its own
    }
}
