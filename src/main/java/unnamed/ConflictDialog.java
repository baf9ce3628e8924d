/*
 * Shows a name-conflict message for a running job and lets the user rename the item, cancel the
 * job or send it an empty result. newInstance packs the job id and the conflict into the fragment
 * arguments, and onCreate reads them back into fields before the view exists, so onViewCreated and
 * every button handler can rely on them. Each button path ends by dismissing this dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;

import java.text.MessageFormat;

public class ConflictDialog extends BaseDialogFragment2 {

	private JobId job;

	private FileConflict conflict;

	public static ConflictDialog newInstance( JobId jobId, FileConflict conflict ) {
		Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.ID", jobId );
		args.putParcelable( "com.weltaza.astro.EXCEPTION", conflict );

		ConflictDialog dialog = new ConflictDialog();
		dialog.setArguments( args );
		return dialog;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle args = getArguments();

		// Runs on the arguments before the two getParcelable reads below.
		BundleUtils.withClassLoader( args );

		job = args.getParcelable( "com.weltaza.astro.ID" );
		conflict = args.getParcelable( "com.weltaza.astro.EXCEPTION" );

	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		TextView message = view.findViewById( R.id.tv_message );

		// Two lines are built, e.g. the conflict_with text followed by conflict.name, then a line
		// break, then the invalid_characters text followed by conflict.joinTerms().
		message.setText( MessageFormat.format( "{0}{1}\n{2}{3}",
				getActivity().getString( R.string.conflict_with ), conflict.name,
				getActivity().getString( R.string.invalid_characters ), conflict.joinTerms() ) );

		// For a non-recursive conflict the Neutral button is disabled, so retryConflict is only
		// reachable when conflict.recursive is true.
		if ( !conflict.recursive ) {
			dialog.setButtonEnabled( DialogController.ButtonType.Neutral, false );
		}
	}

	private void retryConflict() {
		// Sends an EmptyJobResult as a command to the waiting job before closing.
		JobDispatcher.sendCommand( getActivity(), job, new EmptyJobResult() );
		dialog.dismiss();
	}

	private void showRenameDialog() {
		// Opens the rename dialog under this dialog's own tag, passing the job so the rename can
		// answer it, then closes this one.
		RenameDialog.newInstance( job, conflict.name, conflict.uri )
				.show( getFragmentManager(), getTag() );
		dialog.dismiss();
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {

		switch ( button ) {
			case Positive:
				showRenameDialog();
				break;

			case Negative:
				JobDispatcher.sendCancel( getActivity(), job );
				dialog.dismiss();
				break;

			case Neutral:
				retryConflict();
				break;
			default:
				super.onDialogButton( button );
		}

	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.rename, R.string.cancel, R.string.skip };
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.name_conflict;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public String getDialogTag() {
		return "NameConflict";
	}

}
