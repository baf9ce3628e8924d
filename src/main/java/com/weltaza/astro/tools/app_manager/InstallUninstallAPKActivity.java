/*
 * The action id and package list come from the bundle extra under ACTION_KEY on first creation, or
 * from saved state after recreation. Both are saved again, so the remaining list survives the
 * activity being destroyed. Each install or uninstall screen covers this activity, and returning
 * from it resumes this activity, which moves on to the next package.
 */
package com.weltaza.astro.tools.app_manager;

import android.os.Bundle;

import com.weltaza.astro.util.AstroUtils;

import java.util.ArrayList;

import unnamed.AstroActivity;

/**
 * Works through a list of packages, handling the last one each time the
 * activity resumes and finishing once the list is empty.
 */
public class InstallUninstallAPKActivity extends AstroActivity {

  private static final String ACTION_KEY = "com.weltaza.astro.tools.install_uninstall_apk_activity";
  public static final String PACKAGE_LIST_KEY = "com.weltaza.astro.tools.package_list_key";
  public static final String ACTION_ID_KEY = "com.weltaza.astro.tools.action_id_key";

  private int actionId;
  private ArrayList<String> packageList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {

      // The extra bundle uses the same two keys as saved state, so one restoreState reads either.
      Bundle extras = getIntent().getBundleExtra(ACTION_KEY);
      restoreState(extras);
    } else {
      restoreState(savedInstanceState);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Packages go from the end: with [a, b, c], resumes handle c, then b, then a, and the fourth
    // resume finishes.
    if (packageList.size() > 0) {
      performAction(actionId, packageList.get(packageList.size() - 1));
    } else {
      finish();
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // The saved list holds only the packages not yet handled, because performAction removes each
    // one before starting it.
    outState.putStringArrayList(PACKAGE_LIST_KEY, packageList);
    outState.putInt(ACTION_ID_KEY, actionId);
  }

  private void restoreState(Bundle state) {
    actionId = state.getInt(ACTION_ID_KEY);
    packageList = state.getStringArrayList(PACKAGE_LIST_KEY);
  }

  private void performAction(int actionId, String packageName) {
    // 1 installs and 2 uninstalls, as AppManagerFragment sends them. Any other id removes nothing
    // and starts nothing.
    switch (actionId) {
      case 1:
        // Removing before starting the system screen means the resume that follows moves to the
        // next package instead of repeating this one.
        packageList.remove(packageList.size() - 1);
        AstroUtils.installApk(this, packageName);
        break;
      case 2:
        packageList.remove(packageList.size() - 1);
        AstroUtils.uninstallPackage(this, packageName);
        break;
    }
  }
}
