package com.weltaza.astro.tools;

import android.app.Application;
import android.content.Intent;

import com.weltaza.astro.jobs.JobService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tools' tests. */
public final class ToolsTests {

	private static Application owner;
	private static ServiceController<JobService> service;
	private static int startId;

	private ToolsTests() {
	}

	/**
	 * Hands each intent the app started the job service with to one running service, as the system
	 * would (so a cancel reaches the job it names).
	 */
	public static void runJobs() {
		Application app = RuntimeEnvironment.getApplication();
		if (owner != app) {
			owner = app;
			service = Robolectric.buildService(JobService.class).create();
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			if (JobService.class.getName().equals(intent.getComponent().getClassName())) {
				service.withIntent(intent).startCommand(0, ++startId);
			}
		}
	}
}
