/*
 * Renames a file as a command to a running job. onCreate resolves the FileInfo of the target uri,
 * either at once or on a background AsyncTask for account-backed file systems. A press of Rename
 * can therefore come before the info is ready. In that case the name is kept in pendingName, a
 * progress bar is shown, and the task's completion calls performRename again. Once the info is
 * known, a change of extension on a file goes to a confirmation dialog, and any other rename goes
 * straight to the job as RenameArgs.
 */
package unnamed;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;
import com.weltaza.astro.util.AstroUtils;

import unnamed.DialogButtons.ButtonType;

public class RenameDialog extends BaseDialogFragment2 implements TextWatcher {

    /**
     * May be written by ResolveFileTask on a background thread. While it is null, the rename is
     * deferred.
     */
    private FileInfo fileInfo;

    private EditText nameInput;
    private ProgressBar mProgressBar;
    private String oldName;

    /**
     * True if the rename should run as soon as the file info has been resolved.
     */
    private boolean renamePending;
    private JobId job;
    /**
     * Holds the name entered while fileInfo was still unresolved; ResolveFileTask hands it back to
     * performRename.
     */
    private String pendingName;

    public static RenameDialog newInstance( JobId job, String oldName, Uri uri) {
        Bundle args = new Bundle();
        args.putParcelable( "com.weltaza.astro.ID", job );
        args.putString( "com.weltaza.astro.OLD_NAME", oldName );
        args.putParcelable( "com.weltaza.astro.URI", uri);

        RenameDialog d = new RenameDialog();
        d.setArguments( args );
        return d;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        final Bundle args = getArguments();
        BundleUtils.withClassLoader( args );
        job = args.getParcelable( "com.weltaza.astro.ID" );
        oldName = args.getString( "com.weltaza.astro.OLD_NAME" );
        Uri uri = args.getParcelable( "com.weltaza.astro.URI" );

        // A ParcelableException from looking up or reading the file falls back to a FileInfo built
        // from the uri alone, so fileInfo is still set.
        try {
            FileSource file = FileSystemRegistry.getInstance().getFile(uri);
            if (file.getProvider() instanceof AccountFileSystem) {
                new ResolveFileTask().execute(file);
            } else {
                fileInfo = file.getInfo();
            }
        } catch ( ParcelableException e) {
            AppLog.debug(this, e.getMessage());
            fileInfo = FileInfo.from(uri);
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        nameInput = (EditText) view.findViewById( R.id.et_input_one );
        nameInput.addTextChangedListener( this );
        mProgressBar = (ProgressBar) view.findViewById( R.id.progress_loading );
    }

    @Override
    public void onViewStateRestored( Bundle savedInstanceState ) {
        super.onViewStateRestored( savedInstanceState );

        // The old name is filled in only on first creation, so text the user typed survives a
        // recreation.
        if ( savedInstanceState == null ) {
            nameInput.setText( oldName );
        }

        // Brings the Rename button's enabled state in line with the current text.
        afterTextChanged( nameInput.getText() );
    }

    @Override
    public void onResume() {
        super.onResume();
        nameInput.requestFocus();
    }

    /**
     * If fileInfo is null, only pendingName is stored and nothing else happens. Once it is
     * resolved, an empty name does nothing and leaves the dialog open. For example, renaming the
     * file "a.txt" to "a.md" opens ExtensionChangeDialog, while a directory, or a change to
     * "b.txt", sends RenameArgs directly.
     */
    private void performRename(String newName) {
        AppLog.debug(this, "NCC - Old name: ", oldName, " New name: ", newName);
        if (fileInfo != null) {
            mProgressBar.setVisibility( View.GONE );
            if ( !Strings.isNullOrEmpty(newName) ) {
                if ( !AstroUtils.sameFileExtension(newName, oldName)
                        && !fileInfo.isDir ) {
                    AppLog.debug( this, "NCC - Changed Extensions" );
                    ExtensionChangeDialog.createWithJobAndName( job, newName ).show(
                            getActivity().getSupportFragmentManager(), "RenameJobCommand" );
                } else {
                    RenameArgs args = new RenameArgs(newName);
                    JobDispatcher.sendCommand( getActivity(), job, args );
                }
                dialog.dismiss();
            }
        } else {
            pendingName = newName;
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {}

    @Override
    public void afterTextChanged( Editable s ) {
        // Rename is enabled only while the text is not empty.
        dialog.setButtonEnabled(ButtonType.Positive, !Strings.isNullOrEmpty(s.toString()));
    }

    @Override
    public void onDialogButton( ButtonType buttonType) {
        switch ( buttonType ) {
            case Positive:
                // The flag is set before performRename so that a later resolve knows the user has
                // already confirmed.
                renamePending = true;
                if ( fileInfo == null) {
                    // The progress bar stays visible until performRename runs with a resolved
                    // fileInfo.
                    mProgressBar.setVisibility( View.VISIBLE );
                }

                performRename(nameInput.getText().toString());
                break;
            case Negative:
                JobDispatcher.sendCancel( getActivity(), job );
                dialog.dismiss();
                break;
            default:
                super.onDialogButton( buttonType );
        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.rename, R.string.cancel };
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.rename;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_one_input;
    }

    @Override
    public String getDialogTag() {
        return "RenameJobCommand";
    }

    /**
     * Resolves the target file info in the background when it cannot be
     * resolved immediately.
     */
    private class ResolveFileTask extends AsyncTask<FileSource, Void, Void> {

        @Override
        protected Void doInBackground( FileSource... params ) {

            // Only exactly one FileSource is handled; any other count leaves fileInfo as it was.
            if ( params == null || params.length != 1 ) return null;

            // The same ParcelableException fallback as in onCreate, using the source's own uri.
            try {
                fileInfo = params[0].getInfo();
            } catch (ParcelableException e) {
                AppLog.debug( this, e.getMessage() );
                fileInfo = FileInfo.from(params[0].getUri());
            }
            return null;
        }

        @Override
        protected void onPostExecute( Void result ) {
            finishResolve( result );
        }

        /**
         * Runs on the main thread after resolution. It resumes a deferred rename only if the
         * Rename button was pressed.
         */
        protected void finishResolve( Void v ) {
            super.onPostExecute( v );

            if ( renamePending ) {
                performRename(pendingName);
            }
        }
    }
}
