/*
 * Builds the breadcrumb list for a panel shortcut and opens a crumb's location. getBreadcrumbItems
 * adds a named root crumb, then one crumb per non-empty path segment whose Uri cutPath trims to
 * that depth, and sets the first crumb's icon through iconForScheme, which maps a scheme to a
 * drawable via two parallel resource arrays. openBreadcrumb launches a crumb's Uri as a directory
 * search shortcut.
 */
package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;

import com.google.common.base.Strings;
import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class BreadcrumbUtils
{
	/**
	 * Null, "file" and unlisted schemes get the SD card drawable; a listed scheme gets the id at
	 * its index in breadcrumb_icons, the last match winning on duplicates.
	 */
	public static int iconForScheme(Context context, String scheme) {
		int icon = R.drawable.ic_sd_card;

		if (scheme == null || "file".equals(scheme)) {
			return icon;
		}

		String icon_names[] = context.getResources().getStringArray(R.array.breadcrumb_icon_scheme);
		TypedArray obtain_resource = context.getResources().obtainTypedArray(R.array.breadcrumb_icons);
		try {
			for (int i = 0, len = icon_names.length; i < len; i++) {
				if (scheme.equals(icon_names[i])) {
					icon = obtain_resource.getResourceId(i, R.drawable.ic_sd_card);
				}
			}
		} finally {
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			obtain_resource.recycle();
		}

		return icon;
	}

	public static List<BreadcrumbItem> getBreadcrumbItems(PanelShortcut shortcut, String optPath) {
		AppLog.info("BreadcrumbUtils", String.format(Locale.CANADA, "--> getBreadcrumbItems(Shortcut: %s, optPath: %s)",
				(shortcut == null ? "" : shortcut.toString()), optPath));
		List<BreadcrumbItem> breadcrumbs = new ArrayList<>();
		if (shortcut == null) {
			breadcrumbs.add(new BreadcrumbItem(R.drawable.ic_sd_card));
		} else {
			String panelName = Strings.nullToEmpty(shortcut.getName());
			Uri shortcutUri = shortcut.getUri();
			if (shortcut.hasCategory(LocationConstants.ShortcutType.LOCATION) && shortcutUri != null) {
				if (shortcutUri.getScheme().equals("dropbox") || shortcutUri.getScheme().equals("onedrive")) {
					// Special handling for cloud services
					//TODO come up with a better default name
					// The following should just take the first letter of the scheme and uppercase it.
					// For dropbox that should make 'd' -> 'D'
					panelName = shortcutUri.getScheme().replace(
							shortcutUri.getScheme().charAt(0),
							Character.toTitleCase(shortcutUri.getScheme().charAt(0)));
				} else if (!Strings.isNullOrEmpty(shortcutUri.getAuthority()) && !panelName.contains(shortcutUri.getAuthority())) {
					// Use the account parameter when the authority isn't part of the panel name
					panelName = shortcutUri.getQueryParameter("account");
				}
			}
			// The account query parameter may be absent, leaving panelName null, in which case no
			// root crumb is added.
			if (!Strings.isNullOrEmpty(panelName)) {
				breadcrumbs.add(new BreadcrumbItem(panelName, shortcutUri));
			}
			if (shortcut.hasCategory(LocationConstants.ShortcutType.LOCATION)) {
				List<String> segments = new ArrayList<>();
				if (optPath != null) {
					// Splitting "/a/b" gives ["", "a", "b"]; the empty entry is skipped below but
					// still counts in the index and size given to cutPath.
					segments = Arrays.asList(optPath.split("/"));
				} else if (shortcut.getUri() != null) {
					segments = shortcut.getUri().getPathSegments();
				}
				for (int i = 0; i < segments.size(); i++) {
					if (!Strings.isNullOrEmpty(segments.get(i))) {
						// The crumb Uri keeps the shortcut's scheme, authority and query with the
						// path cut to this depth: shortcut path /a/b with optPath "/a/b" gives /a
						// at index 1 and /a/b at index 2.
						BreadcrumbItem crumb = new BreadcrumbItem(segments.get(i), BreadcrumbUtils.cutPath(shortcutUri, i, segments.size()));
						AppLog.info("BreadcrumbUtils", String.format(Locale.CANADA, "--- Adding breadcrumb: %s", crumb.toString()));
						breadcrumbs.add(crumb);
					}
				}
				// The first crumb gets the location's icon; without any crumbs an icon-only crumb is added.
				if (breadcrumbs.size() > 0) {
					// Check if the uri contains the device path signaling it's a usb device
					String deviceUri = ASTRO.getInstance().getPreferenceStore("firststart", Context.MODE_PRIVATE).getString("usb.device.path", "");
					// A Uri containing the stored usb.device.path preference gets the usb icon; an
					// empty preference skips that check and the scheme decides.
					int iconRes = (!deviceUri.isEmpty() && shortcutUri != null && shortcutUri.toString().contains(deviceUri)) ?
							BreadcrumbUtils.iconForScheme(ASTRO.getInstance(), "usb") :
							BreadcrumbUtils.iconForScheme(ASTRO.getInstance(), shortcutUri == null ? null : shortcutUri.getScheme());
					breadcrumbs.get(0).setIconRes(iconRes);
				} else {
					// With no crumbs at all, the list still returns one icon-only crumb pointing
					// at the shortcut Uri.
					breadcrumbs.add(new BreadcrumbItem(BreadcrumbUtils.iconForScheme(ASTRO.getInstance(), shortcutUri == null ? null : shortcutUri.getScheme()), shortcutUri));
				}
			} else {
				// Search and recent panels...
				if (breadcrumbs.size() == 0) {
					String name = shortcut.getName();
					if (shortcutUri != null && !Strings.isNullOrEmpty(name)) {
						breadcrumbs.add(new BreadcrumbItem(name, shortcutUri));
					}
				}
				if (breadcrumbs.size() > 0) {
					breadcrumbs.get(0).setIconRes(R.drawable.ic_search);
				}
			}
		}
		AppLog.info("BreadcrumbUtils", String.format(Locale.CANADA, "<-- getBreadcrumbItems(Breadcrumbs size: %d", breadcrumbs.size()));
		return breadcrumbs;
	}

	public static void openBreadcrumb(AstroActivity act, BreadcrumbItem crumb, int position) {
		Uri uri = crumb.getUri();
		// The crumb becomes a non-editable shortcut typed as a plain directory and timestamped
		// before it launches.
		SearchShortcut shortcut = new SearchShortcut();
		shortcut.setUri(uri);
		shortcut.setType(MimeType.DIR_PLAIN.toString());
		shortcut.setEditable(false);
		shortcut.updateTimeStamp();
		shortcut.launch(act, null);
	}

	/**
	 * Trim the supplied crumb based on position and crumb size.
	 */
	private static Uri cutPath(Uri crumb, final int position, final int size) {
		AppLog.info("BreadcrumbUtils", String.format(Locale.CANADA, "--> cut(crumb: %s, position: %d, path length: %d", crumb, position, size));
		Uri.Builder builder = crumb.buildUpon();
		builder.path("/"); // Clears the path for the crumb passed in.
		if (position >= 0) {
			List<String> path = crumb.getPathSegments();
			// Drops one trailing segment per crumb after this position: 3 Uri segments, size 3,
			// position 0 gives end 3 - 2 = 1, keeping only the first segment.
			int end = path.size() - (size - (position + 1));
			for (int i = 0; i < end && i < path.size(); i++) {
                builder.appendPath(path.get(i));
            }
		}
		Uri rc = builder.build();
		AppLog.info("BreadcrumbUtils", String.format(Locale.CANADA, "<-- cut(%s)", rc));
		return rc;
	}
}
