/*
 * Base for the privacy switch screens: it holds the switch, binds the host activity only while
 * resumed, and lets subclasses supply the change listener. Subclasses must assign optOutSwitch in
 * onViewCreated, because onResume attaches the listener to it.
 */
package com.weltaza.astro.preference;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import unnamed.HomeCallbacks;

abstract public class PrivacyOptFragment extends Fragment {

	protected Switch optOutSwitch;
	protected HomeCallbacks host;
	private boolean wasChecked;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof HomeCallbacks) {
			host = (HomeCallbacks)getActivity();
		}

		optOutSwitch.setOnCheckedChangeListener(createListener());
	}

	@Override
	public void onPause() {
		host = null;
		super.onPause();
	}

	void beginUpdate() {
		// host is dereferenced directly, so these three methods work only between onResume and
		// onPause.
		host.setVisibleState(true);
		// The inverse of the current state is the value from before the user's toggle, which
		// revertSwitch restores.
		wasChecked = !optOutSwitch.isChecked();
		optOutSwitch.setEnabled(false);
	}

	void endUpdate() {
		host.setVisibleState(false);
		optOutSwitch.setEnabled(true);
	}

	void revertSwitch() {
		host.setVisibleState(false);
		optOutSwitch.setEnabled(true);
		// Detaching the listener first keeps the revert from reaching it and triggering the host
		// again.
		optOutSwitch.setOnCheckedChangeListener(null);
		optOutSwitch.setChecked(wasChecked);
		optOutSwitch.setOnCheckedChangeListener(createListener());
	}

	// onCheckedChangeListener implementation differs slightly between implementations
	abstract CompoundButton.OnCheckedChangeListener createListener();

}
