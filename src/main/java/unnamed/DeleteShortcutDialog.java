/*
 * Confirms and performs the deletion of one or more shortcuts. The shortcuts travel in the
 * arguments as their toString text and are parsed back with ShortcutParser in onCreate, so each
 * must survive that round trip. The title is chosen from the first shortcut's category alone. On
 * confirmation, each shortcut is deleted from the database. Search shortcuts are also dropped from
 * the default search targets, and for cloud or network ones, bookmark shortcuts matching their uri
 * scheme are deleted too.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.weltaza.astro.R;
import com.weltaza.astro.preference.ViewPrefs;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.DialogButtons.ButtonType;
import unnamed.LocationConstants.ShortcutType;

public class DeleteShortcutDialog extends BaseDialogFragment2 {

	/**
	 * Wraps one shortcut in a one-element list so it takes the same path as newInstance.
	 */
	public static DeleteShortcutDialog createSingle( LocationConstants shortcut ) {
		final ArrayList<LocationConstants> shortcuts = new ArrayList<LocationConstants>();
		shortcuts.add( shortcut );
		return newInstance( shortcuts );
	}

	public static DeleteShortcutDialog newInstance( Collection<LocationConstants> shortcuts ) {
		final DeleteShortcutDialog sd = new DeleteShortcutDialog();
		final Bundle args = new Bundle();

		final ArrayList<String> shortcutStrings = new ArrayList<String>();

		for ( final LocationConstants shortcut : shortcuts ) {
			shortcutStrings.add( shortcut.toString() );
		}

		args.putStringArrayList( "SHORTCUT", shortcutStrings );

		sd.setArguments( args );
		return sd;
	}

	private ArrayList<LocationConstants> shortcuts;

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		final ArrayList<String> shortcutStrings = getArguments().getStringArrayList( "SHORTCUT" );

		shortcuts = new ArrayList<LocationConstants>();

		// A missing list leaves shortcuts empty rather than null.
		if ( shortcutStrings != null ) {
			for ( final String shortcutString : shortcutStrings ) {
				final LocationConstants parsed = ShortcutParser.fromString( shortcutString );
				shortcuts.add( parsed );
			}
		}
	}

	@Override
	public int getDialogIconResId() {
		return 0;
	}

	@Override
	public int getDialogTitleResId() {
		return 0;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.dialog_basic_message;
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );

		final TextView tv_message = (TextView)view.findViewById( R.id.tv_message );

		tv_message.setText( R.string.delete_item_desc );

		// Needs at least one shortcut. SEARCH is checked before NAV_BOOKMARK, so a shortcut in
		// both categories is titled as a search.
		final LocationConstants shortcut = shortcuts.get( 0 );
		if ( shortcut.hasCategory( ShortcutType.SEARCH ) ) {
			dialog.setTitle( getString( R.string.delete_search ) );
		} else if ( shortcut.hasCategory( ShortcutType.NAV_BOOKMARK ) ) {
			dialog.setTitle( getString( R.string.delete_favorite ) );
		} else {
			dialog.setTitle( getString( R.string.delete_location ) );
		}
	}

	protected void removeShortcut( LocationConstants shortcut ) {
		// Preform some cleanup, given this is a search shortcut.
		if ( shortcut instanceof SearchShortcut ) {
			final SearchShortcut searchShortcut = (SearchShortcut)shortcut;
			removeUriStateRef( searchShortcut );

			// Bookmarks are matched through ShortcutManager.hasScheme against this shortcut's uri
			// scheme, not its full uri.
			if ( searchShortcut.hasCategory( ShortcutType.CLOUD )
					|| searchShortcut.hasCategory( ShortcutType.NETWORK_LOCATION ) ) {

				final Uri cloudUri = searchShortcut.getUri();
				final String type = cloudUri.getScheme();

				final SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();

				for ( final PanelShortcut bookmarkOrFav : ShortcutManager
						.getReadableShortcuts( ShortcutType.NAV_BOOKMARK ) ) {
					if ( ShortcutManager.hasScheme( bookmarkOrFav, type ) ) {
						ShortcutManager.deleteShortcut( bookmarkOrFav, db );
					}
				}

				// Only removing an smb location is logged as an analytics event.
				if ( "smb".equals( cloudUri.getScheme() ) ) {
					MobilePlatformsManager.getInstance().logEvent(
							AnalyticsEvent.EVENT_SMB_SHARE_REMOVED );
				}
			}
		}
		// Every shortcut, search or not, is then deleted itself, after any related cleanup above.
		ShortcutManager.deleteShortcut( shortcut, AstroDatabaseHelper.getInstance().getWritableDatabase() );
	}


	private void removeUriStateRef( final SearchShortcut searchShortcut ) {
		final ViewPrefs vp = ViewPrefs.getInstance();
		vp.defaultSearchTargets.remove( searchShortcut.getUri() );
		// Saving right after the removal stores the changed search targets.
		vp.savePreferences();
	}

	@Override
	public void onDialogButton( ButtonType buttonType ) {
		switch ( buttonType ) {
		case Positive:
			if ( presenter != null ) {
				presenter.onResult( getDialogTag(), buttonType );
			}
			// The presenter is notified before any removal. Removal then runs synchronously inside
			// the click handler, one shortcut at a time, before the dialog closes.
			if (( shortcuts != null ) && ( shortcuts.size() > 0 )) {
				for ( final LocationConstants shortcut : shortcuts ) {
					removeShortcut( shortcut );
				}
			}
			dialog.dismiss();
			break;
		case Negative:
			dialog.dismiss();
			break;
		default:
			super.onDialogButton( buttonType );
			break;
		}
	}

	@Override
	public String getDialogTag() {
		return "DeleteShortcut";
	}

	@Override
	public int[] getButtonLabels() {
		return new int[] { R.string.delete, R.string.cancel };
	}
}
