/*
 * Keys whose names label the title and description extras of an install report.
 */
package com.weltaza.astro.analytics.weltaza;

public class EventKeys {
	public enum EventKey {
		TITLE, DESCRIPTION
	}
}
