/*
 * Lets the user choose the directory shown at start-up, built on DirectoryDialog's dirName, dirUri
 * and messageView. The choice comes from saved state or from two preferences, a display name and a
 * URI string, and Positive writes both back together. Negative resets to the home entry with a
 * null URI without saving.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.UriUtils;

public final class StartScreenDialog extends DirectoryDialog {

    public static StartScreenDialog createStartScreenDialog() {
        return new StartScreenDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null &&
                savedInstanceState.containsKey("dir.name") &&
                savedInstanceState.containsKey("dir.uri")) {

            dirName = savedInstanceState.getString("dir.name");
            dirUri = savedInstanceState.getParcelable("dir.uri");

        } else {
            // Unset preferences give the localized home label and an empty URI string, and
            // UriUtils.parseUri turns that string into dirUri.
            dirName = ViewPrefs.getPrefs().getString(
                    "home_dir_name", getString(R.string.home));

            dirUri = UriUtils.parseUri(ViewPrefs.getPrefs().getString(
                    "home_directory", ""));
        }
    }

    @Override
    protected void updateSubtitle() {
        // Skipped while detached, since getServiceName needs the activity as context.
        if (getActivity() != null) {
            String providerName = UriUtils.getServiceName(getActivity(), dirUri);
            // A service name P and directory D show as "P - D"; an empty service name shows
            // dirName alone.
            String subtitle = providerName.isEmpty() ? dirName : providerName.concat(" - ").concat(dirName);
            messageView.setText(subtitle);
        }
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                ViewPrefs.getPrefs()
                        .edit()
                        .putString("home_dir_name", dirName)
                        .putString("home_directory",
                                dirUri == null ? "" : dirUri.toString())
                        .apply();
                dialog.dismiss();
                break;
            case Negative:
                dirName = getString(R.string.home);
                dirUri = null;
                messageView.setText(dirName);
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }

    @Override
    public String getDialogTag() {
        return "SetStartScreen";
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.start_up_preference;
    }
}
