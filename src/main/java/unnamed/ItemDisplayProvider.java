package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Supplies a name and icon for a CONTEXT; supported says whether this provider applies.
 */
public interface ItemDisplayProvider<CONTEXT> {

	boolean supported(CONTEXT context);

	String displayName(CONTEXT context);

	Drawable icon(CONTEXT context);

	void refreshItem(CONTEXT context);

}
