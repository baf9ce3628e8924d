package unnamed;

import com.weltaza.astro.jobs.JobResult;

/**
 * Result holding a normalized copy of the settings plus the start and end of the action.
 */
final class ActionSpec implements JobResult {
	ActionSettings settings;
	boolean verbose;
	long start;
	long end;

	private ActionSpec(
			ActionSettings settings,
			boolean verbose ) {
		this.settings = settings;
		this.verbose = verbose;
	}

	public static ActionSpec create(
			ActionSettings settings,
			long start,
			long end,
			boolean verbose
			) {
		// Null settings become defaults. Otherwise the caller's object is copied, so normalize()
		// never changes it.
		if (settings == null) {
			settings = new ActionSettings();
		}
		else {
			settings = new ActionSettings(settings);
		}
		settings.normalize();

		ActionSpec spec = new ActionSpec(settings, verbose);
		spec.start = start;
		spec.end = end;

		return spec;
	}

	
}
