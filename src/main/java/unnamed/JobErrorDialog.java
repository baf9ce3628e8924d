/*
 * Shows progress for a running job and closes when the job ends. The JobId is stored in arguments
 * under the key that getJobArgumentKey reports, so the loader-based parent class can load events
 * for it. Each Message it delivers arrives in onLoadFinished: progress events update the two text
 * and bar pairs, and cancel or finish events close the dialog. Background only hides the dialog,
 * while Cancel asks JobDispatcher to stop the job and leaves the dialog open until an end event
 * arrives.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobDisplayInfo;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobId;

import unnamed.DialogButtons.ButtonType;

public class JobErrorDialog extends JobLoaderDialog {

  public static JobErrorDialog createForJob(JobId jobId) {
    return createWithTitle(jobId, null);
  }

  public static JobErrorDialog createWithTitle(JobId jobId, String title) {
    return newInstance(jobId, title, null);
  }

  /**
   * Title and message may be null. In that case onViewStateRestored keeps the default title and
   * hides the message view.
   */
  public static JobErrorDialog newInstance(JobId jobId, String title, String message) {
    Bundle args = new Bundle();
    args.putParcelable("com.weltaza.astro.id", jobId);
    args.putString("com.weltaza.astro.title", title);
    args.putString("com.weltaza.astro.message", message);
    JobErrorDialog dialogFragment = new JobErrorDialog();
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  private TextView messageView;
  private TextView progressOneText;
  private TextView progressTwoText;
  private ProgressBar progressOneBar;
  private ProgressBar progressTwoBar;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    messageView = (TextView) view.findViewById(R.id.tv_message);
    progressOneText = (TextView) view.findViewById(R.id.tv_progress_one);
    progressTwoText = (TextView) view.findViewById(R.id.tv_progress_two);
    progressOneBar = (ProgressBar) view.findViewById(R.id.pb_progress_one);
    progressTwoBar = (ProgressBar) view.findViewById(R.id.pb_progress_two);
  }

  @Override
  public void onViewStateRestored(Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    AppLog.debug("JobProgress", "onViewStateRestored savedInstance:", savedInstanceState);

    // On recreation the views keep their restored state, so this argument-based setup only runs on
    // first display.
    if (savedInstanceState != null) {
      return;
    }

    Bundle args = getArguments();
    String title = args.getString("com.weltaza.astro.title");
    String message = args.getString("com.weltaza.astro.message");

    if (!Strings.isNullOrEmpty(title)) {
      AppLog.debug(this, "onViewStateRestored  setting title to ", title);
      dialog.setTitle(title);
    }

    if (Strings.isNullOrEmpty(message)) {
      messageView.setVisibility(View.GONE);
    } else {
      messageView.setVisibility(View.VISIBLE);
      messageView.setText(message);
    }

    progressOneText.setVisibility(View.GONE);
    progressTwoText.setVisibility(View.GONE);
    // hide progress bar
    progressTwoBar.setVisibility(View.GONE);
    // The first bar spins until the first progress event gives it a real value in updateProgress.
    progressOneBar.setIndeterminate(true);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onLoadFinished(Loader<Message> loader, Message data) {
    onLoadFinishedSuccess(loader, data);
  }

  public void onLoadFinishedSuccess(Loader<Message> loader, Message msg) {
    AppLog.verbose(this, "onLoadFinishedSuccess", "msg: ", msg);
    final JobEvent event = JobEvent.fromMessage(msg);
    switch (event) {
    case JOB_PROGRESS:
      // The payload of a progress event must be a JobDisplayInfo wrapped in JobEventData; any
      // other type makes this cast throw.
      final JobDisplayInfo data = (JobDisplayInfo) ((JobEvent.JobEventData) msg.obj).data.get();
      updateProgress(data);
      break;
    case JOB_CANCELED:
    case JOB_FINISHED:
      onJobStatusChanged(event);
      // dismissAllowingStateLoss lets the dialog close even when the event arrives after the
      // activity has saved its state, where plain dismiss would throw.
      dialog.dismissAllowingStateLoss();
      break;
    default:
      break;
    }
  }

  @Override
  protected String getJobArgumentKey() {
    return "com.weltaza.astro.id";
  }

  @Override
  public void onDialogButton(ButtonType button) {
    switch (button) {
    // The Background button closes the dialog without sending a cancel.
    case Positive:
      dialog.dismiss();
      break;
    case Negative:
      AppLog.debug(this, "Canceling job");
      // Nothing is dismissed here. The dialog closes when the loader reports JOB_CANCELED or
      // JOB_FINISHED.
      JobDispatcher.sendCancel(getActivity(), job);
      break;
    default:
      break;
    }
  }

  @Override
  public int[] getButtonLabels() {
    return new int[] {R.string.background, R.string.cancel };
  }

  /**
   * A negative value means there is no value for that bar. For example, progress 40 makes bar one
   * determinate at 40, while progress -1 hides it. A secondaryProgress of -1 leaves the second bar
   * as it was, which is hidden after the initial setup.
   */
  public void updateProgress(JobDisplayInfo jobDisplayInfo) {
    dialog.setTitle(jobDisplayInfo.title);
    dialog.setDialogIconRes(jobDisplayInfo.iconResId);

    if (Strings.isNullOrEmpty(jobDisplayInfo.subtitle)) {
      // INVISIBLE rather than GONE keeps the line's space in the layout, so the bar below does not
      // shift between updates.
      progressOneText.setVisibility(View.INVISIBLE);
    } else {
      progressOneText.setVisibility(View.VISIBLE);
      progressOneText.setText(jobDisplayInfo.subtitle);
    }

    if (jobDisplayInfo.progress >= 0) {
      progressOneBar.setProgress(jobDisplayInfo.progress);
      progressOneBar.setIndeterminate(false);
    } else {
      progressOneBar.setVisibility(View.GONE);
    }

    if (jobDisplayInfo.secondaryProgress >= 0) {
      if (Strings.isNullOrEmpty(jobDisplayInfo.detail)) {
        progressTwoText.setVisibility(View.INVISIBLE);
      } else {
        progressTwoText.setVisibility(View.VISIBLE);
        progressTwoText.setText(jobDisplayInfo.detail);
      }
      progressTwoBar.setVisibility(View.VISIBLE);
      progressTwoBar.setProgress(jobDisplayInfo.secondaryProgress);
    }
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
    return R.layout.dialog_progress;
  }

  @Override
  public String getDialogTag() {
    return "JobProgress";
  }
}
