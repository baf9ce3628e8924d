/*
 * Receives analytics events and the gate button the user pressed.
 */
package unnamed;

public interface UapListener {
	void onUapEvent(AnalyticsEvent event);
	void onGateButton(GateButton pressed);

	enum GateButton {
		UapSettingsButton,
		NotNowButton;
	}
}
