/*
 * Forwards location updates to MainActivity: each fix raises the activity's stop flag and then
 * hands the location on for display, while the status and provider callbacks do nothing.
 */
package com.galravex.pacecount;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Shows each GPS fix on MainActivity. A fix sets stop, so the 20 s no-signal message is not posted.
 */
class GpsListener implements LocationListener {
	final MainActivity activity;

	GpsListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Raised on every fix, not just the first.
		activity.stop = true;
		activity.updateLocation(location);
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
}
