/*
 * Holds one breadcrumb's label, icon resource and target Uri, with equality over all three fields;
 * only the icon can change after construction.
 */
package unnamed;

import android.net.Uri;

/**
 * Contains information about a single breadcrumb item
 */
public class BreadcrumbItem {

	private String label;

	private int iconRes;

	private Uri uri;

	public BreadcrumbItem(int icon) {
		this("", icon, Uri.parse(""));
	}

	public BreadcrumbItem(int icon, Uri uri) {
		this("", icon, uri);
	}


	public BreadcrumbItem(String label, Uri uri) {
		// Label-only crumbs store -1 as the icon resource.
		this(label, -1, uri);
	}

	public BreadcrumbItem(String label, int icon, Uri uri) {
		super();

		this.label = label;
		this.iconRes = icon;
		// A null Uri becomes an empty parsed Uri, so equals, hashCode and toString can dereference
		// uri without a check.
		this.uri = (uri == null) ? Uri.parse("") : uri;
	}


	public String getLabel() {
		return label;
	}

	public int getIconRes() {
		return iconRes;
	}
	public void setIconRes(int iconRes) { this.iconRes = iconRes; }

	public Uri getUri() {
		return uri;
	}


	public boolean equals(Object other) {
		boolean result = false;

		if (other instanceof BreadcrumbItem) {
			BreadcrumbItem that = (BreadcrumbItem) other;
			result = this.label.equals(that.label) &&
				     this.iconRes == that.iconRes &&
					 this.uri.equals(that.uri);
		}

		return result;
	}

	/**
	 * Sums the same three fields that equals compares, so equal crumbs hash alike.
	 */
	public int hashCode() {
		int hash = 6745;
		hash += this.label.hashCode() + iconRes + uri.toString().hashCode();
		return hash;
	}

	public String toString() {
		return "BreadcrumbItem: " + label + " uri: " + uri;
	}
}
