// Part of the stand-in for the AMap SDKs (not an AMap class): the places every search, reverse geocode and location
// fix is answered from, read once from the resource amap-places.txt (tab-separated: name, type, address, district,
// city, province, latitude, longitude; '#' starts a comment line).
package com.amap.api.services.core;

import android.location.Location;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class PlaceData {
    private static List<PoiItem> places;

    private PlaceData() {}

    /** Every place in file order, or null when the data can't be read (the searches then answer a network error). */
    public static synchronized List<PoiItem> all() {
        if (places != null) return places;
        InputStream in = PlaceData.class.getClassLoader().getResourceAsStream("amap-places.txt");
        if (in == null) return null;
        List<PoiItem> list = new ArrayList<PoiItem>();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            for (String line; (line = r.readLine()) != null; ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\t");
                list.add(new PoiItem(f[0], f[1], f[2], f[3], f[4], f[5],
                        new LatLonPoint(Double.parseDouble(f[6]), Double.parseDouble(f[7]))));
            }
        } catch (Exception e) {
            return null;
        }
        return places = list;
    }

    public static double distance(LatLonPoint a, LatLonPoint b) {
        float[] result = new float[1];
        Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), result);
        return result[0];
    }

    /** The places of all() within radius metres of centre, nearest first. */
    public static List<PoiItem> near(final LatLonPoint centre, double radius) {
        List<PoiItem> list = new ArrayList<PoiItem>();
        for (PoiItem p : all()) if (distance(centre, p.getLatLonPoint()) <= radius) list.add(p);
        Collections.sort(list, new Comparator<PoiItem>() {
            @Override
            public int compare(PoiItem a, PoiItem b) {
                return Double.compare(distance(centre, a.getLatLonPoint()), distance(centre, b.getLatLonPoint()));
            }
        });
        return list;
    }
}
