package com.prirara.application.lazytask.util;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

/**
 * AMap location helper: keeps the user's position in the USER_DATA preferences up to date while
 * updates run.
 */
public class LocationUtils {
	private Context mContext;
	private AMapLocationClient mLocationClient;

	private LocationUtils(Context context) {
		// Holding the application context keeps this helper from holding on to an activity.
		mContext = context.getApplicationContext();
	}

	public static LocationUtils newInstance(Context context) {
		return new LocationUtils(context);
	}

	/**
	 * @return a new location client bound to the application context
	 */
	public static AMapLocationClient getLocationClient(Context context) {
		return new AMapLocationClient(context.getApplicationContext());
	}

	/**
	 * Starts location updates, unless the user has turned location off in the settings
	 * ("getLocation", on by default). Each fix is stored in USER_DATA.
	 */
	public void doUpdateLocation() {
		// The setting is checked on each call. Turning it off does not stop updates already
		// running; cancleUpdateLocation does.
		if (!mContext.getSharedPreferences(SPUtils.SETTING, Context.MODE_PRIVATE).getBoolean(
				SPUtils.GETLOCATION, true)) {
			return;
		}
		// Each helper has one client; later calls reuse it and just start it again.
		if (mLocationClient == null) {
			mLocationClient = getLocationClient(mContext);
			mLocationClient.setLocationListener(new AMapLocationListener() {
				@Override
				public void onLocationChanged(AMapLocation location) {
					// Error code 0 marks a valid fix, and only then are the stored values
					// replaced.
					if (location != null && location.getErrorCode() == 0) {
						// Every value is stored as text; a null city, district or address becomes
						// the string "null". commit writes synchronously.
						mContext.getSharedPreferences(SPUtils.USERDATA, Context.MODE_PRIVATE)
								.edit()
								.putString(SPUtils.MY_LATITUDE, location.getLatitude() + "")
								.putString(SPUtils.MY_LONGITUDE, location.getLongitude() + "")
								.putString(SPUtils.MY_CITY, location.getCity() + "")
								.putString(SPUtils.MY_DISTRICT, location.getDistrict() + "")
								.putString(SPUtils.MY_ADDRESS, location.getAddress() + "")
								.commit();
					} else if (location != null) {
						MyLog.e("location error " + location.getErrorCode() + ": "
								+ location.getErrorInfo());
					}
				}
			});
		}
		mLocationClient.startLocation();
	}

	/**
	 * Stops location updates and frees the client.
	 */
	public void cancleUpdateLocation() {
		if (mLocationClient != null) {
			mLocationClient.stopLocation();
			// onDestroy frees the client for good; clearing the field lets the next
			// doUpdateLocation build a new one.
			mLocationClient.onDestroy();
			mLocationClient = null;
		}
	}
}
