/*
 * Offers to start a job again after a failure, using the job id that createWithJob puts in the
 * arguments. onViewCreated sets the fixed message and reads the id, throwing if it is missing.
 * Retry sends a start for that job through JobDispatcher, and Cancel only dismisses.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

public class RetryDialog extends BaseDialogFragment2 {
    private TextView messageView;
    private JobId job;

    public static RetryDialog createWithJob(JobId job) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("job_id", job);
        RetryDialog dialog = new RetryDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return null;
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
        return 0;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_message;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        messageView.setText(R.string.retry_dialog_message);
        // The check runs after the message is set, so a dialog without the id fails while its view
        // is built. job is set only here, so onDialogButton relies on onViewCreated having run.
        if (getArguments() == null
                || !getArguments().containsKey("job_id")) {
            throw new IllegalStateException(
                    "RetryDialogFragment missing required attribute(s)");
        }
        job = getArguments().getParcelable("job_id");
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                // Sends a start for the same job id rather than building a new job.
                JobDispatcher.sendStart(getActivity(), job);
                dialog.dismiss();
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }
}
