/* Stand-in for Baidu map's view state (com.baidu.mapapi.map.MapStatus, outside code that no registry serves). */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final float overlook;
	public final float zoom;
	/** The point the map centres on; null centres it on the first marker. */
	public final LatLng target;

	MapStatus(float overlook, float zoom, LatLng target) {
		this.overlook = overlook;
		this.zoom = zoom;
		this.target = target;
	}

	public static class Builder {
		private float overlook;
		private float zoom = 12;
		private LatLng target;

		public Builder overlook(float overlook) {
			this.overlook = overlook;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(overlook, zoom, target);
		}
	}
}
