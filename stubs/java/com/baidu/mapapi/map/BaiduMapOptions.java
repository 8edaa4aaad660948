/* Stand-in for Baidu map's options (com.baidu.mapapi.map.BaiduMapOptions, outside code that no registry serves). */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mapStatus = new MapStatus.Builder().build();
	boolean compassEnabled = true;
	boolean zoomControlsEnabled = true;

	public BaiduMapOptions mapStatus(MapStatus status) {
		mapStatus = status;
		return this;
	}

	public BaiduMapOptions compassEnabled(boolean enabled) {
		compassEnabled = enabled;
		return this;
	}

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
		return this;
	}
}
