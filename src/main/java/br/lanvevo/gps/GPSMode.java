package br.lanvevo.gps;

/**
 * Fonte de localização. FUSION_LOCATION_PROVIDER usa o fused provider do Google Play services
 * (GooglePlayServicesHelper); os demais usam o LocationManager (GpsHelper).
 */
public enum GPSMode {
    GPS_PROVIDER,
    NETWORK_PROVIDER,
    FUSION_LOCATION_PROVIDER
}
