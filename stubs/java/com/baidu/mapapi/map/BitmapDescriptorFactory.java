/* Stand-in for Baidu map's image factory (com.baidu.mapapi.map.BitmapDescriptorFactory, outside code that no registry serves). */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {
	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
