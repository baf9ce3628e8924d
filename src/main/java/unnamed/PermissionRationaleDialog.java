/*
 * Explains why permissions are needed. It runs in one of two modes, chosen by the "showSettings"
 * argument. In settings mode, it builds a message that points the user to the app settings, and
 * its positive button opens those settings. Otherwise, it shows an HTML explanation, and its
 * positive button requests the permissions passed in, or all permissions when none were given.
 * Both onViewCreated and onDialogButton read the same arguments.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.PermissionUtil;
import com.weltaza.astro.R;
import com.weltaza.astro.util.StringUtils;

import unnamed.DialogButtons.ButtonType;

public class PermissionRationaleDialog extends BaseDialogFragment2 {
    /**
     * Filled in onViewCreated and read in onDialogButton; it is null when the arguments have no
     * "permissions" array.
     */
    private String[] permissions;

    /**
     * Builds the argument bundle; newInstanceFromArgs also accepts a bundle built elsewhere, as
     * long as it uses the same two keys.
     */
    public static PermissionRationaleDialog newInstance(boolean showSettings, String[] permissions) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("showSettings", showSettings);
        bundle.putStringArray("permissions", permissions);

        return newInstanceFromArgs(bundle);
    }

    public static PermissionRationaleDialog newInstanceFromArgs(Bundle args) {
        PermissionRationaleDialog dialog = new PermissionRationaleDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView messageView = (TextView) view.findViewById(R.id.tv_message);

        boolean showSettings = getArguments().getBoolean("showSettings");
        permissions = getArguments().getStringArray("permissions");

        if (showSettings) {
            String rawString = getResources().getString(R.string.permission_required);

            // The string is formatted only when it has exactly two %s placeholders. Otherwise it
            // is shown raw, so a translation with a different placeholder count cannot break
            // String.format.
            if (StringUtils.countOccurrences(rawString, "%s") == 2) {
                String permissions = getResources().getString(R.string.permissions);
                String settings = getResources().getString(R.string.permission_required_settings_apps);

                String adjustedString = String.format(rawString, permissions, settings);
                // indexOf finds the first match, so if either inserted word also appears earlier
                // in the text, its italic span lands on that earlier spot.
                int permissionsIndex = adjustedString.indexOf(permissions);
                int settingsIndex = adjustedString.indexOf(settings);

                SpannableStringBuilder string = new SpannableStringBuilder(adjustedString);
                // Each span covers exactly the inserted text, from its index to the index plus its
                // length.
                string.setSpan(new StyleSpan(Typeface.ITALIC), permissionsIndex, permissionsIndex + permissions.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                string.setSpan(new StyleSpan(Typeface.ITALIC), settingsIndex, settingsIndex + settings.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                messageView.setText(string);
            } else {
                messageView.setText(rawString);
            }
        } else {
            messageView.setText( Html.fromHtml(getString(R.string.permission_explanation)));
        }

        // Replaces the single ok label from getButtonLabels with a mode-specific label.
        if (showSettings) {
            dialog.setButtonLabel(ButtonType.Positive, getString(R.string.settings));
        } else {
            dialog.setButtonLabel(ButtonType.Positive, getString(R.string.ok));
        }
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                // The mode is read again from the arguments, so it always matches the text shown
                // in onViewCreated.
                if (getArguments().getBoolean("showSettings")) {
                    PermissionUtil.showPermissionSettings(getActivity());
                } else {
                    // A null array falls back to requesting every permission.
                    if (permissions != null)
                        PermissionUtil.requestPermissions(getActivity(), permissions);
                    else
                        PermissionUtil.requestAllPermissions(getActivity());
                }
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[]{R.string.ok};
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public String getDialogTag() {
        return "PermissionRational";
    }
}
