/*
 * Feeds two processes to Robolectric's ActivityManager shadow, opens the task killer from the
 * drawer and checks that the rows are sorted by name. It then selects the first row and kills it
 * from the menu. The kill shows up through the shadow's getBackgroundPackage.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.weltaza.astro.AppTests;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Task killer from the drawer: lists the running processes and kills the selected one. */
@RunWith(RobolectricTestRunner.class)
public class TaskKillerTest {

	@Test
	public void listsProcessesAndKillsTheSelectedOne() throws Exception {
		Context context = AppTests.startDone();
		ShadowActivityManager am = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
		// beta is given first, so alpha heading the list shows that the sort happened.
		am.setProcesses(Arrays.asList(process(101, "org.example.beta"), process(102, "org.example.alpha")));

		MainActivity2 main = AppTests.startMain();
		((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.nav_task_killer, 0);
		AppTests.idle();
		TaskKillerFragment fragment = (TaskKillerFragment) AppTests.content(main);
		RecyclerView list = fragment.getView().findViewById(R.id.list);
		assertTrue(AppTests.idleUntil(() -> list.getAdapter().getItemCount() == 2));
		// A manual measure and layout make the RecyclerView create its rows so getChildAt can
		// reach them.
		list.measure(0, 0);
		list.layout(0, 0, 1000, 2000);
		// sorted by name
		assertEquals("org.example.alpha", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());

		list.getChildAt(0).performClick();
		shadowOf(main).clickMenuItem(R.id.menu_kill);
		assertTrue(AppTests.idleUntil(() -> "org.example.alpha".equals(am.getBackgroundPackage())));

		// stops the list job (sampling every 2 s until cancelled) as leaving the screen does
		fragment.getLoaderManager().destroyLoader(0);
		AppTests.runJobs();
	}

	private static ActivityManager.RunningAppProcessInfo process(int pid, String name) {
		// The package list is just the name, so the package seen as killed matches the process
		// name.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, new String[] {name});
		return info;
	}
}
