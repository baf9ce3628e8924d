package com.weltaza.astro.gui.drawer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.weltaza.astro.R;
import com.weltaza.astro.gui.activities.FeedbackActivity;
import com.weltaza.astro.preference.PreferencesActivity;
import com.weltaza.astro.search.SearchFragment;
import com.weltaza.astro.tools.app_manager.AppManagerFragment;

import unnamed.AppLog;
import unnamed.AstroActivity;
import unnamed.HomeFragment;
import unnamed.PictureBucketFragment;
import unnamed.StorageManagerFragment;
import unnamed.TaskKillerFragment;

/**
 * The main screen's side menu: home and the tools that have no other way in (app manager,
 * storage manager, task killer, search, settings, feedback).
 */
public class NavigationDrawer implements NavigationView.OnNavigationItemSelectedListener {

	private final AstroActivity activity;
	private final DrawerLayout drawerLayout;
	private final ActionBarDrawerToggle toggle;

	public NavigationDrawer(AstroActivity activity, DrawerLayout drawerLayout, NavigationView navigationView, Toolbar toolbar) {
		this.activity = activity;
		this.drawerLayout = drawerLayout;
		toggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
				R.string.drawer_open, R.string.drawer_close);
		drawerLayout.addDrawerListener(toggle);
		toggle.syncState();
		navigationView.setNavigationItemSelectedListener(this);
	}

	/**
	 * Shows the fragment in the activity's content area, on top of the back stack.
	 */
	public static void navigateTo(Activity activity, Fragment fragment) {
		AppLog.info("NavigationDrawer", "navigateTo " + fragment.getClass().getSimpleName());
		((AstroActivity) activity).addFragment(fragment);
	}

	public void openAppManager(Context context) {
		navigateTo((Activity) context, new AppManagerFragment());
	}

	public boolean isOpen() {
		return drawerLayout.isDrawerOpen(GravityCompat.START);
	}

	public void close() {
		drawerLayout.closeDrawer(GravityCompat.START);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem item) {
		close();
		switch (item.getItemId()) {
			case R.id.nav_home:
				activity.getSupportFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				activity.replaceFragment(HomeFragment.newInstance(), false);
				return true;
			case R.id.nav_app_manager:
				openAppManager(activity);
				return true;
			case R.id.nav_storage_manager:
				navigateTo(activity, new StorageManagerFragment());
				return true;
			case R.id.nav_task_killer:
				navigateTo(activity, new TaskKillerFragment());
				return true;
			case R.id.nav_pictures:
				navigateTo(activity, PictureBucketFragment.newInstance(Uri.parse("picture://pictures")));
				return true;
			case R.id.nav_search:
				SearchFragment.show(activity, null);
				return true;
			case R.id.nav_settings:
				activity.startActivity(new Intent(activity, PreferencesActivity.class));
				return true;
			case R.id.nav_feedback:
				activity.startActivity(new Intent(activity, FeedbackActivity.class));
				return true;
		}
		return false;
	}
}
