/*
 * Stand-in for Baidu's location options (com.baidu.location.LocationClientOption, outside code that no
 * registry serves): only the location mode that the app names.
 */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}
}
