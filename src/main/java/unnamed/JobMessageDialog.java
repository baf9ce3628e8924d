/*
 * Shows a message about a job with a single OK button. Pressing it reports the "JobMessage" result
 * to any presenter, sends a cancel for the stored JobId through JobDispatcher, and closes the
 * dialog. Title resource, message and JobId travel in arguments and are read in onCreate. The
 * message is written to the view in onViewStateRestored, after onViewCreated has looked that view
 * up.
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

public class JobMessageDialog extends BaseDialogFragment2 {

  /**
   * This field is static and so shared by all instances. Each newInstance or onCreate call
   * overwrites it, and getDialogTitleResId returns whichever value was written last.
   */
  private static int titleRes;

  public static JobMessageDialog newInstance(JobId jobId, int title, String message) {
    JobMessageDialog dialogFragment = new JobMessageDialog();
    Bundle args = new Bundle();
    args.putInt("com.weltaza.astro.TITLE", title);
    args.putString("com.weltaza.astro.MSG", message);
    args.putParcelable("com.weltaza.astro.JOBID", jobId);
    dialogFragment.setArguments(args);
    // Also stored here, not only in onCreate, so getDialogTitleResId has a value as soon as the
    // dialog is built.
    JobMessageDialog.titleRes = title;
    return dialogFragment;
  }

  private String message;
  private JobId jobId;
  private TextView messageView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle args = getArguments();
    BundleUtils.withClassLoader(args);
    titleRes = args.getInt("com.weltaza.astro.TITLE");
    message = args.getString("com.weltaza.astro.MSG");
    jobId = args.getParcelable("com.weltaza.astro.JOBID");
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageView = (TextView) view.findViewById(R.id.tv_message);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    messageView.setText(message);
  }

  /**
   * Replaces the id read from arguments but does not write it back to them, so a recreated
   * fragment reads the original id again in onCreate.
   */
  public void setJobId(JobId jobId) {
    this.jobId = jobId;
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    case Positive:
      if (null != presenter) {
        presenter.onResult("JobMessage", button);
      }
      // The cancel goes to jobId, which is either the argument value or the value last set by
      // setJobId.
      JobDispatcher.sendCancel(getActivity(), jobId);

      dialog.dismiss();
      break;
    default:
      super.onDialogButton(button);
      break;
    }

  }

  @Override
  public int[] getButtonLabels() {
    return new int[] { R.string.ok };
  }

  @Override
  public int getDialogTitleResId() {
    return titleRes;
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_message;
  }

  @Override
  public String getDialogTag() {
    return "JobMessage";
  }
}
