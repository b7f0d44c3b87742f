// Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. Only the scan span
// matters here: the stand-in always reads the last known fix of the GPS and network providers, in
// plain WGS84 degrees.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	/** Milliseconds between reports; below 1000 the client reports once, as Baidu's does. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
