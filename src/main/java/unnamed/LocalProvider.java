/*
 * Registers the local file system for file URIs and ContentFileFactory for each content scheme,
 * offers no shortcuts, and supplies the job error listeners. SdCardAccessJob handles the
 * PermissionRequiredException raised when local storage needs document access. It does so by
 * showing the dialog suited to the platform version.
 */
package unnamed;

import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobId;
import com.weltaza.astro.util.AppInfoUtil;

public final class LocalProvider extends AbstractModule {

  static final ProviderType DESCRIPTOR = new ProviderType(LocalProvider.class);

  @Override
  public ProviderType getType() {
    return DESCRIPTOR;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
    ImmutableMap.Builder<String, Class<? extends FileSystem>> result = ServiceMaps.builder();
    result.put("file", LocalFileSystem.class);
    // ImmutableMap.Builder rejects duplicate keys at build time, so contentSchemes must not
    // include file.
    for (String scheme : ContentFileFactory.contentSchemes) {
      result.put(scheme, ContentFileFactory.class);
    }
    return result.build();
  }

  @Override
  public ImmutableSet<ProviderAction> getShortcuts() {
    return ImmutableSet.of();
  }

  /**
   * Returns the union of fifteen listeners, including SdCardAccessJob below.
   */
  @Override
  public ImmutableSet<JobErrorListener<?>> getJobs() {
    // The local module is always registered, so it also carries the app's own file-operation handlers.
    return union(new SdCardAccessJob(), new CopyConflictHandler(), new FileExistsHandler(), new FileNotFoundHandler(),
        new FileTooBigHandler(), new InvalidFileNameHandler(), new InvalidMimeTypeHandler(), new InvalidUriHandler(),
        new JobMessageHandler<>(JobException.class), new MaxFileSizeHandler(), new MkDirFailedHandler(),
        new NoConnectionHandler(), new PasswordHandler(), new UncaughtExceptionHandler(), new UnsupportedOperationHandler());
  }

  /**
   * Reacts to a PermissionRequiredException from a job, such as one thrown by
   * LocalFile.getDocumentsDelegate, by asking the user for storage access for ex.uri. Lollipop and
   * later get a DocumentTreeDialog, KitKat gets an ExternalSDCardDialog, and older platforms get
   * nothing.
   */
  public static class SdCardAccessJob implements JobErrorListener<PermissionRequiredException> {

    @Override
    public Class<PermissionRequiredException> getExceptionType() {
      return PermissionRequiredException.class;
    }

    @Override
    public void onError(JobId jobId, PermissionRequiredException ex, AstroActivity activity) {
      // Show a dialog asking for access.
      if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
        DocumentTreeDialog dialog = DocumentTreeDialog.newInstance(ex.uri, jobId);
        FragmentManager fragMger = activity.getSupportFragmentManager();
        // The transaction goes on the back stack, so pressing Back reverses it and brings back the
        // progress dialog removed below.
        FragmentTransaction transaction = fragMger.beginTransaction().addToBackStack(null);

        // Remove the progress job dialog, found by its tag.
        Fragment jpdDialog = fragMger.findFragmentByTag("JPD");
        AppLog.info(this, "Got job fragment: ", jpdDialog);

        if (jpdDialog != null) {
          AppLog.info(this, "Removing the job fragment");
          transaction.remove(jpdDialog);
        }

        // Showing through the transaction commits the removal and the new dialog together.
        dialog.show(transaction, "DocumentTree");
      } else if (AppInfoUtil.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
        ExternalSDCardDialog dialog = ExternalSDCardDialog.newInstance(jobId, ex.uri);
        dialog.show(activity.getSupportFragmentManager(), "ExternalSDCard");
      }
    }
  }
}
