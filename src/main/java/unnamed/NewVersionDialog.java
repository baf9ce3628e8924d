/*
 * Tells the user a new version exists and offers update, ignore or not now. Positive opens an
 * update page, Negative reports the choice to the presenter if one is set, and Neutral simply
 * closes. The update address comes from the argument given to newInstance, with a store page as
 * fallback.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;

public class NewVersionDialog extends BaseDialogFragment2 {

	public static NewVersionDialog newInstance( String updateUri ) {

		Bundle args = new Bundle();
		args.putString( "update.uri", updateUri );

		NewVersionDialog dialog = new NewVersionDialog();
		dialog.setArguments( args );

		return dialog;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		TextView message = view.findViewById( R.id.tv_message );
		message.setText( R.string.new_version_body );
	}

	@Override
	public void onDialogButton( DialogController.ButtonType button ) {
		switch ( button ) {
			// update runs before the dismiss, while the fragment is still attached and
			// getContext() is available.
			case Positive:
				update();
				dialog.dismiss();
				break;
			case Negative:
				// Only this button reports back to the presenter; closing with Neutral leaves no
				// record.
				if ( presenter != null ) {
					presenter.onResult( "NewVersion", button );
				}
				dialog.dismiss();
				break;
			case Neutral:
				dialog.dismiss();
				break;
		}
	}

	@Override
	public int[] getButtonLabels() {
		return new int[]{ R.string.new_version_update, R.string.ignore, R.string.not_now };
	}

	private void update() {
		Intent intent = new Intent( Intent.ACTION_VIEW );

		// A missing argument bundle, missing key or empty string all end in the fallback below.
		String updateUri = null;
		Bundle args = getArguments();
		if ( args != null ) {
			if ( args.containsKey( "update.uri" ) ) {
				updateUri = args.getString( "update.uri" );
			}
		}

		if ( updateUri == null || updateUri.length() == 0 ) {
			// Fallback is the Google Play details page for this app's own package name.
			updateUri = "http://play.google.com/store/apps/details?id="
					+ getContext().getPackageName();
		}
		intent.setData( Uri.parse( updateUri ) );
		// startActivity throws if no installed app handles ACTION_VIEW for the URI.
		startActivity( intent );
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.new_version_title;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_message;
	}

	@Override
	public String getDialogTag() {
		return "NewVersion";
	}
}
