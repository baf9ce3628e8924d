/*
 * Shows running processes in a selectable list and kills the selected ones on request. Loader 0
 * runs a process-list job while the fragment is started; each result is sorted with the current
 * comparator and replaces the adapter's contents. Taps toggle selection, and the kill menu item
 * starts a separate loader whose callbacks in KillJobCallbacks report the killed count in a toast.
 * A newly chosen sort order applies only when the next list result arrives.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.common.base.Optional;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.StringUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TaskKillerFragment
    extends ArgsFragment
    implements ProcessAdapter.ProcessClickListener,
               JobLoader.JobLoaderCallbacks<ProcessListJob.ProcessListResult>,
               TitleProvider {

    RecyclerView recyclerView;
    ProcessAdapter<ProcessInfo> adapter;

    /**
     * Persisted by saveState and restoreState under the key listProcessId.
     */
    JobId listJobId = new JobId();

    /**
     * Applied in onProcessesLoaded. Menu choices replace it: name ascending is the default, and
     * pid, memory and CPU sort in descending order.
     */
    Comparator<ProcessInfo> sortComparator = ProcessInfo.BY_NAME;

    /**
     * When false, long clicks and refreshList leave the selection untouched.
     */
    public boolean selectionMode = true;
    Menu optionsMenu = null;

    @Override
    public Loader<Optional<ProcessListJob.ProcessListResult>> onCreateLoader(int id, Bundle args) {
        return createProcessLoader(id, args);
    }

    @Override
    public void onLoadFinished(Loader<Optional<ProcessListJob.ProcessListResult>> loader, Optional<ProcessListJob.ProcessListResult> result) {
        onProcessesLoaded(loader, result);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getContext();

        View root = inflater.inflate(R.layout.task_killer_list_view, container, false);

        adapter = new ProcessAdapter<ProcessInfo>(context, this);

        recyclerView = (RecyclerView)root.findViewById(R.id.list);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        setHasOptionsMenu(true);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ActionBar actionBar = getHostActivity().getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setTitle(getString(R.string.task_killer));

        if (getActivity() instanceof MainActivity2) {
            ((MainActivity2)getActivity()).setBannerVisible(false);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.toggleSelection(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(View view, int position) {
        // Clears the selection before this position is toggled, so the toggle starts from an empty
        // selection.
        refreshList();

        if (selectionMode) {
            adapter.toggleSelection(position);
            adapter.notifyDataSetChanged();
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        AppLog.debug(this, "Process fragment started, starting process loader");
        // initLoader reuses an existing loader 0 if there is one. Together with destroyLoader in
        // onStop, this loads the list only while the fragment is started.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        AppLog.debug(this, "Process fragment stopped, destroying process loader");
        getLoaderManager().destroyLoader(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        AppLog.debug(this, "onCreateOptionsMenu");

        // Clearing first removes any items already in the menu, so inflating process_menu does not
        // add duplicate entries.
        menu.clear();
        inflater.inflate(R.menu.process_menu, menu);
        optionsMenu = menu;
    }

    public void refreshList() {
        if (selectionMode) {
            adapter.clearSelection();
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_kill:
            AppLog.debug(this, "Submitting kill process job");
            // Loader 41 is restarted on every kill request so that a new loader is built each
            // time. createKillLoader reads the adapter's selection, so this request comes before
            // refreshList clears it.
            getLoaderManager().restartLoader(41, null, new KillJobCallbacks());
            refreshList();
            break;
        case R.id.menu_sort_name:
            sortComparator = ProcessInfo.BY_NAME;
            break;
        case R.id.menu_sort_pid:
            sortComparator = ProcessInfo.BY_PID_DESC;
            break;
        case R.id.menu_sort_mem:
            sortComparator = ProcessInfo.BY_MEMORY_DESC;
            break;
        case R.id.menu_sort_cpu:
            sortComparator = ProcessInfo.BY_CPU_DESC;
            break;
        }

        // Returns false even after handling an item, so normal menu processing continues.
        return false;
    }

    @Override
    public Bundle saveState(Bundle state) {
        // A null bundle is replaced by a new one, so callers can pass null.
        if (state == null) {
            state = new Bundle();
        }

        state.putLong("listProcessId", listJobId.id);
        return state;
    }

    @Override
    public boolean restoreState(Bundle state) {
        boolean restored = false;

        // Returns true only when the key is present; otherwise listJobId keeps its current value.
        if (state != null && state.containsKey("listProcessId")) {
            listJobId = new JobId(state.getLong("listProcessId"));
            restored = true;
        }

        return restored;
    }

    public JobLoader<ProcessListJob.ProcessListResult> createProcessLoader(int id, Bundle args) {
        // Each call builds a new JobLoader around a freshly created list job; id and args are
        // ignored.
        return new JobLoader<ProcessListJob.ProcessListResult>(getActivity(), ProcessListJob.createJob());
    }

    public void onProcessesLoaded(Loader<Optional<ProcessListJob.ProcessListResult>> loader, Optional<ProcessListJob.ProcessListResult> result) {
        // An absent result leaves the current list unchanged. The result's list is sorted in place
        // before it replaces the adapter's contents.
        if (result.isPresent()) {
            List<ProcessInfo> processes = result.get().processes;
            Collections.sort(processes, sortComparator);

            adapter.clear();
            adapter.addAll(processes);
        }
    }

    @Override
    public void onLoaderReset(Loader<Optional<ProcessListJob.ProcessListResult>> arg0) {}


    class KillJobCallbacks implements JobLoader.JobLoaderCallbacks<KillAppsJob.KillResult> {

        @Override
        public Loader<Optional<KillAppsJob.KillResult>> onCreateLoader(int id, Bundle args) {
            return createKillLoader(id, args);
        }

        @Override
        public void onLoadFinished(Loader<Optional<KillAppsJob.KillResult>> loader, Optional<KillAppsJob.KillResult> result) {
            onKillFinished(loader, result);
        }

        public JobLoader<KillAppsJob.KillResult> createKillLoader(int id, Bundle args) {
            // Reads the selection when the loader is created, not when the kill result arrives.
            JobArgs killArgs = KillAppsJob.createJob(adapter.getSelectedItems());
            JobLoader<KillAppsJob.KillResult> killLoader = new JobLoader<KillAppsJob.KillResult>(getActivity(), killArgs);
            return killLoader;
        }

        public void onKillFinished(Loader<Optional<KillAppsJob.KillResult>> loader, Optional<KillAppsJob.KillResult> result) {
            // An absent result shows no toast; otherwise killedCount chooses the plural form of
            // the message.
            if (result.isPresent()) {
                int killed = result.get().killedCount;
                String message = StringUtils.getQuantityString(getContext(), R.plurals.task_killed_feedback_msg_quantity, killed);
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Optional<KillAppsJob.KillResult>> loader) {}
    }

    @Override
    public String getTitle() {
        // Returns a fixed string, not the localized action-bar title that onActivityCreated sets.
        return "ProcessFragment";
    }
}
