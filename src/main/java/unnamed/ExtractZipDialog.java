/*
 * Shows a zip file's name, entry count and size, and offers to extract it into the current
 * directory, preview it, or cancel. onCreate turns the file's URI into a zip-scheme URI rooted at
 * "/", which both actions share. Extract copies from that URI into curDir through a file job;
 * preview opens it in browse mode. The dialog listens to the extract job, and on any event from it
 * shows a job error dialog and closes.
 */
package unnamed;

import static com.weltaza.astro.util.UriUtils.buildUri;
import static unnamed.BinaryUnitType.formatBytes;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.gui.filepanel.FilePanelModes;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher.JobListener;
import com.weltaza.astro.jobs.JobId;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipFile;

import unnamed.DialogButtons.ButtonType;

public class ExtractZipDialog extends BaseDialogFragment2 implements JobListener {
    private FileInfo fileInfo;
    private Uri zipUri;
    private Uri curDir;

    @Override
    public int getDialogIconResId() {
        return R.drawable.ic_extract;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.extract;
    }

    public static ExtractZipDialog newInstance(Uri curDir, FileInfo zip) {
        Bundle args = new Bundle();
        args.putParcelable("file.info", zip);
        args.putParcelable("com.weltaza.astro.curDir", curDir);

        ExtractZipDialog dialog = new ExtractZipDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        curDir = args.getParcelable("com.weltaza.astro.curDir");
        fileInfo = (FileInfo) args.getParcelable("file.info");
        // Built once here from the file's URI; extract() and the preview case both use it.
        zipUri = buildUri("zip", fileInfo.uri(), "/");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView name = (TextView) view.findViewById(R.id.tv_file_name);
        TextView total = (TextView) view.findViewById(R.id.tv_num_files);
        TextView size = (TextView) view.findViewById(R.id.tv_file_size);

        name.setText(fileInfo.name);

        // Stays 0 if the archive can't be opened, so the dialog still shows, with a count of zero.
        int numFiles = 0;
        try {
            // Opens the archive through the URI's path as a local File. ZipFile.size() counts
            // every entry, directory entries included.
            numFiles = new ZipFile(new File(fileInfo.uri().getPath())).size();
        } catch (IOException e) {
            AppLog.error("Extract", e.getMessage(), e);
        }

        // The plural form is chosen by numFiles and filled with it; for 3 entries, the "3 files"
        // form is wrapped by the new_usb_total string.
        String numFilesAsString = String.format(
                Locale.getDefault(),
                getContext().getResources().getQuantityString(R.plurals.files_quantity,
                        numFiles), numFiles);

        String numFilesString = String.format(Locale.getDefault(),
                getString(R.string.new_usb_total), numFilesAsString);
        total.setText(numFilesString);

        // A %s is appended to the size label and then filled with the formatted byte count from
        // fileInfo.size.
        String fileSize = getString(R.string.package_act_size) + " %s";
        fileSize = String
                .format(Locale.getDefault(), fileSize, formatBytes(getContext(), fileInfo.size));
        size.setText(fileSize);
    }

    @Override
    public void onDialogButton(ButtonType buttonType) {
        switch (buttonType) {
            case Positive: {
                // The job is started before the dialog dismisses; extract() registers this
                // fragment as the job's listener.
                extract();
                dialog.dismiss();
                break;
            }

            case Negative: {
                dialog.dismiss();
                break;
            }

            case Neutral: {
                // Preview browses the archive's root.
                SearchShortcut shortcut = new SearchShortcut(zipUri);
                shortcut.applyDefaults(FilePanelModes.Mode.BROWSE);
                FileOpenHelper.open((AstroActivity) getActivity(), shortcut);
                dialog.dismiss();
                break;
            }

            default: {
                super.onDialogButton(buttonType);
                break;
            }
        }
    }

    @Override
    public int[] getButtonLabels() {
        // The three labels are handled as Positive, Negative and Neutral in onDialogButton.
        return new int[] {
                R.string.extract, R.string.cancel, R.string.preview
        };
    }


    @Override
    public void onJobEvent(JobId id, JobArgs args) {
        JobErrorDialog.createForJob(id).show(getActivity().getSupportFragmentManager(),
                getDialogTag());
        dialog.dismiss();
    }

    private void extract() {
        FileOperationJob job = new FileOperationJob.Builder().addCopy(zipUri, curDir, false).build();
        ProgressDismissJob dismissJob = new ProgressDismissJob(getContext(), job);
        // The listener is added before start(), so no event from the job is missed.
        dismissJob.addListener(this);
        dismissJob.start();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_extract_zip;
    }

    @Override
    public String getDialogTag() {
        return "Extract";
    }
}
