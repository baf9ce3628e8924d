/*
 * Collects a user, server and port and saves them as a browsable FTP network-location shortcut.
 * onViewCreated registers this dialog as a text watcher on all three fields and starts with
 * Positive disabled. afterTextChanged re-enables it only while every field has text. Pressing
 * Positive builds an ftp URI from the fields, fills a SearchShortcut, writes it to the database
 * and closes the dialog.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.google.common.base.Strings;
import com.weltaza.astro.R;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import unnamed.LocationConstants.ShortcutType;

public class NewFtpDialog extends BaseDialogFragment2 implements TextWatcher {

	private EditText userInput;
	private EditText serverInput;
	private EditText portInput;

	public static NewFtpDialog newInstance() {
		return new NewFtpDialog();
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {

		super.onViewCreated( view, savedInstanceState );

		userInput = view.findViewById( R.id.et_user );
		serverInput = view.findViewById( R.id.et_server );
		portInput = view.findViewById( R.id.et_port );

		userInput.addTextChangedListener( this );
		serverInput.addTextChangedListener( this );
		portInput.addTextChangedListener( this );

		// Disabled at start because all three fields are empty until the user types.
		dialog.setButtonEnabled( DialogController.ButtonType.Positive, false );
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_new_ftp;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.ftp_server;
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_ftp_grey;
	}

	private void saveFtpLocation() {

		String user = userInput.getText().toString();
		String server = serverInput.getText().toString();
		String port = portInput.getText().toString();

		Uri.Builder uri = new Uri.Builder();
		uri.scheme( "ftp" );
		// Authority is assembled by hand as [user@]server[:port], e.g. user "me", server "host",
		// port "21" gives "me@host:21".
		StringBuilder authority = new StringBuilder();

		// Positive is enabled only when all three fields have text, so both optional parts are
		// normally present here.
		if ( !Strings.isNullOrEmpty( user ) ) {
			authority.append( user + "@" );
		}
		authority.append( server );

		if ( !Strings.isNullOrEmpty( port ) ) {
			authority.append( ":" + port );
		}

		// encodedAuthority takes the text as already encoded, so characters such as '@' or ':'
		// typed into a field are not escaped.
		uri.encodedAuthority( authority.toString() );
		// The shortcut always points at the server's root path "/".
		uri.path( "/" );

		Uri location = uri.build();
		SearchShortcut search = new SearchShortcut( ShortcutType.NAV_LOCATIONS,
				ShortcutType.NETWORK_LOCATION );

		// The stored host is the full authority, including user and port, e.g. "me@host:21".
		search.setHost( location.getAuthority() );
		search.setIconType( LocationType.FTP );
		search.setHomeIcon( LocationType.FTP );
		search.setType( MimeType.DIR_PLAIN.toString() );
		search.setUri( location );
		search.setHidden( false );
		// Applies the BROWSE-mode defaults after all explicit fields are set.
		search.applyDefaults(FilePanelModes.Mode.BROWSE);

		// Written straight to the writable database from the calling thread.
		ShortcutManager.insertShortcut( search,
				AstroDatabaseHelper.getInstance().getWritableDatabase(), false );

		dialog.dismiss();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged( Editable arg0 ) {

		// Any character counts as content, so a field holding only a space still enables Positive.
		if ( userInput != null && serverInput != null && portInput != null ) {
			dialog.setButtonEnabled( DialogController.ButtonType.Positive, userInput.getText()
					.length() > 0
					&& serverInput.getText().length() > 0 && portInput.getText().length() > 0 );
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#beforeTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after ) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#onTextChanged(java.lang.CharSequence, int, int, int)
	 */
	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count ) {
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			case Positive:
				saveFtpLocation();
				break;

			case Negative:
				dialog.dismiss();
				break;

			default:
				super.onDialogButton( button );
				break;
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.save, R.string.cancel };
	}

	@Override
	public String getDialogTag() {
		return "NewFtpLocation";
	}
}
