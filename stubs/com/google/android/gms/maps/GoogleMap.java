// Stand-in for the Google Maps GoogleMap: draws nothing, but keeps the markers added since the last clear()
// and the camera position of the last moveCamera, so what was drawn can be read back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraPosition cameraPosition;

    GoogleMap() {
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    public void clear() {
        markers.clear();
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    /** The position of the last moveCamera, or null before any. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** The markers added since the last clear(). */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }
}
