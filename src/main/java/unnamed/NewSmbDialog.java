/*
 * Adds an SMB server as a network-location shortcut, saves it and opens it straight away. Only the
 * server field is watched, and afterTextChanged keeps Positive enabled while it holds text. save
 * derives the URI from the host via SmbPathUtils, fills and inserts the shortcut, opens it in
 * BROWSE mode through FileOpenHelper, records an analytics event and user property, and finally
 * dismisses.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.FileOpenHelper;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.gui.filepanel.FilePanelModes;

import unnamed.MobilePlatformsManager.PlatformType;
import unnamed.LocationConstants.ShortcutType;

public class NewSmbDialog extends BaseDialogFragment2 implements TextWatcher {

	/**
	 * Package-private, unlike the private input fields in the other location dialogs.
	 */
	EditText serverInput;

	public static NewSmbDialog newInstance() {
		return new NewSmbDialog();
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {

		super.onViewCreated( view, savedInstanceState );

		serverInput = view.findViewById( R.id.et_server );

		serverInput.addTextChangedListener( this );

		// Positive starts disabled until the server field has text.
		dialog.setButtonEnabled( DialogController.ButtonType.Positive, false );
	}

	private void save() {

		// The host text is used as typed: it both builds the URI and is stored unchanged as the
		// shortcut's host.
		String host = serverInput.getText().toString();

		Uri uri = SmbPathUtils.buildShortcutUri( host );
		SearchShortcut shortcut = new SearchShortcut( uri );

		shortcut.addCategories( ShortcutType.NAV_LOCATIONS, ShortcutType.NETWORK_LOCATION );
		shortcut.setHost( host );
		shortcut.setIconType( LocationType.NETWORK );
		shortcut.setHomeIcon( LocationType.LOCAL_NETORK );
		shortcut.setType( MimeType.DIR_PLAIN.toString() );
		shortcut.setUri( uri );

		// Inserted with the flag set to true, unlike the FTP and SFTP dialogs, which pass false.
		ShortcutManager.insertShortcut( shortcut,
				AstroDatabaseHelper.getInstance().getWritableDatabase(), true );

		// The panel mode is set after the insert and before opening, so the opened panel starts in
		// BROWSE mode.
		shortcut.setPanelMode( FilePanelModes.Mode.BROWSE );
		// The hosting activity is cast to AstroActivity, so this dialog must be shown from one.
		FileOpenHelper.open( (AstroActivity) getActivity(), shortcut );

		MobilePlatformsManager analytics = MobilePlatformsManager.getInstance();
		analytics.logEvent( AnalyticsEvent.EVENT_SMB_SHARE_ADDED );
		// Records that SMB has been used as the string "true".
		analytics.setUserProperty( PlatformType.Firebase, "HasUsedSmb",
				Boolean.toString( true ) );

		dialog.dismiss();
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			case Positive:
				save();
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

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.text.TextWatcher#afterTextChanged(android.text.Editable)
	 */
	@Override
	public void afterTextChanged( Editable s ) {
		// Positive is disabled for a null or empty field and enabled for any other text, including
		// spaces.
		dialog.setButtonEnabled( DialogController.ButtonType.Positive,
				s != null && s.length() > 0 );
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.ic_sftp_grey;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.smb_server;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.new_samba_location_layout;
	}

	@Override
	public String getDialogTag() {
		return "NewSmbLocation";
	}
}
