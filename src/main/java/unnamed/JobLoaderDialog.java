/*
 * Base for dialogs that follow the messages of one job. onCreate reads the JobId from the
 * arguments under the key the subclass names. onStart starts loader 0, whose JobMessageLoader is
 * built for that job, and subclasses handle each delivered Message in onLoadFinished. Showing
 * through a FragmentManager first dismisses any dialog already under the same tag, so a repeat
 * show replaces it rather than stacking a second one.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.jobs.JobMessageLoader;
import com.weltaza.astro.util.BundleUtils;

/**
 * Dialog that receives the messages of a job through a {@link JobMessageLoader}.
 */
public abstract class JobLoaderDialog extends BaseDialogFragment
        implements LoaderManager.LoaderCallbacks<Message> {

    protected JobId job;

    @Override
    public void onStart() {
        super.onStart();
        // initLoader reuses an existing loader with id 0 instead of creating a new one, so
        // repeated onStart calls keep the same loader and job.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The class loader is set on the arguments before the parcelable is read; the arguments
        // must not be null.
        BundleUtils.withClassLoader(getArguments());
        job = getArguments().getParcelable(getJobArgumentKey());
    }

    protected abstract String getJobArgumentKey();

    @Override
    public int[] getButtonLabels() {
        return new int[0];
    }

    @Override
    public int getDialogIconResId() {
        return 0;
    }

    @Override
    public int getDialogTitleResId() {
        return 0;
    }

    @Override
    public void onDialogButton(ButtonType type) {

    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only this overload removes an earlier dialog; the transaction overload below calls the
        // base class directly.
        dismissExisting(manager, tag);
        super.show(manager, tag);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        return super.show(transaction, tag);
    }

    @Override
    public Loader<Message> onCreateLoader(int id, Bundle args) {
        return new JobMessageLoader(getActivity(), job);
    }

    @Override
    public void onLoaderReset(Loader<Message> loader) {

    }

    public static void dismissExisting(FragmentManager manager, String tag) {
        // Whatever fragment holds the tag must be an AstroDialogFragment, or the cast throws.
        final AstroDialogFragment existing = (AstroDialogFragment) manager.findFragmentByTag(tag);
        if (existing != null) {
            existing.dismiss();
        }
    }
}
