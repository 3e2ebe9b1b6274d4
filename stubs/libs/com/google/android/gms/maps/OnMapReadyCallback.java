// Stand-in for the Maps SDK (play-services-maps 16 is not served), written for this project.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
