/*
 * Shows the error message of a failed drive job and lets the user restart or cancel that same job.
 * newInstance stores the job id and exception as fragment arguments, and onCreate reads them back.
 * Once the view exists, the message comes from the exception's error type. The Positive button
 * sends a start for the job and the Negative button sends a cancel; each then dismisses the
 * dialog.
 */
package unnamed;

import static com.weltaza.astro.util.BundleUtils.withClassLoader;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.module.google.drive.DriveException;

import unnamed.DialogButtons.ButtonType;

public class DriveErrorDialog extends BaseDialogFragment2 {
  private JobId job;
  private DriveException exception;

  public static DriveErrorDialog newInstance(JobId job, DriveException e) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.ID", job);
    args.putParcelable("com.weltaza.astro.EXCEPTION", e);
    DriveErrorDialog fragment = new DriveErrorDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The job and exception are always taken from the arguments, so they come back the same after
    // the fragment is recreated.
    Bundle args = getArguments();
    withClassLoader(args);
    exception = args.getParcelable("com.weltaza.astro.EXCEPTION");
    job = args.getParcelable("com.weltaza.astro.ID");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((TextView) view.findViewById(R.id.tv_message)).setText(exception.errorType.message);
  }

  private void retry() {
    // Retry sends a start for the existing JobId instead of building a new job.
    JobDispatcher.sendStart(getActivity(), job);
    dialog.dismiss();
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
        retry();
        break;
      }

      case Negative: {
        JobDispatcher.sendCancel(getActivity(), job);
        dialog.dismiss();
        break;
      }

      // Button types other than Positive and Negative are left to the base class.
      default: {
        super.onDialogButton(buttonType);
        break;
      }
    }
  }

  @Override
  public int[] getButtonLabels() {
    // The two labels read retry and cancel, matching what the Positive and Negative cases do.
    return new int[]{R.string.retry, R.string.cancel};
  }

  @Override
  public int getDialogIconResId() {
    return R.drawable.google_drive_icon_color_small;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.google_drive;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "DriveError";
  }
}
