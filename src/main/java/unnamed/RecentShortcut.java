/*
 * Builds shortcuts in the RECENT category, filling in the launch target, action, flags and
 * category only where the shortcut lacks them, and choosing a panel mode before launching from
 * FileChooserActivity.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltaza.astro.FileChooserActivity;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

public class RecentShortcut extends PanelShortcut {

    public RecentShortcut() {
        super();

        init();
    }

    public RecentShortcut(Bundle bundle) {
        super(bundle);

        init();
    }

    /**
     * Each default applies only when missing: getFlags reads 0 when no flags are stored, and
     * RECENT is added only while the category list is empty, so a bundle with other categories
     * gets no RECENT.
     */
    private void init() {
        if (getComponent() == null) {
            setComponentClass(MainActivity2.class);
        }
        if (getAction() == null) {
            setAction(Intent.ACTION_VIEW);
        }
        if (getFlags() == 0) {
            setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        if (getCategories().size() == 0) {
            addCategoryName(ShortcutType.RECENT.name());
        }
    }

    @Override
    public void launch(Context context, Intent additionalData) {
        if (context instanceof FileChooserActivity) {
            if (FileChooserActivity.isCreateShortcutMode()) {
                setPanelMode(FilePanelModes.Mode.CREATE_SHORTCUT);
            } else {
                setPanelMode(FilePanelModes.Mode.BROWSE);
            }
        }
        super.launch(context, additionalData);
    }

}
