/* Stand-in for Baidu map's overlay description (com.baidu.mapapi.map.OverlayOptions, outside code that no registry serves). */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create();
}
