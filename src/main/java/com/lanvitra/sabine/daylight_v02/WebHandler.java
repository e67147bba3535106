package com.lanvitra.sabine.daylight_v02;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the last known position from the network and GPS providers and formats it in degrees,
 * minutes and seconds.
 */
public class WebHandler {

    Context ctx;
    Context mContext = null;

    // flag for GPS status
    boolean GPSActivate = false;
    boolean GPRSActivate = false;

    private double mLastLatitudeLocation = 0.0;
    private double mLastLongitudeLocation = 0.0;

    // flag for GPS status
    public boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for whether a location can be obtained
    boolean canGetLocation = false;

    Location Localization;

    // Declaring a Location Manager
    LocationManager locationManager;


    // GPS,NETWORK
    Location location; // location
    double latitude;   // latitude
    double longitude;  // longitude
    /**
     * Per-provider results. They keep their values from an earlier call when a provider has no fix
     * this time.
     */
    double latitude1, latitude2,longitude1,longitude2;
    double accuracy1=0,accuracy2=0;
    boolean getUbicationbool = false;

    Intent intent;

    double Long ;

    double Lat ;

    /**
     * Only stores the context. The location manager is fetched again on every getLocation call.
     */
    public WebHandler(Context context) {
        mContext = context;
    }

    /**
     * Reads whether the GPS and the network provider are enabled
     */

    private void ConfigurationManager() {

        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        Log.v("isGPSEnabled", "=" + isGPSEnabled);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        Log.v("isNetworkEnabled", "=" + isNetworkEnabled);
    }

    /**
     * Returns null only when both providers are disabled. An exception, such as a missing location
     * permission, is logged, and the previous latitude and longitude (initially 0) are still
     * formatted.
     */
    public String getLocation() {
        String Geocode= null;

        try {
            ConfigurationManager();

            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;


                // If Network is Enabled get lat/long using Network
                if (isNetworkEnabled) {
                    location = null;
                    Log.d("Network", "Network - GET LOCATION ");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);


                        // Get latitude/longitude
                        if (location != null) {
                            latitude1 = location.getLatitude();
                            longitude1 = location.getLongitude();
                            accuracy1 = location.getAccuracy();
                        }
                    }
                }

                if (isGPSEnabled) {
                    location = null;
                    if (location == null) {
                        Log.d("GPS Enabled", "GPS Enabled - GET LOCATION");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (location != null) {
                                latitude2 = location.getLatitude();
                                longitude2 = location.getLongitude();
                                accuracy2 = location.getAccuracy();
                            }
                        }
                    }
                }
                // choose between the network and the GPS result by accuracy
                // The accuracy is a radius in metres, so the smaller one is the more precise fix.
                // A provider that never had a fix keeps accuracy 0 and loses to one that has an
                // accuracy; when neither has one, GPS is taken.
                if (accuracy1 > 0 && (accuracy2 == 0 || accuracy1 < accuracy2)) {
                    latitude = latitude1;
                    longitude = longitude1;
                }else {
                    latitude = latitude2;
                    longitude = longitude2;

                }
            } else {
                return Geocode;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        Geocode = getFormattedLocationInDegree(latitude, longitude);
        return Geocode;
    }


    /**
     * Change the coordinates from decimal to degree
     *
     * @param latitude
     *            in decimal
     * @param longitude
     *            in decimal
     * @return String with coordinates in the format 12°15*26**N 8°3*10**E
     */

    public static String getFormattedLocationInDegree(double latitude,
                                                      double longitude) {
        try {
            // Works in whole seconds. -12.2572 rounds to -44126 s. Integer division truncates
            // toward zero, giving -12 degrees, and the absolute remainder of 926 s gives 15 min 26
            // s, printed as 12°15*26**S.
            int latSeconds = (int) Math.round(latitude * 3600);
            int latDegrees = latSeconds / 3600;
            latSeconds = Math.abs(latSeconds % 3600);
            int latMinutes = latSeconds / 60;
            latSeconds = latSeconds % 60;

            int longSeconds = (int) Math.round(longitude * 3600);
            int longDegrees = longSeconds / 3600;
            longSeconds = Math.abs(longSeconds % 3600);
            int longMinutes = longSeconds / 60;
            longSeconds = longSeconds % 60;
            String s;
            String t;
            // The hemisphere comes from the sign of the coordinate itself, and the printed degrees
            // drop the sign.
            if (latitude >= 0) {
                s="N";
            } else {
                s="S";
            }

            if (longitude >= 0) {
                t="E";
            } else {
                t="W";
            }


            // Minutes are marked with * and seconds with **.
            return Math.abs(latDegrees) + "°" + latMinutes + "*"
                    + latSeconds + "**"+s+" " + Math.abs(longDegrees) + "°" + longMinutes
                    + "*" + longSeconds + "**"+t ;
        } catch (Exception e) {
            // The fallback is plain decimal degrees with five decimals, width 8.
            return "" + String.format("%8.5f", latitude) + "  "
                    + String.format("%8.5f", longitude);
        }
    }
}
