/* Stand-in for the game engine's log (outside code, not rebuilt). */
package engine.base;

public class DebugLog {
	public static void log(String message) {
		android.util.Log.d("engine", message);
	}
}
