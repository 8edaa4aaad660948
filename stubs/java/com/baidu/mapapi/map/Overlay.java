/* Stand-in for an overlay on Baidu's map (com.baidu.mapapi.map.Overlay, outside code that no registry serves). */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
