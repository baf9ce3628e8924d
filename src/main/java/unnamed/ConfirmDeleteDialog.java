/*
 * Asks the user to confirm deleting a list of items, given either as FileInfo records or as Uris,
 * and on confirmation runs a delete job behind a progress display. newInstance stores the list in
 * the arguments under one of two keys, chosen by the type of the first element. onCreate reads it
 * back into at most one of the two fields, and onViewCreated and onDialogButton branch on
 * whichever field is set. When the job reports an event, the dialog opens an error dialog for that
 * job and dismisses itself.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogButtons.ButtonType;

public final class ConfirmDeleteDialog extends BaseDialogFragment
									   implements JobDispatcher.JobListener {

	/**
	 * Filled in onCreate when the arguments hold FileInfo items; otherwise it stays null and uris
	 * is used instead.
	 */
	private List<FileInfo> fileInfos;
	private List<Uri> uris;

	/**
	 * The element type is judged from the first element only. A null or empty list, or one whose
	 * first item is neither FileInfo nor Uri, leaves the bundle empty: the dialog then shows only
	 * the prompt, and Delete starts no job.
	 */
	public static ConfirmDeleteDialog newInstance( ArrayList<?> toDelete ) {
		final ConfirmDeleteDialog cd = new ConfirmDeleteDialog();

		final Bundle bundle = new Bundle();

		if ( toDelete != null && toDelete.size() > 0 ) {
			if ( toDelete.get( 0 ) instanceof FileInfo ) {
				bundle.putParcelableArrayList( "com.weltaza.astro.TODELETE", (ArrayList<? extends Parcelable>)toDelete );
			} else if ( toDelete.get( 0 ) instanceof Uri ) {
				bundle.putParcelableArrayList( "com.weltaza.astro.TODELETE_URI",
						(ArrayList<? extends Parcelable>)toDelete );
			}
		}

		cd.setArguments( bundle );
		return cd;

	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// FileInfo items take precedence; the Uri key is read only when the FileInfo key is
		// absent.
		if ( getArguments().getParcelableArrayList( "com.weltaza.astro.TODELETE" ) != null ) {
			fileInfos = getArguments().getParcelableArrayList( "com.weltaza.astro.TODELETE" );
		} else if ( getArguments().getParcelableArrayList( "com.weltaza.astro.TODELETE_URI" ) != null ) {
			uris = getArguments().getParcelableArrayList( "com.weltaza.astro.TODELETE_URI" );
		}
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.delete;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.confirm_delete_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_message;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		TextView tv_message = (TextView)view.findViewById( R.id.tv_message );
		StringBuilder sb = new StringBuilder();
		sb.append( getActivity().getString( R.string.confirm_delete_message ) );

		// Each item goes on its own line under the prompt. For example, files a.txt and b.txt show
		// the prompt followed by a.txt and b.txt on separate lines; for Uris, the last path
		// segment is shown.
		if ( fileInfos != null ) {
			for ( final FileInfo info : fileInfos ) {
				sb.append( "\n" ).append( info.name );
			}
		} else if ( uris != null ) {
			for ( final Uri uri : uris ) {
				sb.append( "\n" ).append( uri.getLastPathSegment() );
			}
		}
		tv_message.setText( sb.toString() );
	}

	@Override
	public String getDialogTag() {
		return "ConfirmDelete";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.delete, R.string.cancel };
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		switch ( buttonType ) {
		case Positive:
			// The presenter is told before the job starts. The dialog is not dismissed in this
			// branch; dismissal happens in onJobEvent.
			if ( presenter != null ) {
				presenter.onResult( getDialogTag(), buttonType );
			}
			try {
				if ( uris != null ) {
					// Uris are checked before FileInfos here, the reverse of onCreate. Because
					// onCreate sets at most one of them, the order does not change the outcome.
					final ProgressDismissJob dc = new ProgressDismissJob( getActivity(),
							new FileOperationJob.Builder().addDelete( uris ).build() );
					// Registering before start lets the job's events reach onJobEvent.
					dc.addListener( this );
					dc.start();
				} else if ( fileInfos != null ) {
					final ProgressDismissJob dc = new ProgressDismissJob( getActivity(),
							new FileOperationJob.Builder().addDelete( fileInfos ).build() );
					dc.addListener( this );
					dc.start();
				}
			} catch ( final NullPointerException npe ) {
				// A NullPointerException while building or starting the job is logged under the
				// dialog tag and otherwise swallowed, leaving the dialog open.
				AppLog.error( getDialogTag(), npe, npe.toString() );
			}

			break;

		case Negative:
			if ( presenter != null ) {
				presenter.onResult( getDialogTag(), buttonType );
			}
			dialog.dismiss();
			break;

		default:
			break;

		}
	}

	@Override
	public void onJobEvent( JobId _id, JobArgs args ) {
		// Any event, whatever its arguments, is handed to an error dialog built for the same job
		// id. That dialog receives the jobListener field rather than this dialog and is shown
		// under this dialog's tag.
		final JobErrorDialog jpd = JobErrorDialog.createForJob( _id );
		jpd.setJobListener( jobListener );
		jpd.show( getActivity().getSupportFragmentManager(), getDialogTag() );
		dialog.dismiss();
	}
}
