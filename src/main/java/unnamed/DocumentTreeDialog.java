/*
 * Guides the user to grant access to the root of a storage volume through the system document tree
 * picker while a job waits. onCreate finds the volume holding the given file. If no volume is
 * found, the job is cancelled; if a non-primary, non-emulated volume lacks a label, the job is
 * cancelled and a label dialog opens. The positive button launches the picker, and its result
 * flows through onActivityResult into handleTreeUri. There, persistable read and write permission
 * is taken, and the chosen tree is compared with the volume's tree uri to either resume the job or
 * show an incorrect-device message and wait. A looping video from a raw resource plays while the
 * dialog is visible.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.ResourceUtil;

import unnamed.DialogButtons.ButtonType;

@TargetApi( Build.VERSION_CODES.LOLLIPOP )
public class DocumentTreeDialog extends BaseDialogFragment2 {

	/**
	 * Once playback is ready, the video is set to loop and stops keeping the screen on.
	 */
	private static class PlaybackPreparedListener implements MediaPlayer.OnPreparedListener {

		public PlaybackPreparedListener() {
		}

		@Override
		public void onPrepared( MediaPlayer mp ) {
			AppLog.debug( this, "onPrepared" );
			mp.setLooping( true );
			mp.setScreenOnWhilePlaying( false );
		}
	}

	/**
	 * Null when no file uri was given or no root volume matched. The view code then hides the
	 * video and leaves the title and message unset.
	 */
	private StorageVolume volume;
	private VideoView videoView;
	private TextView messageView;

	public static DocumentTreeDialog newInstance( Uri fileUri, JobId jobId ) {
		final DocumentTreeDialog dtd = new DocumentTreeDialog();

		final Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.FILE_URI", fileUri );
		args.putParcelable( "com.weltaza.astro.JOB_ID", jobId );

		dtd.setArguments( args );
		return dtd;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		AppLog.debug( this, "onCreate savedInstanceState: ", savedInstanceState );

		super.onCreate( savedInstanceState );

		final Uri fileUri = getArguments().getParcelable( "com.weltaza.astro.FILE_URI" );
		// With no file uri in the arguments, nothing is looked up and volume stays null.
		if ( fileUri != null ) {
			final Optional<StorageVolume> requested = DocumentsVolumes.getInstance().findRootVolume(
					fileUri.getPath(), true );

			if ( requested.isPresent() ) {
				volume = requested.get();

				// Only removable, non-emulated volumes must carry a user label; primary or
				// emulated volumes pass even when unlabeled.
				if ( Strings.isNullOrEmpty( volume.getUserLabel() )
						&& !volume.isPrimary() && !volume.isEmulated() ) {

					AppLog.warn( this, "Volume is missing a label. Informing user they need to add a label" );
					showMissingLabel();
				}
			} else {
				AppLog.error( this,
						"Couldn't find a root volume for file uri ",
						fileUri );
				cancel();
			}
		}
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.card_dark;
	}

	@Override
	public int getDialogTitleResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.document_chooser_dialog;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		messageView = (TextView)view.findViewById( R.id.tv_message );
		if ( volume != null ) {
			String volumeName = volume.getUserLabel();
			// A null or blank label is shown as the empty string resource in parentheses, and the
			// title and message use that text as the volume name.
			if ( volumeName == null || volumeName.trim().length() == 0 ) {
				volumeName = "(" + getString( R.string.empty ) + ")";
			}

			volumeName = volumeName.trim();

			final String title = getResources().getString(
					R.string.select_document_location_title, volumeName );

			dialog.setTitle( title );

			if ( savedInstanceState == null ) {
				final String msg = getResources().getString(
						R.string.choose_sd_card_device, volumeName );

				messageView.setText( msg );
			}
		}

		videoView = (VideoView)view.findViewById( R.id.video );
		if ( volume != null ) {
			final Uri uri = ResourceUtil.getRawResourceUri( R.raw.document_picker );
			videoView.setVideoURI( uri );
			videoView.setOnPreparedListener( new PlaybackPreparedListener() );
			// VideoView is a SurfaceView, and this draws its surface above the dialog window.
			videoView.setZOrderOnTop( true );
		} else {
			videoView.setVisibility( View.GONE );
			// Clearing the field makes the lifecycle methods below skip every video call.
			videoView = null;
		}
	}

	@Override
	public String getDialogTag() {
		return "DocumentTree";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.ok, R.string.cancel };
	}

	@Override
	public void onStart() {
		AppLog.debug( this, "onStart" );

		super.onStart();

		// start, resume, pause and stopPlayback follow the fragment's own lifecycle, and each is
		// skipped when the video was dropped in onViewCreated.
		if ( videoView != null ) {
			videoView.start();
		}
	}

	@Override
	public void onResume() {
		AppLog.debug( this, "onResume" );

		super.onResume();

		if ( videoView != null ) {
			videoView.resume();
		}
	}

	@Override
	public void onPause() {
		AppLog.debug( this, "onPause" );

		super.onPause();

		if ( videoView != null ) {
			videoView.pause();
		}
	}

	@Override
	public void onStop() {
		AppLog.debug( this, "onStop" );

		super.onStop();

		if ( videoView != null ) {
			videoView.stopPlayback();
		}
	}

	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// 125 is the request code used by openDocumentTree; other results are ignored here.
		if ( requestCode == 125 ) {
			AppLog.info( this, "Received open document tree result" );
			// Any result other than RESULT_OK, including the user backing out of the picker,
			// cancels the job and closes the dialog.
			if ( resultCode != Activity.RESULT_OK ) {
				AppLog.info( this, "Document activity was canceled" );
				cancel();
			} else {
				AppLog.info( this, "Getting a tree uri was successful" );
				final Uri treeUri = data.getData();
				AppLog.info( this, "Document tree chosen uri: ", treeUri );
				handleTreeUri( treeUri );
			}
		}
	}

	/**
	 * Shared by every failure path: a missing volume, a missing label, a canceled picker, and the
	 * Negative button.
	 */
	private void cancel() {
		cancelJob();
		dialog.dismiss();
	}

	protected void cancelJob() {
		handleJob( true );
	}

	protected void resumeJob() {
		handleJob( false );
	}

	protected void handleJob( boolean cancel ) {
		// The job id is read from the arguments on each call; without one, neither cancel nor
		// start is sent.
		final JobId jobId = getArguments().getParcelable( "com.weltaza.astro.JOB_ID" );
		if ( jobId != null ) {
			if ( cancel ) {
				AppLog.debug( this, "Canceling job" );
				JobDispatcher.sendCancel( getActivity(), jobId );
			} else {
				AppLog.info( this, "Resuming job" );
				JobDispatcher.sendStart( getActivity(), jobId );
			}
		}
	}

	public void openDocumentTree() {

		AppLog.debug( this, "Starting document activity" );
		final Intent intent = new Intent( Intent.ACTION_OPEN_DOCUMENT_TREE );
		// These extras shape which roots the picker lists. The result comes back to
		// onActivityResult under request code 125.
		intent.putExtra( "android.content.extra.SHOW_ADVANCED", true );
		intent.putExtra( Intent.EXTRA_LOCAL_ONLY, true );

		startActivityForResult( intent, 125 );
	}

	protected void showMissingLabel() {
		AppLog.debug( this, "onMissingLabel" );
		cancel();

		final VolumeLabelDialog vld = VolumeLabelDialog.createVolumeLabelDialog();
		vld.show( getFragmentManager(), "VolumeLabel" );
	}

	protected void handleTreeUri( Uri treeUri ) {
		AppLog.debug( this, "Taking persistent permissions on uri ", treeUri );

		// Permission is taken before the tree is checked, so the grant is kept even when the
		// selection is then rejected.
		getActivity().getContentResolver().takePersistableUriPermission( treeUri,
				Intent.FLAG_GRANT_READ_URI_PERMISSION |
						Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

		// With no volume, any chosen tree is accepted and the job resumes.
		if ( volume != null ) {
			final Uri volumeUri = DocumentsVolumes.getInstance().getTreeUri( volume );
			// The chosen tree must equal the volume's root tree uri exactly. On a mismatch, the
			// dialog stays open with the incorrect-device message, so the user can press the
			// positive button and pick again.
			if ( !volumeUri.equals( treeUri ) ) {
				AppLog.warn( this, "Incorrect directory selected, must select root of volume ", volume );
				AppLog.verbose( this, "tree uri received: ", treeUri,
						" expected tree uri: ", volumeUri );

				AppLog.info( this, "incorrect device was selected. Using incorrect device string" );

				final String formatted = getResources().getString(
						R.string.incorrect_device_selected, volume.getUserLabel() );

				setMessage( formatted );

				return;
			} else {
				AppLog.info( this, "User selected correct root from documents activity" );
			}
		}
		resumeJob();
		dialog.dismiss();
	}

	protected void setMessage( String formatted ) {
		messageView.setText( formatted );
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		switch ( buttonType ) {
		case Positive:
			openDocumentTree();
			break;

		case Negative:
			cancel();
			break;

		default:
			super.onDialogButton( buttonType );
			break;
		}
	}
}
