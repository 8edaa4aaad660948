/* Stand-in for the SDK's tracker (outside code, not rebuilt): it keeps its switch. */
package sdk.core.tracking;

public class Tracker {
	public static final Tracker instance = new Tracker();
	private boolean enabled;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
