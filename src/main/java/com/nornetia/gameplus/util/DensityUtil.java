package com.nornetia.gameplus.util;

import android.content.Context;

public class DensityUtil {

	/**
	 * dip to pixels on this screen, rounded.
	 */
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
