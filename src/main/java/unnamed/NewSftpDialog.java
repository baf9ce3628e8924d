/*
 * Collects a user, server and port and saves them as a browsable SFTP network-location shortcut.
 * All three fields report edits to afterTextChanged, which keeps Positive enabled only while each
 * field is non-empty. saveSftpLocation turns the fields into an sftp URI, records it in a
 * SearchShortcut with SFTP icons and BROWSE defaults, inserts it into the database and dismisses.
 * The flow matches the FTP dialog apart from scheme, icons, layout and tag.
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

public class NewSftpDialog extends BaseDialogFragment2 implements TextWatcher {

	private EditText userInput;
	private EditText serverInput;
	private EditText portInput;

	public static NewSftpDialog newInstance() {
		return new NewSftpDialog();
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

		// Positive starts disabled until afterTextChanged sees text in every field.
		dialog.setButtonEnabled( DialogController.ButtonType.Positive, false );
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_new_sftp;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.sftp_server;
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_sftp_grey;
	}

	private void saveSftpLocation() {

		String user = userInput.getText().toString();
		String server = serverInput.getText().toString();
		String port = portInput.getText().toString();

		// The authority string is built first as [user@]server[:port]; user "me", server "host",
		// port "22" gives "me@host:22".
		StringBuilder authority = new StringBuilder();
		// Because Positive requires all three fields, the empty-user and empty-port branches are
		// normally not taken.
		if ( !Strings.isNullOrEmpty( user ) ) {
			authority.append( user + "@" );
		}
		authority.append( server );

		if ( !Strings.isNullOrEmpty( port ) ) {
			authority.append( ":" + port );
		}

		Uri.Builder uri = new Uri.Builder();
		uri.scheme( "sftp" );
		// The authority is treated as already percent-encoded, so raw input characters pass
		// through unchanged.
		uri.encodedAuthority( authority.toString() );
		uri.path( "/" );

		Uri location = uri.build();
		// The shortcut is filed under both the navigation-locations and network-location
		// categories.
		SearchShortcut search = new SearchShortcut( ShortcutType.NAV_LOCATIONS,
				ShortcutType.NETWORK_LOCATION );

		// Host holds the whole authority, user and port included.
		search.setHost( location.getAuthority() );
		search.setIconType( LocationType.SFTP );
		search.setHomeIcon( LocationType.SFTP );
		search.setType( MimeType.DIR_PLAIN.toString() );
		search.setUri( location );
		search.setHidden( false );
		// Defaults for BROWSE mode are applied last, after the explicit settings.
		search.applyDefaults(FilePanelModes.Mode.BROWSE);

		// Database insert happens on the calling thread before the dialog is dismissed.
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

		// Positive is enabled only while all three fields have at least one character; whitespace
		// counts.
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
				saveSftpLocation();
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
		return "NewSftpLocation";
	}
}
