// Stand-in for the Maps SDK (play-services-maps 16 is not served), written for this project: a marker on a GoogleMap.
// The map subclasses it to do the bookkeeping; the icon is not kept (markers are not drawn).
// performClick() is a stand-in hook for a tap on the marker.
package com.google.android.gms.maps.model;

public abstract class Marker {
    private volatile LatLng position;
    private final String title;
    private final String snippet;

    protected Marker(MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position is set for the marker");
        }
        position = options.position;
        title = options.title;
        snippet = options.snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    /** Removes the marker from its map (and its info window, if shown). */
    public abstract void remove();

    /** Shows the info window the map's InfoWindowAdapter builds for this marker. */
    public abstract void showInfoWindow();

    public abstract boolean isInfoWindowShown();

    /** Stand-in hook: a tap on the marker (click listener, then the default camera move and info window). */
    public abstract void performClick();
}
