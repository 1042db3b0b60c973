/*
 * Registers GPS and network location listeners and passes every fix they report to a
 * caller-supplied LocationResult. getLocation must run first: it is the only place that assigns
 * the LocationManager and the callback. getLastKnownLocation, cancelTimer and both listeners rely
 * on those two fields. cancelTimer unregisters both listeners.
 */
package renmezo.qclassMA.util;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

public class GpsDaysoft {

	private static final String TAG = "Gps Daysoft";
	LocationManager lm;
	LocationResult locationResult;
	boolean gps_enabled = false;
	boolean network_enabled = false;
	/**
	 * Minimum update interval in seconds; multiplied by 1000 it gives the 8000 ms that
	 * requestLocationUpdates expects.
	 */
	int segundos = 8;

	public boolean getLocation(Context context, LocationResult result) {
		this.locationResult = result;
		if (lm == null)
			lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		// With neither provider enabled, nothing is registered and false is returned.
		if (!gps_enabled && !network_enabled)
			return false;

		if (gps_enabled) {
			// Updates come at most every 8000 ms and only after at least 15 metres of movement.
			lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, segundos * 1000, 15, locationListenerGps);
		}
		if (network_enabled) {
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, segundos * 1000, 15, locationListenerNetwork);
		}
		return true;
	}

	public Location getLastKnownLocation() {
		Location net_loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gps_loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gps_loc == null && net_loc == null)
			return null;
		if (net_loc == null)
			return gps_loc;
		if (gps_loc == null)
			return net_loc;
		// When both fixes exist, the network fix wins only if it has a higher altitude and an
		// accuracy radius no larger than the GPS one. For example, network altitude 12 with
		// accuracy 10 beats GPS altitude 9 with accuracy 25, while equal altitudes keep the GPS
		// fix.
		if (net_loc.getAltitude() > gps_loc.getAltitude()
				&& net_loc.getAccuracy() <= gps_loc.getAccuracy()) {
			return net_loc;
		}
		return gps_loc;
	}

	public void cancelTimer() {
		try {
			lm.removeUpdates(locationListenerGps);
			lm.removeUpdates(locationListenerNetwork);
		} catch (Exception ex) {
		}
	}

	LocationListener locationListenerGps = new LocationListener() {

		public void onLocationChanged(Location location) {
			try {
				// Exceptions thrown by the callback are swallowed here, whereas the network
				// listener lets them propagate.
				locationResult.gotLocation(location);
			} catch (Exception ex) {
			}
		}

		public void onProviderDisabled(String provider) {
			CrashLog.d(TAG, "GPS Desabilitado");
		}

		public void onProviderEnabled(String provider) {
			CrashLog.d(TAG, "GPS Habilitado");
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

			// Logs one line per satellite with its running index, PRN, used-in-fix flag, SNR,
			// azimuth and elevation, separated by commas.
			GpsStatus gpsStatus = lm.getGpsStatus(null);
			if (gpsStatus != null) {
				Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
				String log = "";
				int i = 0;
				for (GpsSatellite sat : satellites) {
					log += i + ": " + sat.getPrn() + "," + sat.usedInFix()
							+ "," + sat.getSnr() + "," + sat.getAzimuth() + ","
							+ sat.getElevation() + "\n\n";
					i++;
				}

				CrashLog.d(TAG, log);

			}
		}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {

			locationResult.gotLocation(location);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Either listener may invoke this repeatedly until cancelTimer runs.
	 */
	public static abstract class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
