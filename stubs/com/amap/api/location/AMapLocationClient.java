// Stand-in for the location SDK (com.amap.api.location): hands on to Android's LocationManager (last known location) and Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
	/** No enabled provider has a last known location. (Not 10: BaseActivity starts over on 10.) */
	public static final int ERROR_NO_LOCATION = 1;
	/** The app may not read the location. */
	public static final int ERROR_NO_PERMISSION = 2;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;

	public AMapLocationClient(Context context) {
		this.context = context;
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	/** Delivers one location to the listener, posted to the main looper. */
	public void startLocation() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLocationChanged(locate());
			}
		});
	}

	public void stopLocation() {
		handler.removeCallbacksAndMessages(null);
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private AMapLocation locate() {
		AMapLocation result = new AMapLocation();
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getProviders(true)) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (best == null || location.getTime() > best.getTime()))
					best = location;
			}
		} catch (SecurityException e) {
			result.errorCode = ERROR_NO_PERMISSION;
			result.errorInfo = e.getMessage();
			return result;
		}
		if (best == null) {
			result.errorCode = ERROR_NO_LOCATION;
			result.errorInfo = "no last known location";
			return result;
		}
		result.latitude = best.getLatitude();
		result.longitude = best.getLongitude();
		result.time = best.getTime();
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(result.latitude, result.longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				result.city = address.getLocality();
				result.district = address.getSubLocality();
				result.address = address.getAddressLine(0);
			}
		} catch (IOException e) {
			// no geocoder service: city, district and address stay null
		} catch (IllegalArgumentException e) {
			// coordinates the geocoder refuses: likewise
		}
		return result;
	}
}
