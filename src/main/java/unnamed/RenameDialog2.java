/*
 * Renames a file given as a FileInfo, running the file operation itself instead of sending a
 * command to a job. The name field is limited in length, pre-filled with the current name, and
 * keeps the Rename button enabled only while it is not empty. attemptRename rejects names
 * containing "/" with a toast. It sends a change of extension on a file to a confirmation dialog,
 * and otherwise starts a rename FileOperationJob that shows progress. Focus changes on the field
 * show or hide the soft keyboard.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.ProgressDismissJob;
import com.weltaza.astro.util.AstroUtils;

import unnamed.DialogButtons.ButtonType;

public final class RenameDialog2 extends BaseDialogFragment2 implements TextWatcher, View.OnFocusChangeListener {

    private EditText nameInput;
    private FileInfo fileInfo;

    public static RenameDialog2 newInstance(FileInfo fileInfo) {
        final RenameDialog2 f = new RenameDialog2();

        final Bundle args = new Bundle();
        args.putParcelable("com.weltaza.astro.src", fileInfo);

        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fileInfo = getArguments().getParcelable("com.weltaza.astro.src");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameInput = (EditText) view.findViewById(R.id.et_input_one);
        // Caps the typed name at 255 characters.
        nameInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(255)});
        nameInput.addTextChangedListener( this );
        nameInput.setOnFocusChangeListener( this );
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard is shown 200 ms later. The catch covers getActivity() returning null if the
        // fragment has detached before the delay runs.
        nameInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(nameInput, 0);
                    nameInput.requestFocus();
                } catch (NullPointerException npe) {

                }
            }
        }
        , 200);
        nameInput.requestFocus();
    }

    @Override
    public void onViewStateRestored( Bundle savedInstanceState ) {
        super.onViewStateRestored( savedInstanceState );

        // Pre-fills the current name only on first creation, and only when a FileInfo was
        // supplied.
        if ( savedInstanceState == null ) {
            if ( fileInfo != null )
                nameInput.setText( fileInfo.name );
        }

        afterTextChanged( nameInput.getText() );
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.rename, R.string.cancel };
    }

    @Override
    public void onDialogButton( ButtonType buttonType ) {
        switch ( buttonType ) {
            case Positive:
                String filename = nameInput.getText().toString();
                attemptRename( filename );
                break;
            case Negative:
                dialog.dismiss();
                break;
            default:
                super.onDialogButton( buttonType );
                break;
        }
    }

    /**
     * An empty name does nothing. A name with "/" shows a toast and leaves the dialog open for
     * editing. For example, changing the file "notes.txt" to "notes.md" opens
     * ExtensionChangedDialog, while "memo.txt" or any directory rename starts the job directly.
     * Both accepted paths hide the keyboard and dismiss the dialog.
     */
    private void attemptRename( String newFilename ) {

        if ( !Strings.isNullOrEmpty( newFilename ) ) {
            if ( isValidFileName( newFilename ) ) {
                if ( !AstroUtils.sameFileExtension( newFilename, fileInfo.name )
                        && !fileInfo.isDir ) {
                    ExtensionChangedDialog dialog = ExtensionChangedDialog.newInstance( fileInfo.uri(),
                            newFilename );
                    dialog.show( getActivity().getSupportFragmentManager(), null );
                } else {
                    // The job is built with one rename entry for this file's uri and the new name.
                    FileOperationJob job = new FileOperationJob.Builder().addRename(
                            fileInfo.uri(), newFilename, false ).build();
                    new ProgressDismissJob( getActivity(), job ).start();
                }
                AstroUtils.hideKeyboard( getActivity() );
                dialog.dismiss();
            } else {
                Toast toast = Toast.makeText(getActivity(),
                        getActivity().getString(R.string.forward_slash_filename_message),
                        Toast.LENGTH_LONG);

                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

    /**
     * Returns whether the file name contains no path separator.
     */
    private boolean isValidFileName( String filename ) {
        // Only "/" is checked, so any other character passes.
        return !filename.contains( "/" );
    }

    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        // Gaining focus forces the soft keyboard visible, and losing it hides the keyboard.
        if ( hasFocus ) {
            getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
        } else {
            AstroUtils.hideKeyboard( getActivity() );
        }
    }

    @Override
    public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}

    @Override
    public void onTextChanged( CharSequence s, int start, int before, int count ) {}

    @Override
    public void afterTextChanged( Editable s ) {
        dialog.setButtonEnabled(ButtonType.Positive, !Strings.isNullOrEmpty(s.toString()));
    }

    @Override
    public int getDialogIconResId() {
        return R.drawable.ic_rename;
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
        return "Rename";
    }
}
