// Stand-in for the location SDK (com.amap.api.location): one location result; error code 0 on success.
package com.amap.api.location;

public class AMapLocation {
	int errorCode;
	String errorInfo;
	double latitude;
	double longitude;
	long time;
	String city;
	String district;
	String address;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Epoch milliseconds of the fix. */
	public long getTime() {
		return time;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddress() {
		return address;
	}
}
