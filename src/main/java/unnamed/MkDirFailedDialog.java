/*
 * Reports that creating a folder failed and lets the user retry or cancel the job that hit the
 * error. The failure and the job's JobId come in arguments and are read in onCreate. Retry sends
 * the failure back to that job wrapped in a SingleItemParcel, Cancel sends a cancel, and both then
 * close the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;

import unnamed.DialogButtons.ButtonType;

public class MkDirFailedDialog extends BaseDialogFragment2 {

  public static MkDirFailedDialog newInstance(JobId jobId, UriMessageException ex) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.EXCEPTION", ex);
    args.putParcelable("com.weltaza.astro.ID", jobId);
    MkDirFailedDialog dialogFragment = new MkDirFailedDialog();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  private UriMessageException exception;
  private JobId jobId;

  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Bundle args = getArguments();
    BundleUtils.withClassLoader(args);
    exception = (UriMessageException) args.getParcelable("com.weltaza.astro.EXCEPTION");
    jobId = (JobId) args.getParcelable("com.weltaza.astro.ID");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    TextView messageView = (TextView) view.findViewById(R.id.tv_message);
    // The text is the failed_to_create_folder string, a space, then the exception's own message.
    messageView.setText(getString(R.string.failed_to_create_folder) + " " + exception.message);
  }

  /**
   * Reuses the same exception, whose uri is logged here, as the payload of the command sent to the
   * job.
   */
  private void retry() {
    AppLog.debug(this, "Retrying making directory ", exception.uri);
    SingleItemParcel parcel = new SingleItemParcel(exception);
    JobDispatcher.sendCommand(getActivity(), jobId, parcel);
    dialog.dismiss();
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    case Positive:
      retry();
      break;
    case Negative:
      JobDispatcher.sendCancel(getActivity(), jobId);
      dialog.dismiss();
      break;
    // Any other button is passed to the base class.
    default:
      super.onDialogButton(button);
      break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.retry, R.string.cancel };
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.operation_failed;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "MkDirFailed";
  }

}
