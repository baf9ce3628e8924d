package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base fragment for the UAP screens; reports the screen as shown to the listener.
 */
public abstract class AbstractUapFragment extends Fragment {

	/**
	 * Static, so shared by every instance and subclass; only the first onCreate in the process
	 * reports the screen, until setUserVisibleHint runs.
	 */
	protected static boolean initialized = false;

	protected UapListener listener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// onAttach runs before onCreate, so listener is already assigned when this fires.
		if (!initialized) {
			onFirstVisible();
			initialized = true;
		}

	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		if (activity instanceof UapListener) {
			listener = (UapListener) activity;
		}
	}

	/**
	 * Reports the screen as shown whenever it becomes visible while a listener is attached.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && listener != null) {
			onFirstVisible();
			initialized = true;
		}
	}

	public abstract void onFirstVisible();

}
