/*
 * Asks for a folder name and starts a folder-creation job under the parent URI passed to
 * newInstance. onCreate restores the parent from the arguments, onViewCreated wires the single
 * text field, and onResume raises the soft keyboard shortly after the dialog shows. Focus changes
 * on the field show or hide the keyboard, and the Positive button hands the typed name to
 * createDirectory.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.util.AstroUtils;

public class NewDirectoryDialog extends BaseDialogFragment2 implements View.OnFocusChangeListener {

	private EditText nameInput;

	private Uri parentUri;

	public static NewDirectoryDialog newInstance( Uri parentUri ) {

		Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.PARENT", parentUri );

		NewDirectoryDialog dialog = new NewDirectoryDialog();
		dialog.setArguments( args );

		return dialog;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		Bundle args = getArguments();

		parentUri = args.getParcelable( "com.weltaza.astro.PARENT" );

	}

	@Override
	public void onViewCreated( View dialog, Bundle savedInstanceState ) {
		super.onViewCreated( dialog, savedInstanceState );

		nameInput = (EditText) dialog.findViewById( R.id.et_input_one );
		nameInput.setOnFocusChangeListener( this );
		// setFilters replaces any filters from the layout; names longer than 255 characters are
		// cut off as they are typed or pasted.
		nameInput.setFilters( new InputFilter[]{ new InputFilter.LengthFilter( 255 ) } );
	}

	@Override
	public void onResume() {
		super.onResume();

		// The 200 ms delay lets the dialog window settle before the keyboard is requested; if the
		// fragment has detached, getActivity() returns null and the resulting NullPointerException
		// is caught and logged.
		nameInput.postDelayed( new Runnable() {
			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager)getActivity().getSystemService( Context.INPUT_METHOD_SERVICE );
					imm.showSoftInput( nameInput, 0 );
					nameInput.requestFocus();
				}
				catch ( NullPointerException e ) {
					AppLog.error( "NewDirectory", e.toString(), e );
				}
			}
		}, 200 );
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			case Positive:
				createDirectory();
				break;

			case Negative:
				dialog.dismiss();
				break;
		}

	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.create, R.string.cancel };
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_create_new_folder;
	}

	@Override
	public void onFocusChange( View view, boolean focused ) {
		if ( focused ) {
			// Make sure the keyboard is showing whenever this dialog is in focus.
			getActivity().getWindow().
					setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
		} else {
			// Hide the keyboard after a slight delay.
			Handler handler = new Handler( Looper.getMainLooper() );
			// The hide runs 200 ms later on the main thread and looks up the activity only then.
			handler.postDelayed( new Runnable() {
				public void run() {
					AstroUtils.hideKeyboard( getActivity() );
				}
			}, 200 );
		}
	}

	private void createDirectory() {

		String name = nameInput.getText().toString();

		// A blank or whitespace-only name does nothing and leaves the dialog open; a non-blank
		// name is passed untrimmed, so " docs " keeps its spaces.
		if ( name.trim().length() > 0 ) {

			JobArgs newDirJob = JobFactory.newCreateFolderJob( name, parentUri );
			// The job runs behind a progress dialog, and this dialog closes right after it is
			// started without waiting for the result.
			new ProgressDismissJob( getActivity(), newDirJob ).start();

			dialog.dismiss();

		}
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.new_folder;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_one_input;
	}

	@Override
	public String getDialogTag() {
		return "NewDirectory";
	}
}
