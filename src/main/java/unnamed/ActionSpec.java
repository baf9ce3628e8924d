/*
 * Builds job results that hold a settings node with its totals already computed. Each result also
 * carries a verbose flag and start and end values, which are assigned after construction.
 */
package unnamed;

import com.weltaza.astro.jobs.JobResult;

final class ActionSpec implements JobResult {
	FileNode settings;
	boolean verbose;
	long start;
	long end;

	private ActionSpec(
			FileNode settings,
			boolean verbose ) {
		this.settings = settings;
		this.verbose = verbose;
	}

	public static ActionSpec create(
			FileNode settings,
			long start,
			long end,
			boolean verbose
			) {
		if (settings == null) {
			settings = new FileNode();
		}
		else {
			settings = new FileNode(settings);
		}
		// Runs on the node the spec will hold, whether it was made here or built from the given
		// one.
		settings.computeTotals();

		ActionSpec spec = new ActionSpec(settings, verbose);
		spec.start = start;
		spec.end = end;

		return spec;
	}

	
}
