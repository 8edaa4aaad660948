/*
 * Stand-in for Baidu's geofence client (com.baidu.location.GeofenceClient, outside code that no registry
 * serves). The app names it only as the type of a field it never sets.
 */
package com.baidu.location;

public class GeofenceClient {
}
