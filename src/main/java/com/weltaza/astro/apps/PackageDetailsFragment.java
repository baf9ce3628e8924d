/*
 * Shows one package's icon, label and expandable details, and offers an install button. The Uri,
 * local Uri and tab index are stored in the arguments and read back in onCreate. The same
 * arguments go to a PackageInfoLoader started in onActivityCreated. When the load ends,
 * showPackageInfo either binds a PackageDetailsAdapter with every group expanded or reports a
 * failure and leaves the screen.
 */
package com.weltaza.astro.apps;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.R;
import com.weltaza.astro.util.AppInfoUtil;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.TitleProvider;

public class PackageDetailsFragment extends Fragment implements
		LoaderManager.LoaderCallbacks< PackageInfo >, View.OnClickListener, TitleProvider {

	private ImageView iconView;
	private TextView titleView;
	private ExpandableListView detailsView;
	/**
	 * Source Uri; its scheme decides how the loader reads the package, and from Android N on it is
	 * handed to the installer.
	 */
	private Uri uri;
	/**
	 * String form of a local file Uri; the loader reads its path, and below Android N it is handed
	 * to the installer.
	 */
	private String localUri;
	private int currentTab;

	public static PackageDetailsFragment newInstance(Uri uri, String localUri, int currentTab)
	{
		Bundle args = new Bundle();
		args.putParcelable( "com.weltaza.astro.URI", uri );
		args.putString( "local.uri", localUri );
		args.putInt("current_tab", currentTab);

		PackageDetailsFragment fragment = new PackageDetailsFragment();
		fragment.setArguments( args );

		return fragment;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		uri = getArguments().getParcelable( "com.weltaza.astro.URI" );
		localUri = getArguments().getString( "local.uri" );
		currentTab = getArguments().getInt("current_tab");
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState ) {
		AppLog.debug( this, "onCreateView" );

		// While the fragment is being removed, an empty placeholder view is returned and the view
		// fields stay null, so a late load result binds nothing.
		if ( isRemoving() ) {
			return new View( getActivity() );
		}

		View view = inflater.inflate( R.layout.package_details, container,
				false );

		iconView = (ImageView) view.findViewById( R.id.icon );
		titleView = (TextView) view.findViewById( R.id.title );
		detailsView = (ExpandableListView) view.findViewById( R.id.details );

		Button button = (Button) view.findViewById( R.id.button );

		// The install button is hidden when the current tab is 2, or on releases before API 17
		// unless the Uri has the content scheme. Otherwise the fragment handles its clicks.
		if (currentTab == 2 || (!AppInfoUtil.isSdkAtLeast(17) && !"content".equals(uri.getScheme()))) {
			button.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(this);
		}

		return view;
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {

		AppLog.debug( this, "onActivityCreated" );

		super.onActivityCreated( savedInstanceState );

		if ( !isRemoving() ) {
			// Passing the arguments lets onCreateLoader read the same Uri and local Uri;
			// initLoader reuses an existing loader with id 0 instead of starting a new one.
			getLoaderManager().initLoader( 0, getArguments(), this );
		}

	}

	@Override
	public void onDestroyView() {
		AppLog.debug( this, "onDestroyView" );
		super.onDestroyView();
		// Cleared so that a load finishing after the view is gone is ignored by the null check in
		// showPackageInfo.
		iconView = null;
		titleView = null;
		detailsView = null;
	}

	@Override
	public Loader< PackageInfo > onCreateLoader( int id, Bundle args ) {
		AppLog.debug( this, "onCreateLoader" );
		Uri uri = args.getParcelable( "com.weltaza.astro.URI" );
		String localUri = args.getString( "local.uri" );
		return new PackageInfoLoader( getActivity(), uri, localUri );
	}

	@Override
	public void onLoadFinished( Loader< PackageInfo > loader, PackageInfo data ) {
		showPackageInfo( loader, data );
	}

	public void showPackageInfo( Loader< PackageInfo > loader,
			PackageInfo data ) {

		AppLog.debug( this, "onLoadFinished data: ", data );
		if ( data == null ) {

			String msg = getString( R.string.app_properties_load_fail );
			Toast.makeText( getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT ).show();
			// Queues finish through the app instance instead of calling it inside the loader
			// callback, so the screen is left outside this callback.
			ASTRO.getInstance().post( new Runnable() {
				@Override
				public void run() {
					finish();
				}
			} );
		} else {

			// A result can arrive while no view exists, for example after onDestroyView; then
			// nothing is bound.
			if ( iconView == null || titleView == null || detailsView == null ) {
				return;
			}

			PackageManager pm = getActivity().getPackageManager();

			if ( data.applicationInfo != null ) {

				AppLog.debug( this, "Getting icon" );
				iconView.setImageDrawable( data.applicationInfo.loadIcon( pm ) );

				AppLog.debug( this, "Getting label" );
				CharSequence label = data.applicationInfo.loadLabel( pm );
				AppLog.debug( this, "Got label: ", label );

				titleView.setText( label );

			} else {

				AppLog.debug( this,
						"Package doesn't contain application info" );

				AppLog.debug( this, "Getting default activity icon" );
				// Without application info there is no icon or label to load, so the system's
				// default icon and the package name stand in.
				iconView.setImageDrawable( pm.getDefaultActivityIcon() );

				AppLog.debug( this, "Using package name as title" );

				titleView.setText( data.packageName );
			}

			AppLog.debug( this, "Setting package details adapter" );
			PackageDetailsAdapter adapter = new PackageDetailsAdapter(
					(AstroActivity) getActivity(), data );

			detailsView.setAdapter( adapter );

			// Expands every group, counting down from the last index to 0, so both sections start
			// open.
			for ( int group = adapter.getGroupCount() - 1; group >= 0; group-- ) {
				detailsView.expandGroup( group );
			}
		}
	}

	@Override
	public void onLoaderReset( Loader< PackageInfo > loader ) {
		AppLog.debug( this, "onLoaderReset" );
		if ( detailsView != null ) {
			detailsView.setAdapter( (ExpandableListAdapter) null );
		}
	}

	public void finish() {
		getActivity().onBackPressed();
	}

	@Override
	public void onClick(View view) {

		if (isRemoving()) {
			return;
		}

		switch ( view.getId() ) {
			case R.id.button:
				installPackage();
				break;
		}
	}

	public final void installPackage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			PackageUtils.installApk(getActivity(), uri);
		} else {
			PackageUtils.installApk(getActivity(), Uri.parse(localUri));
		}
	}

	@Override
	public String getTitle() {
		return "PackageDetailsFragment";
	}
}
