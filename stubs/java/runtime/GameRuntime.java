/* Stand-in for the game's runtime (outside code, not rebuilt): it only knows whether it was started. */
package runtime;

public class GameRuntime {
	public static final GameRuntime instance = new GameRuntime();
	private boolean started;

	public void start() {
		started = true;
	}

	public boolean isStarted() {
		return started;
	}
}
