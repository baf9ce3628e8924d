/*
 * Empty job result type that carries no data of its own.
 */
package unnamed;

import com.weltaza.astro.jobs.JobResult;

public class IndexResult implements JobResult {
}
