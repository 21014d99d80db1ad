/* Stand-in for the location SDK (see README): only the scan span changes what the stand-in does. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode { Hight_Accuracy }

	int scanSpan;

	public void setOpenGps(boolean open) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setNeedDeviceDirect(boolean need) {
	}
}
