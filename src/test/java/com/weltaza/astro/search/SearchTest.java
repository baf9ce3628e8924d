package com.weltaza.astro.search;

import android.app.ActivityManager;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.DialogInterface;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.PersistableBundle;
import android.os.Process;
import android.os.storage.StorageManager;
import android.preference.Preference;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.index.IndexJobService;
import com.weltaza.astro.preference.PreferencesActivity;
import com.weltaza.astro.util.AstroUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.StorageVolumeBuilder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search from the main screen's drawer (index, then a live scan of the search locations), the
 * index refresh from the settings, and the suggestions provider that reads the index.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();


	@Test
	public void searchFromTheDrawerListsMatchingFilesWithinTheSizeRangeAndCase() throws Exception {
		Files.write(new File(folder.getRoot(), "holiday-notes.txt").toPath(), new byte[3000]);
		Files.write(new File(folder.newFolder("trips"), "Holiday.jpg").toPath(), new byte[5000]);
		Files.write(new File(folder.getRoot(), "holiday-small.txt").toPath(), new byte[100]);
		new File(folder.getRoot(), "other.txt").createNewFile();
		AstroUtils.setPreferenceUris(Collections.singletonList(Uri.fromFile(folder.getRoot())));
		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
		AppTests.idle();
		assertTrue(AppTests.content(main) instanceof SearchFragment);

		// Options tab: size at least 2 KB, "Case sensitive" unticked: both cases match.
		((EditText) main.findViewById(R.id.search_size_at_least)).setText("2");
		main.findViewById(R.id.cb_case_sensitive).performClick();
		submit(main, "holiday");
		List<String> names = new ArrayList<>();
		assertTrue(AppTests.idleUntil(() -> results(main, names).contains("Holiday.jpg")));
		assertTrue(names.contains("holiday-notes.txt"));
		assertFalse(names.contains("other.txt"));
		assertFalse(names.contains("holiday-small.txt"));

		// Ticked again: only the exact case, in the suggestions from the index (which the scan
		// filled) and in the results.
		main.onBackPressed();
		AppTests.idle();
		main.findViewById(R.id.cb_case_sensitive).performClick();
		assertTrue(((CheckBox) main.findViewById(R.id.cb_case_sensitive)).isChecked());
		submit(main, "holiday");
		assertEquals(1, suggestions("holiday"));
		assertTrue(AppTests.idleUntil(() -> results(main, names).contains("holiday-notes.txt")));
		AppTests.idle();
		assertFalse(results(main, names).contains("Holiday.jpg"));
	}

	@Test
	public void anOlderThanDatePickedInTheOptionsLeavesOutNewerFiles() throws Exception {
		File old = new File(folder.getRoot(), "report-2019.txt");
		old.createNewFile();
		old.setLastModified(new GregorianCalendar(2019, Calendar.MARCH, 1).getTimeInMillis());
		new File(folder.getRoot(), "report-now.txt").createNewFile();
		AstroUtils.setPreferenceUris(Collections.singletonList(Uri.fromFile(folder.getRoot())));
		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
		AppTests.idle();

		// Options tab: "Older than" 1 January 2020, in the date dialog.
		main.findViewById(R.id.et_older_than_text).performClick();
		AppTests.idle();
		DialogFragment picker = null;
		for (Fragment tab : AppTests.content(main).getChildFragmentManager().getFragments()) {
			if (tab instanceof OptionsFragment) {
				picker = (DialogFragment) tab.getChildFragmentManager().findFragmentByTag("SearchOptionsFragment");
			}
		}
		((DatePicker) picker.getDialog().findViewById(R.id.date_picker)).updateDate(2020, Calendar.JANUARY, 1);
		picker.getDialog().findViewById(R.id.btn_positive).performClick();
		AppTests.idle();
		submit(main, "report");
		List<String> names = new ArrayList<>();
		assertTrue(AppTests.idleUntil(() -> results(main, names).contains("report-2019.txt")));
		AppTests.idle();
		assertFalse(results(main, names).contains("report-now.txt"));
	}

	@Test
	public void aTappedSuggestionOpensItsFile() throws Exception {
		Files.write(new File(folder.getRoot(), "itinerary-rome.pdf").toPath(), new byte[10]);
		AstroUtils.setPreferenceUris(Collections.singletonList(Uri.fromFile(folder.getRoot())));
		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_search, 0);
		AppTests.idle();
		// An earlier search, whose scan indexes the folder.
		submit(main, "itinerary");
		assertTrue(AppTests.idleUntil(() -> results(main, new ArrayList<>()).contains("itinerary-rome.pdf")));
		main.onBackPressed();
		AppTests.idle();

		// Typed text lists the suggestion; a tap on it goes to the main screen, which opens the file.
		SearchView searchView = (SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView();
		searchView.setSearchableInfo(searchable(main));
		// The adapter queries only in a visible window; Robolectric's window manager never shows one.
		ReflectionHelpers.setField(ReflectionHelpers.getField(searchView, "mAttachInfo"), "mWindowVisibility", View.VISIBLE);
		AutoCompleteTextView typed = searchView.findViewById(R.id.search_src_text);
		typed.setText("itinerary");
		assertTrue(AppTests.idleUntil(() -> typed.getAdapter().getCount() == 1));
		typed.showDropDown();
		ListView list = ((ListPopupWindow) ReflectionHelpers.getField(typed, "mPopup")).getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent",
				ClassParameter.from(Intent.class, shadowOf(main).getNextStartedActivity()));
		assertTrue(AppTests.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null));
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals("application/pdf", view.getType());
		assertEquals("itinerary-rome.pdf", view.getData().getLastPathSegment());
	}

	@Test
	public void settingsRefreshIndexesANewFileForTheSuggestionsAndClearEmptiesTheIndex() throws Exception {
		new File(folder.newFolder("docs"), "invoice-2031.pdf").createNewFile();
		AstroUtils.setPreferenceUris(Collections.singletonList(Uri.fromFile(folder.getRoot())));
		assertEquals(0, suggestions("invoice-20"));

		// The settings as the drawer's nav_settings opens them.
		AppTests.startDone();
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		// The index screen is hidden from Pie on; its refresh row keeps the listener the settings bind.
		Preference refresh = ReflectionHelpers.getField(settings, "refreshIndexerPref");
		refresh.getOnPreferenceClickListener().onPreferenceClick(refresh);

		assertTrue(AppTests.idleUntil(() -> suggestions("invoice-20") == 1));

		// Clearing the index, confirmed, empties it.
		Preference clear = ReflectionHelpers.getField(settings, "clearIndexerPref");
		clear.getOnPreferenceClickListener().onPreferenceClick(clear);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppTests.idleUntil(() -> suggestions("invoice-20") == 0));
	}

	@Test
	public void backgroundIndexJobIndexesTheStorageVolumes() throws Exception {
		new File(folder.newFolder("Download"), "receipt-7731.png").createNewFile();
		Context context = AppTests.startDone();
		StorageManager storage = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
		shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", folder.getRoot(), "Phone",
				Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
		// The job indexes only while the app is in the background.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.emptyList());
		assertEquals(0, suggestions("receipt-77"));

		// The job as JobScheduler starts it for IndexUtil.scheduleIndexJob (id 1001, no extras).
		IndexJobService service = Robolectric.buildService(IndexJobService.class).create().get();
		assertTrue(service.onStartJob(parameters(1001)));
		assertTrue(AppTests.idleUntil(() -> suggestions("receipt-77") == 1));
	}

	/** JobParameters has no public constructor: its hidden one, with the id and empty extras. */
	private static JobParameters parameters(int id) throws Exception {
		Constructor<?> constructor = JobParameters.class.getConstructors()[0];
		for (Constructor<?> c : JobParameters.class.getConstructors()) {
			if (c.getParameterCount() > constructor.getParameterCount()) {
				constructor = c;
			}
		}
		Class<?>[] types = constructor.getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = types.length - 1; i >= 0; i--) {
			if (types[i] == int.class) {
				args[i] = id; // the first int is the job id
			} else if (types[i] == PersistableBundle.class) {
				args[i] = new PersistableBundle();
			} else if (types[i] == Bundle.class) {
				args[i] = new Bundle();
			} else if (types[i] == boolean.class) {
				args[i] = false;
			}
		}
		return (JobParameters) constructor.newInstance(args);
	}

	/** Asks the suggestions provider as the search view does: the typed text as selection argument. */
	private int suggestions(String typed) {
		Uri uri = Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".index/"
				+ SearchManager.SUGGEST_URI_PATH_QUERY + "/" + typed);
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, " ?", new String[] {typed}, null)) {
			return c.getCount();
		}
	}

	/**
	 * Submits the query in the search view. The platform sends it to the searchable activity with
	 * the app data the fragment set (Robolectric's SearchManager has no searchable info, so it is
	 * sent here).
	 */
	private static void submit(MainActivity2 main, String query) {
		SearchView searchView = (SearchView) main.toolbar.getMenu().findItem(R.id.menu_search).getActionView();
		searchView.setQuery(query, true);
		Bundle appData = ReflectionHelpers.getField(searchView, "mAppSearchData");
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
				.putExtra(SearchManager.APP_DATA, appData);
		ReflectionHelpers.callInstanceMethod(main, "onNewIntent", ClassParameter.from(Intent.class, search));
	}

	/** The searchable config that the manifest names for the main screen, read as SearchManager reads it. */
	private static SearchableInfo searchable(MainActivity2 main) throws Exception {
		ActivityInfo info = main.getPackageManager().getActivityInfo(main.getComponentName(), PackageManager.GET_META_DATA);
		return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
				ClassParameter.from(Context.class, main),
				ClassParameter.from(XmlPullParser.class, info.loadXmlMetaData(main.getPackageManager(), "android.app.searchable")),
				ClassParameter.from(ComponentName.class, main.getComponentName()));
	}

	/** The names the content area shows, into names. */
	private static List<String> results(MainActivity2 main, List<String> names) {
		names.clear();
		texts(AppTests.content(main).getView(), names);
		return names;
	}

	private static void texts(View view, List<String> into) {
		if (view instanceof TextView) {
			into.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}
}
