/* Stand-in for the game platform's API (outside code, not rebuilt): it keeps the context it was inited with. */
package platform.api;

import android.content.Context;

public class PlatformApi {
	public static final PlatformApi defaultFactory = new PlatformApi();
	private static Context context;

	public static void init(Context context) {
		PlatformApi.context = context;
	}

	public static Context getContext() {
		return context;
	}
}
