/*
 * Lists a package's requested permissions, showing each one's system label and description on two
 * lines. The permissions are resolved once in the constructor into an immutable list, and counts,
 * items, ids and views all read from that fixed snapshot.
 */
package com.weltaza.astro.apps;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;

import unnamed.AppLog;

public class PermissionListAdapter extends BaseAdapter {

	static final HashFunction idHasher = Hashing.murmur3_32( 834797061 );

	public final PackageInfo info;
	public final LayoutInflater inflater;
	public final PackageManager packageManager;
	public final ImmutableList< PermissionInfo > permissions;

	/**
	 * Looks up each requested permission's PermissionInfo in order. Names the system does not know
	 * are logged and skipped, so the list can be shorter than requestedPermissions, and a null
	 * array yields an empty list. A name that appears twice is looked up and kept twice.
	 */
	public static final ImmutableList< PermissionInfo > loadPermissions(
			Context context, PackageInfo info ) {

		if ( info.requestedPermissions == null ) {
			return ImmutableList.of();
		}

		PackageManager packageManager = context.getPackageManager();

		ImmutableList.Builder< PermissionInfo > permissions = ImmutableList
				.builder();

		for ( String permission : info.requestedPermissions ) {
			try {
				permissions
						.add( packageManager.getPermissionInfo( permission, 0 ) );
			} catch ( PackageManager.NameNotFoundException e ) {
				AppLog.error( PermissionListAdapter.class, e,
						"Couldn't find permission ", permission, " skipping" );
			}
		}

		return permissions.build();
	}

	public PermissionListAdapter( Context context, PackageInfo info ) {
		// Fails fast with a NullPointerException when the PackageInfo is null.
		this.info = Preconditions.checkNotNull( info );
		inflater = LayoutInflater.from( context );
		packageManager = context.getPackageManager();
		permissions = loadPermissions( context, info );
	}

	@Override
	public int getCount() {
		return permissions.size();
	}

	public PermissionInfo getPermission( int position ) {
		return permissions.get( position );
	}

	@Override
	public Object getItem( int position ) {
		return getPermission( position );
	}

	@Override
	public long getItemId( int position ) {
		PermissionInfo item = getPermission( position );
		// The row id is the seeded murmur3 hash of the permission name, so it depends on the name
		// and not on the position.
		Hasher hasher = idHasher.newHasher().putUnencodedChars( item.name );
		return hasher.hash().asInt();
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ) {

		View view = convertView;

		if ( view == null ) {
			view = inflater.inflate( android.R.layout.simple_list_item_2,
					parent, false );
		}

		PermissionInfo permission = getPermission( position );

		TextView title = (TextView) view.findViewById( android.R.id.text1 );
		TextView description = (TextView) view.findViewById( android.R.id.text2 );

		title.setText( permission.loadLabel( packageManager ) );
		// loadDescription can return null, which leaves the second line blank.
		description.setText( permission.loadDescription( packageManager ) );

		return view;
	}

}
