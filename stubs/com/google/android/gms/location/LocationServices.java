// Stand-in for the Play services LocationServices: only the API a GoogleApiClient is built with.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api();

    private LocationServices() {
    }
}
