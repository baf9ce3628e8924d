/*
 * Callbacks to supply a DataConsentState loader and to receive a reset, the primary and secondary
 * enabled flags and a cloud-dependent visibility flag.
 */
package unnamed;

public interface HomeCallbacks {

	DataConsentState getLoader();
	void onReset();
	void setPrimaryEnabled(boolean primaryEnabled);
	void setSecondaryEnabled(boolean secondaryEnabled);
	void setVisibleState(boolean hasCloud);
}
