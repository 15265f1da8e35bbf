/*
 * Finds the table row whose coordinate is closest to a given point by great-circle distance and
 * returns that row's name. getCityName scans the fixed table and scores each row with distance.
 * The table is static and shared by all instances.
 */
package com.app.editorji;

import android.content.Context;

/**
 * Names the state whose capital is nearest to a coordinate, for when the Geocoder gives none.
 */
public class NearestCity {
    // state name, latitude and longitude of its capital
    private static final Object[][] STATES = {
            {"Delhi", 28.6139, 77.2090},
            {"Maharashtra", 19.0760, 72.8777},
            {"Karnataka", 12.9716, 77.5946},
            {"Tamil Nadu", 13.0827, 80.2707},
            {"West Bengal", 22.5726, 88.3639},
            {"Uttar Pradesh", 26.8467, 80.9462},
            {"Gujarat", 23.2156, 72.6369},
            {"Rajasthan", 26.9124, 75.7873},
            {"Punjab", 30.7333, 76.7794},
            {"Kerala", 8.5241, 76.9366},
            {"Telangana", 17.3850, 78.4867},
            {"Bihar", 25.5941, 85.1376},
    };

    private Context context;

    public NearestCity(Context context) {
        this.context = context;
    }

    /**
     * Scans all twelve rows and keeps the first one with strictly the smallest distance, so on a
     * tie the earlier row wins. A NaN input makes every comparison false and returns null.
     * Example: (28.7, 77.1) lies about 14 km from the Delhi row, far closer than any other, so
     * "Delhi" is returned.
     */
    public String getCityName(double lat, double lng) {
        String nearest = null;
        double best = Double.MAX_VALUE;
        for (Object[] state : STATES) {
            // Rows hold boxed Double values, so these casts unbox them; a non-Double cell would
            // throw ClassCastException.
            double d = distance(lat, lng, (Double) state[1], (Double) state[2]);
            if (d < best) {
                best = d;
                nearest = (String) state[0];
            }
        }
        return nearest;
    }

    /** Haversine distance in kilometres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        // a is the squared half-chord between the points and lies in [0, 1].
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // atan2 turns the half-chord into the central angle, and 6371, the mean Earth radius in
        // km, scales it to kilometres.
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
