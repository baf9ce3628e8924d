package com.weltaza.astro;

/**
 * A screen that wants the back key before MainActivity2 handles it.
 */
public interface BackPressListener {

	/**
	 * @return true when the press was handled and must go no further
	 */
	boolean onBackPressed();
}
