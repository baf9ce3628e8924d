/*
 * Marker type for job outcomes; EmptyJobResult carries no data.
 */
package com.weltaza.astro.jobs;

public interface JobResult {

  class EmptyJobResult implements JobResult {

  }

}
