/*
 * Stand-in for Baidu's location client (com.baidu.location.LocationClient, outside code that no registry
 * serves). The app names it only as the type of a field it never sets; the location itself comes from
 * Android's LocationManager (com.wx.utils.Utils.startGPS).
 */
package com.baidu.location;

public class LocationClient {
}
