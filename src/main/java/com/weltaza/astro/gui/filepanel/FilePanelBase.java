/*
 * Base fragment for panels that list files through a FileListView. Subclasses supply the list via
 * setFileListView and the inherited currentSearch. The lifecycle then drives it: onCreateView
 * notes whether state was restored, and onStart adds a breadcrumb and loads the shortcut, passing
 * that flag once before clearing it. onStop cancels the running job. Scroll callbacks pause and
 * resume list notifications, and refresh paths report failures through handleError. A pending copy
 * or move is launched against the current single-target location and run as a ResultTask, which
 * shows an error dialog and a notification.
 */
package com.weltaza.astro.gui.filepanel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.google.common.base.Optional;
import com.weltaza.astro.MainActivity2;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.gui.PendingFileOp;
import com.weltaza.astro.gui.widget.FileListView;
import com.weltaza.astro.gui.widget.NotificationHelper;
import com.weltaza.astro.jobs.ContextJob;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.UriUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

import unnamed.AppLog;
import unnamed.FileOperationJob;
import unnamed.JobErrorDialog;
import unnamed.PanelShortcut;
import unnamed.WeakRefs;

public abstract class FilePanelBase extends PanelFragment implements View.OnClickListener, View.OnKeyListener, View.OnTouchListener,
        AbsListView.OnScrollListener {

	/**
	 * Must be set before onStart, onStop, scrolling or any refresh, since those all dereference it
	 * without a null check.
	 */
	private FileListView fileListView;
	
	/**
	 * True only from an onCreateView that received a saved bundle until the end of the next
	 * onStart. refresh passes the same flag down, so a refresh inside that window also sees it.
	 */
	boolean hasSavedState;

	@Override
  public void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  
		this.hasSavedState = savedInstanceState != null;
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public void setFileListView(FileListView fileListView) {
		this.fileListView = fileListView;
	}

	public FileListView getFileListView() {
		return fileListView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// A single-target cloud location gets an empty search path; every other case gets null.
		String searchPath;
		if (currentSearch.hasSingleTarget() && UriUtils.isCloudUri(currentSearch.getUri())) {
			searchPath = "";
			
		} else {
			searchPath = null;
		}
		
		AppLog.info("FileMenuFragment", String.format(Locale.CANADA, "Set Search Opt Path: %s", searchPath));
		
		// A breadcrumb is added only when the activity has none, so returning to a started panel
		// does not stack duplicates.
		if (!mainActivity.hasBreadcrumbs()) {
			mainActivity.addBreadcrumb(currentSearch, searchPath);
		}
		
		fileListView.loadShortcut(this.currentSearch, false, hasSavedState);
		
		// Cleared so later starts and refreshes treat the listing as fresh rather than restored.
		hasSavedState = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();

		// this is called when the app goes into the background
		// i.e. when the user hits the home button
	}
	
	@Override
	public void onStop() {
		// The job is cancelled before the superclass stop so no listing work continues after the
		// panel stops.
		fileListView.cancelCurrentJob();
		super.onStop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling turns auto-notify off and a fling leaves it unchanged. IDLE or any
		// unrecognised state turns it back on. For example, the sequence touch, fling, idle goes
		// false, still false, then true.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		default:
			fileListView.setAutoNotify(true);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			fileListView.setAutoNotify(false);
			break;
		}
	}
	
  @Override
  public void refreshPanel() {
  	fileListView.resort(currentSearch.getViewOptions(), false);
  }	

	@Override
	public void refresh(boolean resetSelections) {
		
		// A detached fragment has no activity, so the refresh is skipped instead of touching the
		// list.
		if (getActivity() == null) {
	    return;
    }

		try {
			AppLog.debug(this, "refresh force:", resetSelections);
	    fileListView.refresh(resetSelections, hasSavedState);
      
    } catch (Exception e) {
      AppLog.debug(FilePanelBase.class, e);
      handleError("ERROR REFRESHING DIRECTORY ", e);
    }
	}
	
	@Override
	public void reloadListing() {
		
		if (getActivity() == null) {
			return;
		}
		
		try {
			// Unlike refresh, this always resets selections and ignores any restored state.
			fileListView.refresh(true, false);
      
    } catch (Exception e) {
      AppLog.debug(FilePanelBase.class, e);
      handleError("ERROR REFRESHING DIRECTORY ", e);
    }
	}
	
	public abstract void setupPanel();
	
	void onEmptyAreaTouched() {
		
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent e) {
		
		// The touch is never consumed (false is returned), so the list still handles it; the
		// empty-area hook does nothing in this class.
		if (currentSearch.isFileChooser()) {
			onEmptyAreaTouched();
		}

		return false;
	}

  public void returnFileToCaller(FileInfo viewFile, Drawable drawable) {
		
	  // Assumes the host activity is MainActivity2. The result intent reopens that activity with
	  // the file's URI, MIME type and directory flag, wrapped as a shortcut intent, and then the
	  // activity finishes.
	  MainActivity2 panelActivity = (MainActivity2) getActivity();
	  
		AppLog.debug(FilePanelBase.class, "NCC - FILEINFO: ", viewFile.toString());
		
		Intent i = new Intent();
		i.setClass(panelActivity, MainActivity2.class);
		i.setAction(Intent.ACTION_VIEW);
		i.putExtra("com.weltaza.net.fm.extra_file_path", viewFile.uri.toString());
		i.putExtra("mime_type_key", viewFile.mimetype.toString());
		i.putExtra("is_dir_key", viewFile.isDir);
		
		Intent shortcut = AstroUtils.createShortcutIntent(panelActivity, viewFile.name, i, drawable);
		panelActivity.setResult(Activity.RESULT_OK, shortcut);
		
		panelActivity.finish();
	}
	
  
  public List<FileInfo> getSelectedFiles() {
  	return null;
  }

  @Override
	public void startPendingOperation(PanelFragment panelFragment) {
  	
    PendingFileOp pendingFileOp = PendingFileOp.getPending();
    
    if (pendingFileOp == null) {
			// no op
			return;
		}
    
    PanelShortcut panelSearch = currentSearch;
    
    // The destination is the panel's one target URI; with no search or several targets the pending
    // operation is left untouched.
    if (panelSearch == null || !panelSearch.hasSingleTarget()) {
      return;
  	}
    
    Uri currentUri = panelSearch.getUri();
    
    FileOperationJob job = null;
    
    List<Uri> uriList = UriUtils.getUris(pendingFileOp.uris);
    
    AppLog.debug(FilePanelBase.this, "uriList:", uriList);
    AppLog.debug(FilePanelBase.this, "currentSearch:", panelSearch);
    AppLog.debug(FilePanelBase.this, "currentUri: ", currentUri);
    
    // COPY builds a copy job; MOVE and RENAME both build a move job into the current location. Any
    // other operation is only logged, leaving job null.
    switch (pendingFileOp.operation) {

		case COPY: {
			job = new FileOperationJob.Builder().addCopyList(uriList, currentUri, false).build();
			break;
    }
		case MOVE:
		case RENAME: {

			job = new FileOperationJob.Builder().addMoveList(uriList, currentUri, false).build();

			break;
    }

		default:
			AppLog.warn(this, "Unknown Operation: " + pendingFileOp.operation);
    }
    
    if (job == null) {
			// no op
			return;
		}

    // The pending operation is cleared only once a job exists, so an unsupported operation stays
    // pending.
    PendingFileOp.setPending(null);
    
    // The job runs on the activity of the fragment passed in, which need not be this panel.
    ResultTask resultTask = new ResultTask(panelFragment.getActivity(), panelFragment.getActivity().getSupportFragmentManager());
    
    resultTask.setArgs(job);
    resultTask.start();
  }

	@Override
	public Optional<Uri> getSelectedUri() {
		// Yields the first target of a single-target shortcut and absent otherwise, including when
		// no shortcut is loaded.
		Optional<PanelShortcut> optSearch = fileListView.getShortcut();
  	if (optSearch.isPresent() && optSearch.get().hasSingleTarget()) {
  		return Optional.fromNullable(optSearch.get().getTargetSet().iterator().next());
  	}
  	
  	return Optional.absent();
  }
	
	@Override
	public Optional<PanelShortcut> getCurrentSearch() {
		return fileListView.getShortcut();
	}
  
  /**
   * Runs a file operation job; the fragment manager is held weakly so the job does not keep it
   * alive.
   */
  static final class ResultTask extends ContextJob<JobResult> {
  	final WeakReference<FragmentManager> managerRef;

		public ResultTask(Context context, FragmentManager manager) {
  		super(context);
  		this.managerRef = WeakRefs.createWeakRef(manager);
  	}
  	
  	@Override
  	protected void onJobCreated(JobId jobId) {
  		// The error dialog is shown only if the manager has not been collected by the time the job
  		// is created.
  		FragmentManager manager = managerRef.get();
  		if (manager != null) {
  			JobErrorDialog.createForJob(jobId).show(manager, null);
  		}
  	}
  	
  	@Override
  	protected void onResult(JobResult result) {
  		// On completion a notification is sent, and a failure toast is shown based on the result.
  		NotificationHelper.send(context);
  		FileOperationJob.showFailureToast(context, result);
  	}
  }
}
