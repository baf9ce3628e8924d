/*
 * Builds one saved search with a label, a name filter, a size range, a target and the bookmark
 * flag, reads it back from its toString JSON and then from that copy's extras, and checks both
 * copies the same way.
 */
package unnamed;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A saved search is stored as JSON (the shortcut table) and handed on as a Bundle (intents). */
@RunWith(RobolectricTestRunner.class)
public class SavedSearchTest {

	@Test
	public void aSavedSearchRoundTripsThroughJsonAndBundle() {
		SearchShortcut2 search = new SearchShortcut2(LocationConstants.ShortcutType.SEARCH);
		search.setLabelName("Holiday");
		search.setNameInclude("holiday");
		search.setSizeIncludes(2048, 4096);
		search.addTargetUri(Uri.parse("file:///sdcard/trips"));
		search.setNavBookmark(true);

		PanelShortcut fromJson = ShortcutParser.fromString(search.toString());
		// The Bundle copy is made from the JSON copy, so a field lost in either step fails the
		// loop.
		PanelShortcut fromBundle = ShortcutParser.fromBundle(fromJson.getExtras());
		for (PanelShortcut copy : Arrays.asList(fromJson, fromBundle)) {
			assertTrue(copy instanceof SearchShortcut2);
			assertEquals("Holiday", copy.getName());
			assertEquals(Arrays.asList("holiday"), copy.getNameIncludes());
			assertArrayEquals(new long[] {2048, 4096}, copy.getSizeIncludes());
			assertEquals(search.getTargetSet(), copy.getTargetSet());
			assertTrue(copy.isNavBookmark());
		}
	}
}
