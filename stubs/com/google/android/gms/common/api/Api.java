// Stand-in for com.google.android.gms.common.api.Api of Google Play services
// (play-services-base: served, but its GoogleApiClient binds to Google Play services, which this
// machine lacks, so GoogleApiClient stands in here and Api with it): names an API that a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O> {
}
