/*
 * Asks the user to confirm a rename that changes a file's extension, and renames only if they
 * confirm. The source URI and the new name travel as fragment arguments. Positive builds a file
 * job holding a single rename and runs it through ProgressDismissJob. Negative just closes the
 * dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.ProgressDismissJob;

import unnamed.DialogButtons.ButtonType;

public class ExtensionChangedDialog extends BaseDialogFragment2 {
  private String newName;
  private Uri sourceUri;

  public static ExtensionChangedDialog newInstance(Uri uri, String newName) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.src", uri);
    args.putString("com.weltaza.astro.new_name", newName);

    ExtensionChangedDialog fragment = new ExtensionChangedDialog();
    fragment.setArguments(args);

    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    sourceUri = args.getParcelable("com.weltaza.astro.src");
    newName = args.getString("com.weltaza.astro.new_name");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    TextView message = (TextView) view.findViewById(R.id.tv_message);
    TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
    // Both lines of text are fixed string resources, so neither the file nor the new name appears
    // in the dialog.
    message.setText(R.string.extension_change_warning);
    subtitle.setText(R.string.change_extension_confirmation);
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    // Only Positive and Negative are handled. There is no default branch, so other button types do
    // nothing here.
    switch (buttonType) {
      case Positive: {
        AppLog.debug(this, "EXTENSION CHANGE DIALOG ", sourceUri.toString(), " ", newName);
        // The job holds one rename of sourceUri to newName, with the boolean flag passed as false.
        final FileOperationJob job = new FileOperationJob.Builder()
            .addRename(sourceUri, newName, false)
            .build();
        // The job is started against the activity before the dialog dismisses.
        new ProgressDismissJob(getActivity(), job).start();

        dialog.dismiss();
        break;
      }

      case Negative: {
        dialog.dismiss();
        break;
      }
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.continue_text, R.string.cancel};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.extension_changed;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_extension_changed;
  }

  @Override
  public String getDialogTag() {
    return "ExtensionChanged";
  }
}
