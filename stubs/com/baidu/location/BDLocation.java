// Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix. Without a fix both
// values are 4.9E-324 (Double.MIN_VALUE), Baidu's failure value.
package com.baidu.location;

public class BDLocation {
	private final double latitude;
	private final double longitude;

	BDLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
