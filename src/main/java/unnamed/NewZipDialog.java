/*
 * Asks for an archive name and starts a zip job that compresses the selected files into the parent
 * folder. newInstance stores the parent URI and file list in the arguments, onCreate reads them
 * into fields, and onViewCreated wires the name field. When the view is first restored with a
 * single selected file, the name is prefilled from that file. Positive runs createZip, whose
 * progress job reports back through onJobEvent, which shows an error dialog for the job and only
 * then dismisses this dialog.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;
import java.util.List;

public class NewZipDialog extends BaseDialogFragment2 implements TextWatcher, View.OnFocusChangeListener,
		JobDispatcher.JobListener {

	private EditText nameInput;
	private Uri parentUri;
	private List<FileInfo> files;

	public static NewZipDialog newInstance( Uri parentUri, ArrayList<FileInfo> selectedFiles ) {

		Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.PARENT", parentUri );
		args.putParcelableArrayList( "com.weltaza.astro.FILES", selectedFiles );

		NewZipDialog dialog = new NewZipDialog();
		dialog.setArguments( args );
		return dialog;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle args = getArguments();

		parentUri = args.getParcelable( "com.weltaza.astro.PARENT" );
		// Read once here; files must be non-null because onViewStateRestored and createZip use it
		// directly.
		files = args.getParcelableArrayList( "com.weltaza.astro.FILES" );

	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		nameInput = view.findViewById( R.id.et_input_one );
		nameInput.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 255 ) } );
		// Limits names to 255 characters and watches edits so Positive tracks whether the field is
		// empty.
		nameInput.addTextChangedListener( this );
	}

	@Override
	public void onViewStateRestored( Bundle savedInstanceState ) {
		super.onViewStateRestored( savedInstanceState );
		// Prefills only on a fresh show with exactly one file, so a restored or multi-file dialog
		// keeps its own text.
		if ( savedInstanceState == null && files.size() == 1 ) {
			String initName = files.get( 0 ).name.concat( ".zip" );
			nameInput.setText( initName );
			// Selects the part before the extension, e.g. "photos" becomes "photos.zip" with
			// characters 0 to 6 selected, so typing replaces just the base name.
			nameInput.setSelection( 0, initName.indexOf( ".zip" ) );
		}
		// Called by hand so Positive matches whatever text is present after prefill or restore,
		// including empty.
		afterTextChanged( nameInput.getText() );
	}

	@Override
	public void onResume() {
		super.onResume();

		// Raises the keyboard 200 ms after resume; if the activity or service is gone the
		// NullPointerException is swallowed without logging.
		nameInput.postDelayed( new Runnable() {
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
							Context.INPUT_METHOD_SERVICE );
					imm.showSoftInput( nameInput, 0 );
					nameInput.requestFocus();
				} catch ( NullPointerException e ) {
					return;
				}
			}
		}, 200 );
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			case Positive:
				createZip();
				break;

			case Negative:
				dialog.dismiss();

				break;

			default:
				super.onDialogButton( button );
		}

	}
	
	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.create, R.string.cancel };
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_compress;
	}

	private void createZip() {

		String zipName = nameInput.getText().toString();
		// Positive is disabled while the field is empty, so this path is normally not reached; it
		// leaves the dialog open.
		if ( Strings.isNullOrEmpty( zipName ) ) {
			AppLog.warn( this, "Create clicked even though there was no name" );
			return;
		}

		try {
			// A name whose extracted extension is "zip" is kept; any other, e.g. "backup" or
			// "backup.tar", gets ".zip" appended.
			String ext = AstroUtils.getFileExtension( zipName );
			if ( !ext.equals( "zip" ) ) {
				zipName = zipName.concat( ".zip" );
			}
		} catch ( NullPointerException e ) {
			// When the extension lookup throws, the name is treated as having no extension.
			zipName = zipName.concat( ".zip" );
		}

		// Each selected file is reduced to its URI for the job.
		List<Uri> fileUris = new ArrayList<Uri>();
		for ( FileInfo file : files ) {
			fileUris.add( file.uri() );
		}

		ZipJob zipRequest = new ZipJob( zipName, parentUri, fileUris );
		ProgressDismissJob progressDialog = new ProgressDismissJob( getActivity(), zipRequest );
		// This dialog listens to the progress job and is not dismissed here; closing waits for
		// onJobEvent.
		progressDialog.addListener( this );
		progressDialog.start();
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {

	}

	@Override
	public void afterTextChanged( Editable s ) {
		// Any non-empty text, spaces included, enables Positive.
		dialog.setButtonEnabled( DialogController.ButtonType.Positive,
				!Strings.isNullOrEmpty( s.toString() ) );
	}

	@Override
	public void onFocusChange( View arg0, boolean focused ) {
		if ( focused ) {

			// Make sure the keyboard is showing whenever
			// this dialog is in focus.

			getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );

		} else {

			// Losing focus asks the window to hide the keyboard immediately, with no delay.
			getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		}
	}

	@Override
	public void onJobEvent( JobId job, JobArgs request ) {

		// Shows the error dialog for this job under this dialog's tag before dismissing, using the
		// support fragment manager of the activity.
		JobErrorDialog.createForJob( job ).show(
				getActivity().getSupportFragmentManager(), getDialogTag() );
		dialog.dismiss();
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.new_zip;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_one_input;

	}

	@Override
	public String getDialogTag() {
		return "NewZip";
	}
}
