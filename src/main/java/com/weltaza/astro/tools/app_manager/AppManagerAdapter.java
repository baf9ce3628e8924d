/*
 * Binds the app manager's list or grid rows to AppInfo items and sorts them by name, size or
 * last-used time. A row shows the app label, an APK thumbnail, an unused badge, size, last backup
 * and a relative last-used time. Its background and checkbox follow the adapter's selection. Each
 * holder forwards clicks and long clicks to the adapter's selection listener with its current
 * position. setViewMode must be called before holders are created, because both the holder's
 * icon-size lookup and the layout choice read viewMode.
 */
package com.weltaza.astro.tools.app_manager;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.gui.view.SortPopupWindow.SortMode;
import com.weltaza.astro.gui.widget.FilePanelItemView;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.thumbnails.ThumbnailView;
import com.weltaza.astro.util.DateUtils;
import com.weltaza.astro.util.StringUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.AppLog;
import unnamed.ItemEventListener;
import unnamed.ItemListAdapter;
import unnamed.MimeType;

public class AppManagerAdapter extends ItemListAdapter<String, AppInfo, AppManagerAdapter.AppViewHolder> {

	/**
	 * Compares item2's lowercased label to item1's, so used unreversed it orders labels Z to A:
	 * for item1 "apple" and item2 "Zoo", "zoo".compareTo("apple") is positive, so "apple" goes
	 * after "Zoo".
	 */
	private static final Comparator<AppInfo> nameComparator = new Comparator() {
		@Override
		public int compare( Object o1, Object o2 ) {
			return compareItems( (AppInfo) o1, (AppInfo) o2 );
		}


		public int compareItems( AppInfo item1, AppInfo item2 ) {

			int result = item2.getLabel().toLowerCase(
					Locale.getDefault() ).compareTo(
					item1.getLabel().toLowerCase( Locale.getDefault() ) );
			return result;
		}
	};

	/**
	 * Larger sizes come first: sizes 10 and 5 return -1, so the 10 entry sorts ahead.
	 */
	private static final Comparator<AppInfo> sizeComparator = new Comparator() {

		@Override
		public int compare( Object lhs, Object rhs ) {
			return compareItems(( AppInfo) lhs,( AppInfo) rhs);
		}

		public int compareItems( AppInfo lhs, AppInfo rhs ) {
			if (lhs.getSize() > rhs.getSize())
				return -1;
			else if (lhs.getSize() < rhs.getSize())
				return 1;
			else
				return 0;
		}
	};

	/**
	 * Orders oldest last-used time first, with any item whose time is Long.MAX_VALUE placed after
	 * all others; equal times return 0.
	 */
	private static final Comparator<AppInfo> lastUsedComparator = new Comparator() {

		@Override
		public int compare( Object lhs, Object rhs ) {
			return compareItems(( AppInfo) lhs,( AppInfo) rhs);
		}

		public int compareItems( AppInfo lhs, AppInfo rhs ) {
			if ( lhs.getLastUsed() == rhs.getLastUsed() )
				return 0;
			else if ( lhs.getLastUsed() == Long.MAX_VALUE )
				return 1;
			else if ( rhs.getLastUsed() == Long.MAX_VALUE )
				return -1;
			else if ( lhs.getLastUsed() < rhs.getLastUsed() )
				return -1;
			else if ( lhs.getLastUsed() > rhs.getLastUsed() )
				return 1;
			else
				return 0;
		}

	};
	private final Context mContext;
	private boolean unusedBadgeHidden;
	private boolean lastUsedHidden;
	/**
	 * Null until setViewMode is called; a switch on a null enum throws NullPointerException, so
	 * inflating a row before then fails, as does the holder's LIST check. unusedBadgeHidden is
	 * fixed at construction, while lastUsedHidden starts false until setLastUsedHidden changes it.
	 */
	private ViewPrefs.ViewMode viewMode;

	/**
	 * Caches the row's child views once per inflated view; any of them is null when the inflated
	 * layout lacks that id.
	 */
	public class AppViewHolder extends RecyclerView.ViewHolder {

		FilePanelItemView fileItemView;

		TextView nameText;
		ThumbnailView thumbnail;
		ImageView overlayIcon;
		FrameLayout selectedView;
		TextView sizeText;
		TextView lastBackupText;
		TextView lastUsedText;
		CheckBox selectedCheckBox;
		ImageView badgeIcon;
		RelativeLayout thumbnailContainer;

		private final ItemListAdapter adapter;

		AppViewHolder( View itemView, final ItemListAdapter adapter ) {
			super( itemView );

			fileItemView = (FilePanelItemView)itemView;
			nameText = (TextView) itemView.findViewById( R.id.tv_name );
			thumbnail = (ThumbnailView) itemView.findViewById( R.id.icon );
			overlayIcon = (ImageView) itemView.findViewById( R.id.overlay );
			selectedView = (FrameLayout) itemView
					.findViewById( R.id.selected_view );
			sizeText = (TextView) itemView.findViewById( R.id.tv_app_size );
			lastBackupText = (TextView) itemView
					.findViewById( R.id.tv_last_backup );
			lastUsedText = (TextView) itemView.findViewById( R.id.tv_last_used );

			selectedCheckBox = (CheckBox) itemView.findViewById( R.id.cb_selected );
			badgeIcon = (ImageView) itemView.findViewById( R.id.iv_badge );

			this.adapter = adapter;

			thumbnailContainer = (RelativeLayout) itemView.findViewById(R.id.rl_tumbnail);


			// A LIST mode reads the "list_size" preference with the list default. Any other mode
			// reads "grid_size" with the grid default.
			final ViewPrefs.IconSizePref iconPref = ViewPrefs.getInstance().getIconSizePref(
					viewMode == ViewPrefs.ViewMode.LIST ? "list_size"
							: "grid_size",
					ViewPrefs.IconSizePref.valueOf( viewMode == ViewPrefs.ViewMode.LIST ?
							ViewPrefs.defaultListSize.name() : ViewPrefs.defaultGridSize.name() ));

			final int iconSize = AstroUtils.dipToPixels( iconPref.getIconSize(),
					mContext );
			// The cast assumes the thumbnail sits in a RelativeLayout; the dip size is applied to
			// both sides, so the icon stays square.
			RelativeLayout.LayoutParams iconParams =
					(RelativeLayout.LayoutParams)thumbnail.getLayoutParams();

			iconParams.width = iconSize;
			iconParams.height = iconSize;
			thumbnail.setLayoutParams( iconParams );
		}


		/**
		 * getAdapterPosition is read at click time rather than bind time, so the reported position
		 * stays current after items move.
		 */
		private void setupClickListener() {
			View.OnClickListener onItemClickListener = new View.OnClickListener() {

				@Override
				public void onClick( View v ) {
					adapter.getSelectionListener().onItemClick( fileItemView, getAdapterPosition() );
				}
			};

			fileItemView.setOnClickListener( onItemClickListener );
		}

		private void setupLongClickListener() {
			View.OnLongClickListener onItemLongClickListener = new View.OnLongClickListener() {

				@Override
				public boolean onLongClick( View view ) {
					return adapter.getSelectionListener().onItemLongClick( fileItemView, getAdapterPosition() );
				}
			};

			fileItemView.setOnLongClickListener( onItemLongClickListener );
		}

	}


	AppManagerAdapter( Context context, boolean unusedBadgeHidden ) {
		mContext = context;
		this.unusedBadgeHidden = unusedBadgeHidden;
	}


	/**
	 * Each item is keyed by its source uri string, the same value getItemUri returns.
	 */
	@Override
	public String getKey( AppInfo item ) {
		return getItemUri( item );
	}

	@Override
	public void onBindViewHolder( AppViewHolder holder, int position ) {
		bindItemView( holder, position );
	}

	@Override
	public AppViewHolder onCreateViewHolder( ViewGroup parent, int viewType ) {
		return createAppViewHolder( parent, viewType );
	}

	/*
	 * Inflate the list row view and pass it to the ViewHolder
	 */
	public AppViewHolder createAppViewHolder( ViewGroup parent, int viewType ) {
		return new AppViewHolder( inflateItemView( viewMode, parent ), this );
	}

	public void bindItemView( AppViewHolder holder, int position ) {

		AppInfo appItem = getItem( position );

		// Private apps get " (Locked)" appended to their label.
		if ( appItem.isPrivate() )
			holder.nameText
					.setText( appItem.getLabel()
							.concat( " " )
							.concat( "(Locked)" ) );
		else
			holder.nameText.setText( appItem.getLabel() );

		holder.thumbnail.setUri(Uri.parse(appItem.getSourceUri()), MimeType.APK);

		// Reset first so a recycled view never keeps the checkmark from an earlier item; the
		// selected branch below may replace it.
		holder.overlayIcon.setBackgroundResource( R.drawable.error_icon );




		// INVISIBLE rather than GONE keeps the badge's space in the layout.
		if ( appItem.isUnused() && !unusedBadgeHidden ) {
			holder.badgeIcon.setVisibility( View.VISIBLE );
		} else {
			holder.badgeIcon.setVisibility( View.INVISIBLE );
		}

		// This overlay follows the item's own isSelected flag, whereas the checkbox and background
		// below follow the adapter's selection state.
		if ( appItem.isSelected() ) {

			holder.overlayIcon.setVisibility( View.VISIBLE );

			if ( appItem.hasErrors() )
				holder.overlayIcon
						.setBackgroundResource( R.drawable.error_icon );
			else
				holder.overlayIcon
						.setBackgroundResource( R.drawable.checkmark_green );

		} else {
			holder.overlayIcon.setVisibility( View.GONE );
		}

		// Skipped when the layout has no size view; the same applies to the backup and last-used
		// views.
		if ( holder.sizeText != null )
			holder.sizeText.setText( String.format( Locale.getDefault(),
					"%s %s",
					mContext.getString( R.string.package_act_size ),
					appItem.getSizeText() ) );

		if ( holder.lastBackupText != null ) {
			String formattedDate;
			// The item's last-modified text counts as its last backup only when the item is
			// flagged selected; otherwise the row shows "never".
			if ( appItem.isSelected() ) {
				AppLog.info( this, "NCC - DATE: "
						+ appItem.getLastModifiedText() );
				formattedDate = appItem.getLastModifiedText();
			} else {
				formattedDate = mContext.getString( R.string.never );
			}

			holder.lastBackupText.setText( String.format( Locale.getDefault(),
					"%s %s",
					mContext.getString( R.string.last_backup ),
					formattedDate ) );
		}

		if ( holder.lastUsedText != null && !lastUsedHidden ) {
			holder.lastUsedText.setVisibility( View.VISIBLE );
			String lastUsedString;
			long time = appItem.getLastUsed();

			// Both 0 and Long.MAX_VALUE mean no usable time and show "n/a"; Long.MAX_VALUE is also
			// the value the last-used comparator sorts last.
			if ( time == Long.MAX_VALUE || time == 0L ) {
				lastUsedString = mContext.getString( R.string.na );
			} else {
				long nowTime = System.currentTimeMillis();

				// The largest unit with a nonzero elapsed count is used: years first, then months,
				// then days. An app last used three days ago has zero years and months, so it
				// shows the three-days plural.
				int yearCt = DateUtils.elapsedUnits( time, nowTime,
						Calendar.YEAR );

				if ( yearCt > 0 ) {
					lastUsedString = StringUtils.getQuantityString( mContext,
							R.plurals.Year_Ago_Text_Quantity, yearCt );
				} else {
					int monthCt = DateUtils.elapsedUnits( time, nowTime,
							Calendar.MONTH );
					if ( monthCt > 0 ) {
						lastUsedString = StringUtils.getQuantityString( mContext,
								R.plurals.Month_Ago_Text_Quantity, monthCt );
					} else {
						int dayCt = DateUtils.elapsedUnits( time, nowTime,
								Calendar.DAY_OF_MONTH );
						// Zero elapsed days shows "Today" and one shows "Yesterday"; larger counts
						// use the plural text.
						if ( dayCt == 0 ) {
							lastUsedString = mContext.getString( R.string.Today );
						} else if ( dayCt == 1 ) {
							lastUsedString = mContext.getString( R.string.Yesterday );
						} else {
							lastUsedString = StringUtils.getQuantityString( mContext,
									R.plurals.Day_Ago_Text_Quantity, dayCt );
						}
					}
				}
			}

			holder.lastUsedText.setText( String.format( Locale.getDefault(),
					"%s %s",
					mContext.getString( R.string.last_used ),
					lastUsedString ) );
		}

		// The checkbox appears on every row once anything is selected, so the list switches into a
		// selection mode as a whole.
		final boolean hasSelectedItems = getSelectedItems().size() > 0;
		final boolean isSelected = isSelected( appItem );
		View selector = holder.fileItemView;
		// In grid mode only the thumbnail container is tinted; list rows tint the whole item view.
		if ( viewMode == ViewPrefs.ViewMode.GRID ) {
			selector = holder.thumbnailContainer;
		}
		if ( hasSelectedItems ) {
				holder.selectedCheckBox.setVisibility( View.VISIBLE );
				holder.selectedCheckBox.setChecked( isSelected );
				if ( isSelected )
					selector.setBackgroundColor(
							mContext.getResources().getColor(
									R.color.background_orange_classic_a10 ) );
				else
					selector.setBackgroundColor(
							mContext.getResources().getColor( R.color.white ) );
			} else {
				holder.selectedCheckBox.setChecked( false );
				holder.selectedCheckBox.setVisibility( View.GONE );
				selector.setBackgroundColor( mContext.getResources()
						.getColor( R.color.white ) );
		}

		// Listeners are set again on every bind; each replaces the view's previous listener.
		holder.setupClickListener();
		holder.setupLongClickListener();

	}

	public String getItemUri( AppInfo appItem ) {
		return appItem.getSourceUri();
	}

	/**
	 * Sort modes other than these three leave the order unchanged and trigger no refresh.
	 */
	public void sortBy( SortMode sortMode ) {
		switch ( sortMode ) {
			case SIZE_APP_MANAGER:
				sortWithDirection( sizeComparator, sortMode.getDirection() );
				break;
			case LAST_USED:
				sortWithDirection( lastUsedComparator, sortMode.getDirection() );
				break;
			case NAME:
				sortWithDirection( nameComparator, sortMode.getDirection() );
				break;
			default:
				break;
		}
	}
	public void setViewMode( ViewPrefs.ViewMode viewMode ) {
		this.viewMode = viewMode;
	}


	public void setLastUsedHidden( boolean lastUsedBadgeHidden ) {
		lastUsedHidden = lastUsedBadgeHidden;
	}

	/**
	 * Maps the uri of each selected app to its backup file name (package name and ".apk", as
	 * AppRestoreJob names the backups it updates). Private apps are
	 * left out and a toast tells the user they are skipped.
	 */
	public Map<Uri, String> getSelectedPackageNames() {
		Map<Uri, String> packs = new HashMap<Uri, String>();
		// One toast is shown for each private app in the selection, so selecting two locked apps
		// shows it twice.
		for ( AppInfo item : getSelectedItems() ) {
			if ( !item.isPrivate() ) {
				packs.put( Uri.parse( item.getSourceUri() ), item.getApkFileName() );
			} else {
				Toast.makeText( ASTRO.getAppContext(),
						"You selected a protected application. It will automatically be skipped",
						Toast.LENGTH_LONG ).show();
			}
		}

		return packs;
	}

	/** Sorts by the given Comparator and direction (0 reverses the order, 1 keeps it) */
	private void sortWithDirection( Comparator<AppInfo> comparator, int direction ) {
		// Direction values other than 0 and 1 skip sorting, but the data-set refresh below still
		// runs.
		switch ( direction ) {
			case 0:
				sort( Collections.reverseOrder( comparator ) );
				break;

			case 1:
				sort( comparator );
				break;
		}
		// Refreshes all rows so bound views match the new order.
		notifyDataSetChanged();
	}


	/**
	 * attachToRoot is false because RecyclerView attaches the row itself, while parent still
	 * supplies the layout params.
	 */
	private View inflateItemView(final ViewPrefs.ViewMode mode, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view;
		switch (mode) {

			case GRID:
				view = inflater.inflate(R.layout.app_manager_grid_item, parent, false);
				break;

			case LIST:
				view = inflater.inflate(R.layout.app_manager_list_item, parent, false);
				break;

			default:
				// Only reached for a non-null mode that is neither GRID nor LIST; it falls back to
				// the list layout, inflated without a parent.
				view = inflater.inflate(R.layout.app_manager_list_item, null);
		}
		return view;
	}
}
