// Stand-in for the Google Maps Marker: the handle GoogleMap.addMarker returns (the callers use no members).
package com.google.android.gms.maps.model;

public final class Marker {
}
