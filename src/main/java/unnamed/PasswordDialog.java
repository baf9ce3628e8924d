/*
 * Asks for one or more credentials for a uri on behalf of a waiting job. The arguments hold the
 * uri, the job id and a list of string resource ids, one per credential. onViewCreated inflates a
 * text input for each id and gives each edit field that same id. On OK, submitPasswords gathers
 * the entered values keyed by those ids and sends them, along with the save-password choice, to
 * the job as a UriSparseUpdate. Cancel tells the job to cancel instead.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobDispatcher;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.BundleUtils;
import com.weltaza.astro.util.UriUtils;

import java.util.LinkedList;

import unnamed.DialogButtons.ButtonType;

public class PasswordDialog extends BaseDialogFragment2 implements View.OnFocusChangeListener {

    /**
     * Each entry serves three purposes: the hint text of an input, the id given to its edit field,
     * and the key of its value in the submitted SparseArray.
     */
    private int[] credentialResIds;
    private Uri uri;
    private JobId jobId;

    private ViewGroup inputFrame;
    /**
     * Filled in the same order as credentialResIds, skipping any inflated layout that has no edit
     * field.
     */
    private final LinkedList<EditText> inputFields = Lists.newLinkedList();
    private CheckBox savePasswordBox;
    private TextView messageView;

    /**
     * All three arguments are checked, so a null argument throws here instead of later in onCreate
     * or onViewCreated.
     */
    public static PasswordDialog newInstance(Uri uri, JobId jobId, int[] credentialResIds) {
        Bundle args = new Bundle();
        args.putParcelable("uri", Preconditions.checkNotNull(uri));
        args.putParcelable("jobId", Preconditions.checkNotNull(jobId));
        args.putIntArray("creds", Preconditions.checkNotNull(credentialResIds));

        PasswordDialog d = new PasswordDialog();
        d.setArguments(args);
        return d;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        final Bundle args = getArguments();
        BundleUtils.withClassLoader( args );
        jobId = args.getParcelable( "jobId" );
        uri = args.getParcelable("uri");
        credentialResIds = args.getIntArray( "creds" );

    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        messageView = (TextView) view.findViewById( R.id.tv_message );
        inputFrame = (ViewGroup) view.findViewById( R.id.input_frame );
        savePasswordBox = (CheckBox) view.findViewById( R.id.cb_save_password );

        // Message view
        String prefix = getActivity().getString(R.string.enter_password_message);
        String name = UriUtils.getDisplayName(uri);
        messageView.setText( prefix + " " +  name);

        // Inputs
        final LayoutInflater inflater =(LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One input is inflated per credential id, in array order.
        for(int credentialId : credentialResIds) {
            int inputViewId = R.layout.dialog_body_input;

            // Password credentials use the password input layout
            if(credentialId == R.string.password)
                inputViewId = R.layout.dialog_body_input_password;

            // The view is inflated with attachToRoot set to false so that its layout params come
            // from inputFrame, and it is then added explicitly on the next step.
            TextInputLayout inputView = (TextInputLayout)inflater.inflate(inputViewId, inputFrame, false);
            inputView.setHint( getString( credentialId ) );

            inputFrame.addView( inputView );

            EditText editField = inputView.getEditText();
            if(editField != null) {
                // Reusing the credential id as the view id is how submitPasswords later knows
                // which credential each value belongs to.
                editField.setId(credentialId);

                // Store the edit texts for later
                inputFields.add(editField);
            }

            // The focus listener is set on the TextInputLayout wrapper, not on the edit field
            // itself.
            inputView.setOnFocusChangeListener( this );
        }

        // There must be at least one credential that yields an edit field; with none, getFirst
        // throws.
        inputFields.getFirst().requestFocus();
    }

    /**
     * Unlike the other dialogs, button types other than Positive and Negative are ignored here and
     * are not passed to the base class.
     */
    @Override
    public void onDialogButton( ButtonType buttonType ) {
        switch ( buttonType ) {
            case Positive:
                resume();
                break;
            case Negative:
                JobDispatcher.sendCancel( getActivity(), jobId );
                dialog.dismiss();
                break;
            default:

        }
    }

    @Override
    public int[] getButtonLabels() {
        return new int[] { R.string.ok, R.string.cancel };
    }

    private void resume() {
        submitPasswords();
        dialog.dismiss();
    }

    /**
     * With credential ids A and B holding the text "x" and "", the array becomes {A:"x", B:""}.
     * Empty fields are still sent. If two inputs share an id, the later value replaces the earlier
     * one.
     */
    private void submitPasswords() {

        // Entered values keyed by the credential id of their input
        final SparseArray<String> passwords = new SparseArray<>(credentialResIds.length);

        for (EditText input : inputFields) {
            passwords.put(input.getId(), input.getText().toString());
        }

        // The checkbox state goes with the values, so the job decides whether to store them.
        UriSparseUpdate uriSparseUpdate = new UriSparseUpdate(uri, passwords, savePasswordBox.isChecked());
        JobDispatcher.sendCommand( getActivity(), jobId, uriSparseUpdate );
    }

    @Override
    public void onFocusChange( View v, boolean hasFocus ) {
        // Only gaining focus matters; losing focus leaves the soft input mode as it is.
        if ( hasFocus )
            getActivity().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE );
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return R.string.enter_password;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.dialog_basic_one_password_input;
    }


    @Override
    public String getDialogTag() {
        return "Password";
    }
}
