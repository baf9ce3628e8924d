/*
 * Reports a Google Drive account error and offers two choices. Retry removes the account's
 * shortcut and opens the add-cloud-location dialog; delete only removes the shortcut. The
 * exception and its uri are stored in the arguments and read back in onCreate: the uri locates the
 * cloud shortcut, and the exception's error type supplies the message. After either choice, the
 * dialog closes and the back stack is popped toward a NavigationFragment.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.module.google.drive.DriveException;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.BundleUtils;

import java.util.List;

import unnamed.DialogButtons.ButtonType;

public class DriveAccountErrorDialog extends BaseDialogFragment2 {

	private DriveException exception;
	private Uri uri;

	public static DriveAccountErrorDialog newInstance( DriveException e ) {
		final Bundle args = new Bundle();
		// The uri is stored under its own key besides being inside the exception, and onCreate
		// reads each key separately.
		args.putParcelable( "com.weltaza.astro..URI", e.uri );
		args.putParcelable( "com.weltaza.astro.EXCEPTION", e );
		final DriveAccountErrorDialog dialog = new DriveAccountErrorDialog();
		dialog.setArguments( args );

		return dialog;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		final Bundle args = getArguments();
		BundleUtils.withClassLoader( args );
		exception = (DriveException)args.getParcelable( "com.weltaza.astro.EXCEPTION" );
		uri = (Uri)args.getParcelable( "com.weltaza.astro..URI" );
	}

	@Override
	public int getDialogIconResId() {
		return R.drawable.google_drive_icon_color_small;
	}

	@Override
	public int getDialogTitleResId() {
		return R.string.google_drive;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		final TextView viewById = (TextView)view.findViewById( R.id.tv_message );
		viewById.setText( exception.errorType.message );
	}

	@Override
	public String getDialogTag() {
		return "DriveAccountError";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.retry, R.string.delete };
	}

	private void addCloudAccount() {
		removeAccount();

		// Present regular add account dialog.
		final AddCloudLocationDialog acd = AddCloudLocationDialog.newInstance();
		acd.show( getActivity().getSupportFragmentManager(), "AddCloud" );
	}

	private void removeAccount() {
		// When a shortcut matches the uri, it is deleted, its uri leaves the default search
		// targets, preferences are saved and the shortcut caches are refreshed. With no match,
		// nothing happens.
		final SearchShortcut ss = ShortcutManager.findCloudShortcut( getActivity(), uri );
		if ( ss != null ) {
			ShortcutManager.deleteShortcut( ss, AstroDatabaseHelper.getInstance().getWritableDatabase() );

			final ViewPrefs vp = ViewPrefs.getInstance();
			vp.defaultSearchTargets.remove( ss.getUri() );
			vp.savePreferences();

			ShortcutManager.refreshCaches();
		}
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		switch ( buttonType ) {
		case Positive:
			addCloudAccount();
			// Dismissal and the back stack pop come after the add-cloud dialog has been shown.
			dialog.dismiss();
			popToFragment();
			break;

		case Negative:
			removeAccount();
			dialog.dismiss();
			popToFragment();
			break;

		default:
			super.onDialogButton( buttonType );
			break;
		}
	}

	public void popToFragment() {
		final FragmentManager fm = getActivity().getSupportFragmentManager();

		FragmentManager.BackStackEntry toPop = null;

		final List<Fragment> list = fm.getFragments();

		Fragment fragment;
		// Fragments and back stack entries are paired by index, and the loop stops at the shorter
		// of the two lists. The target is the back stack entry at the same position as the first
		// NavigationFragment in the fragment list.
		for ( int i = 0; i < fm.getBackStackEntryCount() && i < list.size(); i++ ) {
			fragment = (Fragment)list.get( i );

			if ( fragment instanceof NavigationFragment ) {
				toPop = fm.getBackStackEntryAt( i );

				break;
			}
		}

		if ( toPop != null ) {
			// Flag 0 pops the entries above the target but keeps the target itself. For example,
			// with three entries and the target at index 1, only the entry at index 2 is popped.
			fm.popBackStackImmediate( toPop.getId(), 0 );
		} else if ( fm.getBackStackEntryCount() > 0 ) {
			// Without a NavigationFragment, the stack is popped back to its first entry; an empty
			// back stack is left as it is.
			fm.popBackStackImmediate( fm.getBackStackEntryAt( 0 ).getId(), 0 );
		}
	}
}
