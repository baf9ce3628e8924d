package com.weltaza.astro.jobs;

/**
 * Enumerated statuses of job activity
 */
public enum JobStatus {

  /**
   * Only names are declared here; this enum enforces no transitions.
   */
  STARTING, RUNNING, PAUSED, FINISHED, CANCELLED

}
