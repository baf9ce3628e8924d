/*
 * A class with no members and a private constructor, so it is never instantiated.
 */
package com.weltaza.astro.gui.filepanel;

/**
 * Names the file panel's content handling in the log (AstroActivity.getCurrentContentFragment).
 */
public final class FilePanelController {

	private FilePanelController() {
	}
}
