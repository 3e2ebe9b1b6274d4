// Stand-in for the Maps SDK (play-services-maps 16 is not served), written for this project: a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** The camera after this update, zoom clamped to the map's range. */
    CameraPosition applyTo(CameraPosition current) {
        return CameraPosition.fromLatLngZoom(target, Math.max(GoogleMap.MIN_ZOOM, Math.min(GoogleMap.MAX_ZOOM, zoom)));
    }
}
