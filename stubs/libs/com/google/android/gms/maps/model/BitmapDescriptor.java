// Stand-in for the Maps SDK (play-services-maps 16 is not served), written for this project: a marker image, kept as
// the drawable resource id or the bitmap it was made from (markers are not drawn).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final int resourceId;
    final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }
}
