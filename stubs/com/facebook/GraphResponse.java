// Stand-in for com.facebook.GraphResponse of the Facebook SDK (facebook-core; Facebook can't be
// reached from this machine). The app reads the answer from the JSON object it comes with.
package com.facebook;

public final class GraphResponse {
    GraphResponse() {
    }
}
