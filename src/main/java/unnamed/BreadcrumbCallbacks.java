package unnamed;

/**
 * Callbacks for the breadcrumb bar.
 */
public interface BreadcrumbCallbacks {
	boolean isAvailable();

	void setBreadcrumbsEnabled(boolean enable);

	/**
	 * Called when a breadcrumb item has been clicked.
	 */
	void onCrumbSelected(BreadcrumbItem crumb, int position);

	void onPathChanged(PanelShortcut shortcut, String path);
}
