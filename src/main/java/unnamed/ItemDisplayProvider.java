package unnamed;

import android.graphics.drawable.Drawable;

/**
 * Supplies a name and icon for a CONTEXT; isSupported says whether this provider applies.
 */
public interface ItemDisplayProvider<CONTEXT> {

	boolean isSupported(CONTEXT context);

	String getDisplayName(CONTEXT context);

	Drawable getIcon(CONTEXT context);

	void refresh(CONTEXT context);

}
