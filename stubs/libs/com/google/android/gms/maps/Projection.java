// Stand-in for the Maps SDK (play-services-maps 16 is not served), written for this project: a snapshot of what the
// map view shows, worked out in Web Mercator (256 dp world tile at zoom 0) from the camera and the view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final VisibleRegion visibleRegion;

    Projection(CameraPosition camera, int widthPx, int heightPx, float density) {
        double world = 256 * Math.pow(2, camera.zoom) * density;
        double x = (camera.target.longitude + 180) / 360 * world;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(camera.target.latitude))));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
        double west = -180, east = 180 - 1e-9;
        if (widthPx < world) {
            west = (x - widthPx / 2.0) / world * 360 - 180;
            east = (x + widthPx / 2.0) / world * 360 - 180;
        }
        LatLng southwest = new LatLng(latitude(y + heightPx / 2.0, world), west);
        LatLng northeast = new LatLng(latitude(y - heightPx / 2.0, world), east);
        visibleRegion = new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static double latitude(double y, double world) {
        double clamped = Math.max(0, Math.min(world, y));
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped / world))));
    }

    public VisibleRegion getVisibleRegion() {
        return visibleRegion;
    }
}
