/*
 * Keeps a process-wide cache of typefaces keyed by id, filled on demand under the class lock so
 * concurrent first calls create a font only once.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.util.SparseArray;

/**
 * Loads the usage-data SDK views' fonts from the app's assets, by the id of the views' typeface
 * attribute (0 regular, 1 light, 2 medium, 3 bold). Each font is loaded once.
 */
public final class FontLoader {

	private static final String[] FONT_ASSETS = {
			"fonts/regular.ttf",
			"fonts/light.ttf",
			"fonts/medium.ttf",
			"fonts/bold.ttf",
	};

	private static final SparseArray<Typeface> cache = new SparseArray<>();

	private FontLoader() {
	}

	/**
	 * @return the font, or null for an unknown id or an asset that can't be read
	 */
	public static synchronized Typeface loadTypeface(Context context, int typefaceId) {
		// Ids outside the asset table give null without touching the cache.
		if (typefaceId < 0 || typefaceId >= FONT_ASSETS.length) {
			return null;
		}
		Typeface typeface = cache.get(typefaceId);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSETS[typefaceId]);
				// Only successful loads are cached, so an unreadable asset is retried on each
				// call.
				cache.put(typefaceId, typeface);
			} catch (RuntimeException e) {
				AppLog.warn("FontLoader", "Unable to read " + FONT_ASSETS[typefaceId], e);
			}
		}
		return typeface;
	}
}
