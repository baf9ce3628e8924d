/*
 * Handles one declared type of job exception for a job id.
 */
package com.weltaza.astro.jobs;

import unnamed.AstroActivity;

public interface JobErrorListener<T extends Exception> {
	Class<T> getExceptionType();

	void onError(JobId jobId, T e, AstroActivity activity);
}
