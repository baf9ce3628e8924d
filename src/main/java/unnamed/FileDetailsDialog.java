/*
 * Shows a file's properties as a list filled by a background job through a loader. newInstance
 * requires a non-null URI. onStart starts loader 0 with the arguments, and createLoader builds a
 * details job for that URI. Each result replaces the list contents and sets the dialog icon. The
 * progress bar stays visible until a result reports finished, and hides when the result is absent.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.ProgressBar;

import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.JobArgs;

import unnamed.DialogButtons.ButtonType;

public class FileDetailsDialog
        extends BaseDialogFragment2
        implements JobLoader.JobLoaderCallbacks<DetailsJob.DetailsResult> {

  private ProgressBar mProgressBar;
  private RecyclerView detailsList;
  /**
   * Holds the detail rows as string pairs; the whole list is refilled on each result.
   */
  private DetailsAdapter<Pair<String, String>> adapter;

  @Override
  public Loader<Optional<DetailsJob.DetailsResult>> onCreateLoader(int id, Bundle args) {
    // Delegates to the public createLoader, which builds the actual loader.
    return createLoader(id, args);
  }

  @Override
  public void onLoadFinished(Loader<Optional<DetailsJob.DetailsResult>> loader, Optional<DetailsJob.DetailsResult> data) {
    showDetails(loader, data);
  }

  public static FileDetailsDialog newInstance(Uri uri) {
    Bundle args = new Bundle();
    // A null URI fails here with a NullPointerException, at creation time, instead of later in the
    // loader.
    args.putParcelable("com.weltaza.astro.FILE_URI", Preconditions.checkNotNull(uri));

    FileDetailsDialog fragment = new FileDetailsDialog();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    detailsList = (RecyclerView) view.findViewById(R.id.lv_details);
    mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

    adapter = new DetailsAdapter<>(getContext());
    detailsList.setAdapter(adapter);
    // The rows are for display only and do not take clicks.
    detailsList.setClickable(false);
    detailsList.setLongClickable(false);
    detailsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
  }

  @Override
  public void onStart() {
    super.onStart();
    // initLoader reuses an existing loader with id 0, so a restart reconnects to it instead of
    // starting a new job. It runs after onViewCreated, so the adapter and progress bar already
    // exist when results arrive.
    getLoaderManager().initLoader(0, getArguments(), this);
  }

  public JobLoader<DetailsJob.DetailsResult> createLoader(int id, Bundle args) {
    final Uri uri = args.getParcelable("com.weltaza.astro.FILE_URI");
    final JobArgs jobArgs = DetailsJob.newDetailsJob(uri);
    return new JobLoader<DetailsJob.DetailsResult>(getActivity(), jobArgs).addUris(uri);
  }

  public void showDetails(Loader<Optional<DetailsJob.DetailsResult>> loader, Optional<DetailsJob.DetailsResult> data) {
    // Results can arrive more than once. Each one clears the adapter and then adds all rows, so
    // partial lists are replaced, not appended.
    if (data.isPresent()) {
      final DetailsJob.DetailsResult details = data.get();
      dialog.setDialogIconRes(details.iconId);
      adapter.clear();
      adapter.addAll(details.details);
      // finished hides the progress bar; otherwise the bar stays up for later results.
      final int visibility = details.finished ? View.GONE : View.VISIBLE;
      mProgressBar.setVisibility(visibility);
    } else {
      // The job was canceled or encountered an error of some sort
      AppLog.warn("FileDetails", "DetailsJob either canceled or had an error");
      mProgressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onLoaderReset(Loader<Optional<DetailsJob.DetailsResult>> loader) {
    // A reset returns the view to its loading state: an empty list with the progress bar showing.
    adapter.clear();
    mProgressBar.setVisibility(View.VISIBLE);
  }

  @Override
  public void onDialogButton(ButtonType buttonType) {
    switch (buttonType) {
      case Positive: {
        dialog.dismiss();
        break;
      }

      default: {
        super.onDialogButton(buttonType);
        break;
      }
    }
  }


  @Override
  public int[] getButtonLabels() {
    return new int[]{R.string.ok};
  }

  @Override
  public int getDialogIconResId() {
    return 0;
  }

  @Override
  public int getDialogTitleResId() {
    return R.string.properties;
  }

  @Override
  public int getLayoutResId() {
    return R.layout.dialog_basic_details;
  }

  @Override
  public String getDialogTag() {
    return "FileDetails";
  }
}
