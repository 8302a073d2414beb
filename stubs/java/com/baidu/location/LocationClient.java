package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Baidu Location SDK LocationClient, handing the work to android.location
 * .LocationManager: start() asks the GPS and network providers for updates every scan span and
 * passes each fix to the listeners as a BDLocation (type GPS or network); stop() ends the
 * updates. Positions stay in the provider's WGS-84: the stand-in does not convert to the option's
 * coordinate type. Without location permission nothing is delivered.
 */
public class LocationClient {
    private static final String TAG = "LocationClient";

    private final LocationManager locationManager;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    private final LocationListener androidListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            BDLocation bdLocation = toBDLocation(location);
            List<BDLocationListener> copy;
            synchronized (listeners) {
                copy = new ArrayList<>(listeners);
            }
            for (BDLocationListener listener : copy) {
                listener.onReceiveLocation(bdLocation);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        // A scan span below 1000 still gives an update every second here, while the Baidu SDK
        // locates only once for such a span.
        long interval = Math.max(option.scanSpan, 1000);
        for (String provider : providers()) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, interval, 0f, androidListener,
                            Looper.getMainLooper());
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no updates from " + provider + ": " + e.getMessage());
            }
        }
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        started = false;
        locationManager.removeUpdates(androidListener);
    }

    /**
     * The newest last-known fix of the providers, or null.
     */
    public BDLocation getLastKnownLocation() {
        Location best = null;
        for (String provider : providers()) {
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(TAG, "no last location from " + provider + ": " + e.getMessage());
            }
        }
        return best == null ? null : toBDLocation(best);
    }

    private static String[] providers() {
        return new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    }

    /**
     * Only latitude, longitude and the fix's provider are carried over; accuracy, speed, bearing
     * and time are dropped, whereas the Baidu SDK fills them in its BDLocation.
     */
    private static BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        return bdLocation;
    }
}
