/*
 * Resolves a copy conflict for a running job by letting the user overwrite or merge, skip, or
 * rename. newInstance packs the conflict and job id into the arguments, and onCreate unpacks them.
 * onStart starts a loader that fetches file info for the conflict's source and destination, and
 * onLoadFinished uses that info to set the message, the title and the positive button's label.
 * Each choice either sends a command to the job through JobDispatcher or opens a rename dialog for
 * it, then dismisses this dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobCommand;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.tools.app_manager.FileInfoJob;
import com.weltaza.astro.tools.app_manager.FileInfoJob.FileInfoResult;
import com.weltaza.astro.util.BundleUtils;

import unnamed.DialogButtons.ButtonType;
import unnamed.JobLoader.JobLoaderCallbacks;

public class CopyConflictDialog extends BaseDialogFragment implements
		JobLoaderCallbacks<FileInfoResult> {

	public static CopyConflictDialog newInstance( JobId id,
			CopyFailedException conflict ) {
		final Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.COPY_CONFLICT", conflict );
		args.putParcelable( "com.weltaza.astro.ID", id );
		final CopyConflictDialog frag = new CopyConflictDialog();
		frag.setArguments( args );
		return frag;
	}

	private JobId jobId;
	private CopyFailedException conflict;

	private TextView messageView;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		final Bundle args = getArguments();
		BundleUtils.withClassLoader( args );

		conflict = (CopyFailedException)args.getParcelable( "com.weltaza.astro.COPY_CONFLICT" );
		jobId = (JobId)args.getParcelable( "com.weltaza.astro.ID" );
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_properties;
	}

	@Override
	public int getDialogTitleResId() {
		// The title starts empty and is set by showConflictInfo once the file info has loaded.
		return R.string.empty_string;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		messageView = (TextView)view.findViewById( R.id.tv_message );

		// Only enable the actions the conflict allows: a file can't overwrite itself. No version
		// of the exception flags skip or rename, so those stay enabled.
		dialog.setButtonEnabled( ButtonType.Positive, !conflict.isSamePlace );
		dialog.setButtonEnabled( ButtonType.Negative, true );
		dialog.setButtonEnabled( ButtonType.Neutral, true );
	}

	@Override
	public int[] getButtonLabels() {
		// The empty first label is replaced once loading finishes. Skip and rename match the
		// Negative and Neutral branches of onDialogButton.
		return new int[] { R.string.empty_string, R.string.skip, R.string.rename };
	}

	@Override
	public String getDialogTag() {
		return "CopyConflict";
	}

	@Override
	public void onStart() {
		super.onStart();
		// Load the file info of both conflicting uris.
		getLoaderManager().initLoader( 0, null, this );
	}

	private void skipFile() {
		AppLog.debug( getDialogTag(), "Skipping file" );
		// Skip and overwrite differ only in the command object sent to the same job id: an
		// EmptyJobResult here, a DefaultJobOptions in overwriteFile.
		startJob( new EmptyJobResult() );
		dialog.dismiss();
	}

	private void overwriteFile() {
		AppLog.debug( getDialogTag(), "Overwriting file" );
		startJob( new DefaultJobOptions() );
		dialog.dismiss();
	}

	private void renameFile() {
		AppLog.debug( getDialogTag(), "Renaming file" );
		// The rename dialog is shown through the fragment manager of the wrapped dialog fragment.
		// It receives the job id, plus the conflict's name and source uri.
		final FragmentManager fm = dialog.getDialogFragment().getFragmentManager();
		final RenameDialog rnmDlg = RenameDialog.newInstance( jobId, conflict.name, conflict.source );
		rnmDlg.show( fm, "RenameJobCommand" );
		dialog.dismiss();
	}

	private void startJob( JobCommand command ) {
		JobDispatcher.sendCommand( getActivity(), jobId, command );
	}

	/**
	 * Builds the message from the conflict_copying string, a space and the source name. Two
	 * directories make the positive action a merge and two files an overwrite. Any other pairing,
	 * such as a file against a directory, disables the positive button, leaving only skip and
	 * rename.
	 */
	private void showConflictInfo( FileInfo source, FileInfo destination ) {
		final String template = "%s %s";
		final String msg = String.format( template, getString( R.string.conflict_copying ),
				source.name );
		messageView.setText( msg );

		if ( source.isDir && destination.isDir ) {
			dialog.setButtonLabel( ButtonType.Positive, getString( R.string.merge ) );
			dialog.setTitle( getString( R.string.directory_conflict ) );
		} else if ( source.isFile && destination.isFile ) {
			dialog.setButtonLabel( ButtonType.Positive, getString( R.string.overwrite ) );
			dialog.setTitle( getString( R.string.file_conflict ) );
		} else {
			dialog.setButtonEnabled( ButtonType.Positive, false );
			dialog.setTitle( getString( R.string.name_conflict ) );
		}
	}

	@Override
	public JobLoader<FileInfoResult> onCreateLoader( int id, Bundle args ) {
		// Both uris are given to the info job and also registered on the loader through addUris.
		// The result map is then read back by the same two uris.
		final Uri[] uris = { conflict.source, conflict.destination };

		final JobArgs jobArgs = FileInfoJob.create( uris );
		return new JobLoader<FileInfoResult>( getActivity(), jobArgs ).addUris( uris );
	}

	@Override
	public void onLoadFinished(
			Loader<Optional<FileInfoResult>> loader,
			Optional<FileInfoResult> data ) {

		// With no result, the message stays unset and the positive button keeps the empty label
		// from getButtonLabels.
		if ( data.isPresent() ) {
			final FileInfoResult result = data.get();
			showConflictInfo( result.fileInfoByUri.get( conflict.source ),
					result.fileInfoByUri.get( conflict.destination ) );
		}
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		switch ( buttonType ) {
		case Positive:
			overwriteFile();
			break;
		case Negative:
			skipFile();
			break;
		case Neutral:
			renameFile();
			break;
		default:
			// Any other button type falls back to the base class handling.
			super.onDialogButton( buttonType );
			break;
		}
	}

	/**
	 * Does nothing when reset.
	 */
	@Override
	public void onLoaderReset( Loader<Optional<FileInfoResult>> loader ) {
	}
}
