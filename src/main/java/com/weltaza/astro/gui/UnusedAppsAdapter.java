/*
 * RecyclerView adapter that shows one icon per app, each labelled for accessibility.
 */
package com.weltaza.astro.gui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.weltaza.astro.R;
import com.weltaza.astro.tools.app_manager.AppInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;

/**
 * The icons of the apps on the home screen's unused-apps card.
 */
public class UnusedAppsAdapter extends RecyclerView.Adapter<UnusedAppsAdapter.IconHolder> {

	private final Context context;
	private final LayoutInflater inflater;
	/**
	 * Empty at first, so getItemCount is 0 until setApps is called.
	 */
	private List<AppInfo> apps = new ArrayList<>();

	public UnusedAppsAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * The list is kept as given and the adapter is not notified here, so rows change only after
	 * the caller notifies it.
	 */
	public void setApps(List<AppInfo> apps) {
		this.apps = apps;
	}

	@Override
	public IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because the RecyclerView attaches the row view itself.
		return new IconHolder(inflater.inflate(R.layout.li_unused_app, parent, false));
	}

	@Override
	public void onBindViewHolder(IconHolder holder, int position) {
		AppInfo app = apps.get(position);
		// The label becomes the content description, since the icon is the only thing shown.
		holder.icon.setContentDescription(app.getLabel());
		try {
			holder.icon.setImageDrawable(context.getPackageManager().getApplicationIcon(app.getPackageName()));
		} catch (PackageManager.NameNotFoundException e) {
			AppLog.warn("UnusedAppsAdapter", "no icon for " + app.getPackageName());
			holder.icon.setImageResource(android.R.drawable.sym_def_app_icon);
		}
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	static class IconHolder extends RecyclerView.ViewHolder {
		final ImageView icon;

		IconHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.app_icon);
		}
	}
}
