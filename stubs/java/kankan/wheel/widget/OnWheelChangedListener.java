/* Stand-in for android-wheel's change listener (kankan.wheel.widget.OnWheelChangedListener, source only, not served by a registry). */
package kankan.wheel.widget;

public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
