/*
 * Stand-in for Baidu's map (com.baidu.mapapi.map.BaiduMap, outside code that no registry serves). It keeps
 * its status and the overlays added to it, so a run can read the markers, and shows each marker as its icon
 * over its title, placed by its distance from the first marker at the status's zoom (no map tiles).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	private final MapStatus status;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private Surface surface;

	BaiduMap(MapStatus status) {
		this.status = status;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlays.add(overlay);
		if (surface != null) {
			surface.show(overlay);
		}
		return overlay;
	}

	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(overlays);
	}

	View createView(Context context) {
		surface = new Surface(context);
		for (Overlay overlay : overlays) {
			surface.show(overlay);
		}
		return surface;
	}

	private class Surface extends FrameLayout {
		Surface(Context context) {
			super(context);
			setBackgroundColor(0xFFE6EEDD);
		}

		void show(Overlay overlay) {
			if (!(overlay instanceof Marker)) {
				return;
			}
			Marker marker = (Marker) overlay;
			TextView label = new TextView(getContext());
			label.setTag(marker);
			label.setText(marker.getTitle());
			label.setTextColor(Color.BLACK);
			label.setGravity(Gravity.CENTER_HORIZONTAL);
			if (marker.icon != null) {
				label.setCompoundDrawablesWithIntrinsicBounds(0, marker.icon.resourceId, 0, 0);
			}
			addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			// the map centres on its first marker
			LatLng centre = null;
			double pixelsPerDegree = 256 * Math.pow(2, status.zoom) / 360;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				LatLng position = ((Marker) child.getTag()).getPosition();
				if (centre == null) {
					centre = position;
				}
				int x = (right - left - child.getMeasuredWidth()) / 2 + (int) ((position.longitude - centre.longitude) * pixelsPerDegree);
				int y = (bottom - top) / 2 - child.getMeasuredHeight() - (int) ((position.latitude - centre.latitude) * pixelsPerDegree);
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}
}
