/*
 * Registers the Dropbox integration. The dropbox scheme maps to DropboxFileSystem, and one menu
 * action starts NewDropboxLocationActivity with the file panel shown. A job error listener reacts
 * to DropboxUriException by showing a login dialog for the failed job.
 */
package com.weltaza.astro.module.dropbox;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

import unnamed.AbstractModule;
import unnamed.AstroActivity;
import unnamed.DropboxLoginDialog;
import unnamed.ProviderAction;
import unnamed.ProviderType;

public final class DropboxModule extends AbstractModule {

  /**
   * One static descriptor, returned by getType, identifies this module.
   */
  public static final ProviderType descriptor =
      new ProviderType(DropboxModule.class);

  @Override
  public ProviderType getType() {
    return descriptor;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
    return AbstractModule.ServiceMaps.single("dropbox", DropboxFileSystem.class);
  }

  @Override
  public ImmutableSet<JobErrorListener<?>> getJobs() {
    return union(new DropboxLoginHandler());
  }

  @Override
  public ImmutableSet<ProviderAction> getShortcuts() {

    return ImmutableSet.<ProviderAction>of(new ProviderAction(R.string.dropbox, R.drawable.ic1_dropbox, 2, true) {

      @Override
      public void run(AstroActivity astroActivity) {
        NewDropboxLocationActivity.start(astroActivity, true);
      }
    });
  }

  private static class DropboxLoginHandler implements JobErrorListener<DropboxUriException> {


    @Override
    public Class<DropboxUriException> getExceptionType() {
      return DropboxUriException.class;
    }

    @Override
    public void onError(JobId jobId, DropboxUriException error, AstroActivity activity) {
      // The tag check keeps a second dialog from stacking when more jobs fail while one is already
      // showing.
      if (activity.getSupportFragmentManager().findFragmentByTag("DropboxLogin") == null) {
        DropboxLoginDialog.newInstance(jobId, error).show(activity.getSupportFragmentManager(), "DropboxLogin");
      }
    }
  }
}
