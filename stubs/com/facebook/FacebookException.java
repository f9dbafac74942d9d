// Stand-in for com.facebook.FacebookException of the Facebook SDK (facebook-core; Facebook can't
// be reached from this machine).
package com.facebook;

public class FacebookException extends RuntimeException {
}
