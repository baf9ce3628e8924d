/*
 * Asks the user whether a job may continue with a new name whose extension differs, then answers
 * the job through JobDispatcher. createWithJobAndName puts the job id and new name in the
 * arguments, and onCreate reads them back, so that factory is the only shown way to build a usable
 * dialog. Continue sends a RenameArgs command carrying the new name, and Cancel sends a cancel for
 * the job; both then dismiss.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;

public class ExtensionChangeDialog extends BaseDialogFragment2 {

    private JobId job;
    private String newName;

    public static ExtensionChangeDialog createWithJobAndName(JobId job,
                                                             String newName) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("com.weltaza.astro.ID", job);
        bundle.putString("com.weltaza.astro.NEW_NAME", newName);
        ExtensionChangeDialog frag = new ExtensionChangeDialog();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public String getDialogTag() {
        return "JobCommandExtensionChange";
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.continue_text, R.string.cancel };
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // Runs before getParcelable reads the JobId. Arguments must be present here, since the
        // bundle is used without a null check.
        BundleUtils.withClassLoader(bundle);
        job = bundle.getParcelable("com.weltaza.astro.ID");
        newName = bundle.getString("com.weltaza.astro.NEW_NAME");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView message = (TextView) view.findViewById(R.id.tv_message);
        TextView subtitle = (TextView) view.findViewById(R.id.tv_subtitle);

        message.setText(R.string.extension_change_warning);
        subtitle.setText(R.string.change_extension_confirmation);
    }

    private void resume() {
        AppLog.verbose("JobCommandExtensionChange", "Resuming job");
        RenameArgs renameArgs = new RenameArgs(newName);
        // The job receives the rename as a command rather than being started again, and the dialog
        // closes right after sending.
        JobDispatcher.sendCommand(getActivity(), job, renameArgs);
        dialog.dismiss();
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive:
                resume();
                break;
            case Negative:
                // Cancelling here cancels the job itself, not only the prompt.
                JobDispatcher.sendCancel(getActivity(), job);
                dialog.dismiss();
                break;
            default:
                super.onDialogButton(buttonType);
        }
    }
}
