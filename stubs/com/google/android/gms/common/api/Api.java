// Stand-in for the Play services Api: names an API that a GoogleApiClient is built with (no members are called).
package com.google.android.gms.common.api;

public final class Api {
}
