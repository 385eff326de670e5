// Stand-in for the AMap search SDK, written from the project's calls: the forward-geocode answer type (never asked for).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
