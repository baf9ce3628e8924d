/*
 * Drives one search loader for a panel and feeds its results, filtered and sorted, to registered
 * JobListeners. loadShortcut stores the shortcut, and refresh starts or reuses the loader under
 * ROOT_JOB_ID. The loader callbacks build a SearchJobLoader for that shortcut and hand each batch
 * to handleLoadResult, which gathers batches into currentResults and starts a ResortTask. That
 * task filters and sorts a copy off the main thread and passes it to the listeners.
 * currentShortcut must be set before a loader starts, and the panel's loading indicator is
 * switched on and off along this path.
 */
package com.weltaza.astro.gui.widget;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.google.common.base.Optional;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.gui.Sort;
import com.weltaza.astro.gui.filepanel.FilePanelBase;
import com.weltaza.astro.gui.filepanel.SearchJobLoader;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.CollectionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.CollectionFilters;
import unnamed.JobLoader;
import unnamed.PanelShortcut;
import unnamed.SearchJob;
import unnamed.SearchJob.SearchResult;

public class FileListView implements JobLoader.JobLoaderCallbacks<SearchJob.SearchResult> {
  /**
   * The single loader id every call here uses, so each restart replaces the previous search.
   */
  private static final int ROOT_JOB_ID = -638820562;

  private FilePanelBase panel;
  private JobId currentJobId;
  private PanelShortcut currentShortcut;

  /**
   * Batches gathered for the current load; null until the first batch and after onLoaderReset.
   */
  private SearchJob.SearchResult currentResults;
  
  private List<JobListener> listeners;
  
  /**
   * Starts true; only setAutoNotify reads it, to notify when it turns back on.
   * notifyDataSetChanged itself does not check it.
   */
  private boolean autoNotify;

  @Override
  public Loader<Optional<SearchJob.SearchResult>> onCreateLoader(int id, Bundle args) {
    return createLoader(id, args);
  }

  @Override
  public void onLoadFinished(Loader<Optional<SearchJob.SearchResult>> loader,
                             Optional<SearchResult> result) {
    handleLoadResult(loader, result);
  }

  public FileListView(FilePanelBase panel) {
    this.panel = panel;
    autoNotify = true;
    listeners = new ArrayList<>();
  }
  
  public void addListener(JobListener listener) {
    // Ignores duplicates, so a listener is called once per event.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }
  
  public void clearListeners() {
    listeners.clear();
  }
  
  public void loadShortcut(PanelShortcut shortcut, boolean reload, boolean orientationChange) {
    currentShortcut = shortcut;
    
    AppLog.debug("JobLoaderController", "loadSearch shortcut:", currentShortcut, "  currentJobId:", currentJobId);
    
    refresh(reload, orientationChange);
  }

  public Optional<PanelShortcut> getShortcut() {
    return Optional.fromNullable(currentShortcut);
  }
  
  public void notifyDataSetChanged() {
    AppLog.info("JobLoaderController", "notifyDataSetChanged");
    notifyListeners(currentResults);
  }
  
  public void setAutoNotify(boolean value) {
    // Only a change from false to true pushes the stored results to listeners.
    if (autoNotify == value) {
      return;
    }
    
    autoNotify = value;
    
    if (autoNotify) {
      notifyDataSetChanged();
    }
  }
  
  public void resort(ISort sort, boolean fromDelete) {
    startResort(sort, fromDelete, currentResults);
  }
  
  private void startResort(ISort sort, boolean fromDelete, SearchResult results) {
    AppLog.debug("JobLoaderController", "resort sort:", sort);

    // No load has delivered yet, so there is nothing to sort.
    if (results != null) {
      new ResortTask(this, results, sort, fromDelete).execute();
    }
  }

  public void refresh(boolean reload, boolean orientationChange) {
    if (reload) {
      currentJobId = null;
    }
    
    AppLog.debug("JobLoaderController", "refresh currentJobId:", currentJobId);
    
    if (currentShortcut == null) {
      AppLog.info("JobLoaderController", "Current shortcut is null.  Skipping refresh");
      return;
    }
    
    panel.setLoading(true);
    
    LoaderManager manager = panel.getLoaderManager();
    
    Bundle args = new Bundle();
    args.putBoolean("orientation.change", orientationChange);
    
    // A reload tells listeners to reset and restarts the loader with clear.adapter, dropping any
    // running job; otherwise initLoader reuses an existing loader, for example after an
    // orientation change, and creates one only if none exists.
    if (reload) {
      AppLog.debug("JobLoaderController", "Restarting loader");
      
      for (JobListener listener : listeners) {
        listener.onReset();
      }
        
      args.putBoolean("clear.adapter", true);
      manager.restartLoader(ROOT_JOB_ID, args, this);
    } else {
      AppLog.debug(this, "Initializing loader");
      manager.initLoader(ROOT_JOB_ID, args, this);
    }
  }

  public void onItemsDeleted() {
    AppLog.info("JobLoaderController", "<-> onItemsDeleted()");
    
    if (currentShortcut == null) {
      AppLog.info("JobLoaderController", "Current shortcut is null.  Skipping refresh");
      return;
    }
    
    panel.setLoading(true);
    
    Bundle args = new Bundle();
    // No orientation.change flag here, so createLoader reads it as false.
    args.putBoolean("clear.adapter", true);
    
    LoaderManager manager = panel.getLoaderManager();
    manager.restartLoader(ROOT_JOB_ID, args, this);
  }

  public void cancelCurrentJob() {
    AppLog.debug("JobLoaderController", "Cancelling current job");
    
    LoaderManager manager = panel.getLoaderManager();
    manager.destroyLoader(ROOT_JOB_ID);
  }
  
  private void notifyListeners(final SearchJob.SearchResult result) {
    // Null before the first batch; listeners are not called.
    if (result == null) {
      return;
    }

    for (JobListener listener : listeners) {
      listener.onResultsChanged(result);
    }
  }
  
  public void showMessage(int stringId, boolean keepRefreshing) {
    if (panel != null) {
      panel.showMessage(stringId, keepRefreshing);
      // The indicator stays on only when the caller expects more results.
      panel.setLoading(keepRefreshing);
    }
  }

  public JobLoader<SearchJob.SearchResult> createLoader(int id, Bundle args) {
    AppLog.info("JobLoaderController", "onCreateLoader");
    boolean clearAdapter = false;
    boolean orientation = false;
    // Missing keys or a null Bundle leave both flags false.
    if (args != null) {
      clearAdapter = args.getBoolean("clear.adapter");
      orientation = args.getBoolean("orientation.change");
    }

    final SearchJob.SearchJobArgs searchArgs = SearchJob.newSearchWithFlags(currentShortcut, clearAdapter, orientation);
    // Depends on currentShortcut being non-null. refresh and onItemsDeleted check this before
    // starting a loader.
    JobLoader<SearchJob.SearchResult> loader = new SearchJobLoader(panel.getActivity(), searchArgs) {
      // Before a content change reloads, stores the panel's selected files as old results in the
      // search args, then sets the args on the loader again.
      @Override public void onContentChanged() {
        searchArgs.setOldResults(FileListView.this.panel.getSelectedFiles());
        super.onContentChanged();
        setJobArgs(searchArgs);
      }

    }.addUris(currentShortcut.getTargetSet());

    return loader;
  }

  public void handleLoadResult(
      Loader<Optional<SearchJob.SearchResult>> loader,
      Optional<SearchJob.SearchResult> result) {

    AppLog.info("JobLoaderController", 
        String.format(Locale.CANADA, "<--> onLoadFinished(results: %s, Source: %s)",
          result.isPresent() ? result.get().results.size() : 0,
          result.isPresent() ? result.get().source : ""));

    // An empty Optional ends loading and shows the empty message; currentResults is left as it
    // was.
    if (!result.isPresent()) {
      panel.setLoading(false);
      showMessage(R.string.empty, false);
    }
    else {
      SearchResult results = result.get();
      // The first batch is copied into a new list and later batches are appended, so the loader's
      // own list is never changed.
      // A finished collection is not appended to: a reload of the same loader starts a new one.
      // Nor is a batch marked deleted: after a delete, or when stale rows turn up, the job sends
      // the full list so marked, which replaces the rows collected so far.
      if (currentResults == null || currentResults.finished || results.deleted) {
        currentResults = new SearchResult(results.finished, results.targets, new ArrayList<>(results.results), results.source, results.deleted);
      } else {
        currentResults.results.addAll(results.results);
      }

      // When the latest batch ends the load, rebuilds currentResults with finished set, since an
      // appended collection keeps the first batch's flag; the next batch then starts a new list.
      // Example: batch one unfinished, batch two finished: two is appended, then rebuilt as
      // finished.
      if (results.finished) {
        List<FileInfo> files = new ArrayList<>(currentResults.results);
        currentResults = new SearchResult(results.finished, results.targets, files, results.source, results.deleted);

        panel.setLoading(false);
      }

      panel.setupPanel();

      // Sorts everything collected so far, so a later batch does not replace the earlier ones.
      startResort(currentShortcut.getViewOptions(), results.deleted, currentResults);
    }
  }

  @Override
  public void onLoaderReset(Loader<Optional<SearchJob.SearchResult>> loader) {
    AppLog.info("JobLoaderController", "onLoaderReset");
    // The next batch after a reset starts a new collection.
    currentResults = null;
  }
  
  /**
   * Filters and sorts one snapshot of results on a worker thread, then passes the result to the
   * listeners captured when it was made.
   */
  private static class ResortTask extends AsyncTask<Object, Void, SearchJob.SearchResult> {
    
    List<JobListener> listeners;
    FileListView controller;
    SearchJob.SearchResult results;
    ISort sort;
    /**
     * Passed as the deleted flag of the sorted result; callers give it the batch's deleted flag.
     */
    boolean reverse;
    
    public ResortTask(FileListView controller, SearchJob.SearchResult results, ISort sort, boolean reverse) {
      // Copies the listeners and the result list, so later addListener or clearListeners calls and
      // batches appended by handleLoadResult on the main thread don't touch this sort.
      listeners = new ArrayList<>(controller.listeners);
      this.results = new SearchJob.SearchResult(results.finished, results.targets, new ArrayList<>(results.results), results.source, results.deleted);
      this.sort = sort;
      this.controller = controller;
      this.reverse = reverse;
    }
  
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      
      controller.panel.setLoading(true);
    }

    @Override
    protected SearchJob.SearchResult doInBackground(Object... params) {
      return sortInBackground(params);
    }
    
    @Override
    protected void onPostExecute(SearchJob.SearchResult result) {
      deliverResults(result);
    }
    
    protected SearchJob.SearchResult sortInBackground(Object... params) {
      List<FileInfo>files = new ArrayList<>();
      Comparator<FileInfo> comparator = Sort.getFileComparator(sort);
      
      // Reads the controller's current shortcut at sort time, both for filtering and for the
      // hidden-file option.
      CollectionFilters.filterCollection(controller.currentShortcut, new ArrayList<>(results.results), files);

      List<FileInfo> filtered = null;

      if (controller.currentShortcut.getViewOptions().getShowHiddenFiles()) {
        filtered = files;
      }
      else {
        filtered = CollectionUtils.filter(files, new CollectionUtils.Predicate() {

          @Override
          public boolean apply(Object object) {
            FileInfo item = (FileInfo) object;
            return isNotHidden(item);
          }

          public boolean isNotHidden(FileInfo info) {
            return !info.hidden;
          }
        });
      }

      // Sorts in place; with hidden files shown this is the same list CollectionFilters wrote
      // into.
      Collections.sort(filtered, comparator);
      
      SearchJob.SearchResult sorted = new SearchJob.SearchResult(results.finished, results.targets, filtered, "ResortTask#doInBackground", reverse);

      // Called on the worker thread, since doInBackground runs there; onResultsChanged follows on
      // the main thread.
      for (JobListener listener : listeners) {
        listener.onResultsSorted(sorted);
      }
      
      return sorted;
    }
    
    protected void deliverResults(SearchJob.SearchResult sorted) {
      // Unfinished loads keep the indicator on, because more batches are expected.
      if (results.finished) {
        controller.panel.setLoading(false);
      }

      for (JobListener listener : listeners) {
        AppLog.debug("JobLoaderController", "onData callback ", listener.toString());
        listener.onResultsChanged(sorted);
      }
    }
  }
}
