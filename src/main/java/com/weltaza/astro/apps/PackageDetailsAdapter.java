/*
 * Feeds an ExpandableListView with one group per DetailsSection, and each group's children come
 * from an ordinary Adapter built for that section. The constructor builds every section's adapter
 * at once through DetailsSection.buildAdapters. The group callbacks map a position to a section by
 * ordinal, then hand counts, items, ids and child views to that section's adapter. APP_INFO lists
 * name, version and size, reading the size from metadata the loader stores. PERMISSIONS lists the
 * requested permissions the system can resolve.
 */
package com.weltaza.astro.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.weltaza.astro.R;
import com.weltaza.astro.util.ResourceUtil;
import com.weltaza.astro.util.AstroUtils;

import java.util.EnumMap;

import unnamed.AppLog;
import unnamed.AstroActivity;

final class PackageDetailsAdapter extends BaseExpandableListAdapter {

	public final LayoutInflater inflater;

	public final PackageInfo packageInfo;

	public final AstroActivity activity;

	/**
	 * Holds one adapter per section, keyed by enum so lookups follow declaration order.
	 */
	final EnumMap< DetailsSection, Adapter > sections;

	public PackageDetailsAdapter( AstroActivity activity,
			PackageInfo packageInfo ) {
		this.packageInfo = packageInfo;
		this.inflater = activity.getLayoutInflater();
		this.activity = activity;
		this.sections = DetailsSection.buildAdapters( activity, packageInfo );
	}

	@Override
	public int getGroupCount() {
		return DetailsSection.values().length;
	}

	public Adapter getAdapterForGroup( int groupPosition ) {
		return sections.get( getSection( groupPosition ) );
	}

	@Override
	public int getChildrenCount( int groupPosition ) {
		return getAdapterForGroup( groupPosition ).getCount();
	}

	public DetailsSection getSection( int groupPosition ) {
		// Group positions equal enum ordinals, so 0 is APP_INFO and 1 is PERMISSIONS. A position
		// outside that range throws ArrayIndexOutOfBoundsException.
		return DetailsSection.values()[ groupPosition ];
	}

	@Override
	public Object getGroup( int groupPosition ) {
		return getSection( groupPosition );
	}

	@Override
	public Object getChild( int groupPosition, int childPosition ) {
		return getAdapterForGroup( groupPosition ).getItem( childPosition );
	}

	@Override
	public long getGroupId( int groupPosition ) {
		// Uses the constant's identity hash, which stays fixed for the life of the process and so
		// fits hasStableIds.
		return DetailsSection.values()[ groupPosition ].hashCode();
	}

	@Override
	public long getChildId( int groupPosition, int childPosition ) {
		return getAdapterForGroup( groupPosition ).getItemId( childPosition );
	}

	@Override
	public View getGroupView( int groupPosition, boolean isExpanded,
			View groupView, ViewGroup parent ) {

		// Recycled views that are not package_group layouts are dropped, so the tag cast below
		// finds the title TextView.
		if ( groupView != null && groupView.getId() != R.id.group_container ) {
			AppLog.debug( this,
					"Passed view is not a group view. Throwing away" );
			groupView = null;
		}

		if ( groupView == null ) {
			groupView = inflater
					.inflate( R.layout.package_group, parent, false );
			// Caches the title TextView in the tag so later binds skip findViewById.
			groupView.setTag( groupView.findViewById( R.id.title ) );
		}

		DetailsSection group = getSection( groupPosition );

		( (TextView) groupView.getTag() ).setText( group.titleRes );

		return groupView;
	}

	@Override
	public View getChildView( int groupPosition, int childPosition,
			boolean isLastChild, View childView, ViewGroup parent ) {

		DetailsSection childGroup = getSection( groupPosition );

		if ( childView != null ) {

			Object tag = childView.getTag();
			// Each child view is tagged with its section below. A view built by the other
			// section's adapter has a different layout, so it is discarded rather than passed on.
			// For example, a list_item_info row offered to PERMISSIONS is dropped and a
			// simple_list_item_2 row is inflated instead.
			if ( childGroup != tag ) {
				AppLog.warn( this,
						"child view isn't the appropriate group. Throwing away childGroup: ",
						childGroup, " view tag: ", tag );
				childView = null;
			}
		}

		View view = getAdapterForGroup( groupPosition ).getView(
				childPosition, childView, parent );

		view.setTag( childGroup );

		return view;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable( int groupPosition, int childPosition ) {
		// No detail row reacts to selection.
		return false;
	}

	interface AdapterFactory {

		Adapter createAdapter( Context context, PackageInfo packageInfo );
	}

	enum DetailsSection implements AdapterFactory {

		APP_INFO( R.string.app_info ) {
			@Override
			public Adapter createAdapter( Context context,
					PackageInfo packageInfo ) {
				// Stays zero when the application info or its metadata is absent, or when the
				// loader stored no size.
				long size = 0;
				if ( packageInfo.applicationInfo != null
						&& packageInfo.applicationInfo.metaData != null ) {
					size = packageInfo.applicationInfo.metaData.getLong(
							"com.weltaza.astro.APK_SIZE", 0 );
				}

				InfoItem[] items = new InfoItem[] {
						new InfoItem( R.string.package_name,
								packageInfo.packageName ),
						new InfoItem( R.string.version,
								packageInfo.versionName ),
						new InfoItem( R.string.file_size, AstroUtils
								.formatSizeWithBase( size, true ) ) };

				LayoutInflater inflater = LayoutInflater.from( context );

				return new InfoListAdapter( inflater, items );
			}
		},

		PERMISSIONS( R.string.permissions ) {
			@Override
			public Adapter createAdapter( Context context,
					PackageInfo packageInfo ) {
				return new PermissionListAdapter( context, packageInfo );
			}
		};

		public final int titleRes;

		private DetailsSection( int titleRes ) {
			this.titleRes = titleRes;
		}

		/**
		 * Calls each section's createAdapter once, in declaration order, with the same context and
		 * package.
		 */
		public static EnumMap< DetailsSection, Adapter > buildAdapters(
				Context context, PackageInfo packageInfo ) {

			EnumMap< DetailsSection, Adapter > map = new EnumMap< DetailsSection, Adapter >(
					DetailsSection.class );

			for ( DetailsSection type : DetailsSection.values() ) {
				map.put( type, type.createAdapter( context, packageInfo ) );
			}

			return map;
		}

	}

	static final class InfoItem {

		/**
		 * Seeded murmur3 function whose output serves as the row id of an info item.
		 */
		static final HashFunction idHasher = Hashing.murmur3_32( 166158089 );

		public final int nameRes;

		public final String value;

		public InfoItem( int nameRes, String value ) {
			this.nameRes = nameRes;
			// A null or empty value shows the package_act_none string instead, so every row has
			// visible text.
			this.value = Strings.isNullOrEmpty( value ) ? ResourceUtil
					.getString( R.string.package_act_none ) : value;
		}

		@Override
		public int hashCode() {

			// Mixes the label resource id with the displayed text, so rows with different labels
			// or values normally get different ids.
			Hasher hasher = idHasher.newHasher();
			hasher.putInt( nameRes );
			hasher.putUnencodedChars( value );

			return hasher.hash().asInt();
		}
	}

	static class InfoListAdapter extends BaseAdapter {

		public final LayoutInflater inflater;

		public final InfoItem[] items;

		public InfoListAdapter( LayoutInflater inflater, InfoItem[] items ) {
			this.inflater = inflater;
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem( int position ) {

			return getInfo( position );
		}

		public InfoItem getInfo( int position ) {

			return items[ position ];
		}

		@Override
		public long getItemId( int position ) {

			return getInfo( position ).hashCode();
		}

		@Override
		public View getView( int position, View convertView, ViewGroup parent ) {
			View view = convertView;

			// Inflates list_item_info only when no view is offered for reuse; the enclosing
			// adapter screens out views from the wrong section first.
			if ( view == null ) {
				view = inflater.inflate( R.layout.list_item_info, parent,
						false );
			}

			TextView name = (TextView) view
					.findViewById( R.id.attribute_name );
			TextView description = (TextView) view
					.findViewById( R.id.attribute_description );

			InfoItem info = getInfo( position );

			name.setText( info.nameRes );
			description.setText( info.value );

			return view;
		}
	}
}
