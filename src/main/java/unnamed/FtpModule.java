/*
 * Registers FTP support: the ftp scheme is served by FtpFileSystem, and a shortcut opens the
 * new-server dialog. PasswordHandler handles job errors.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.jobs.JobErrorListener;

public final class FtpModule extends AbstractModule {
  /**
   * One shared provider type identifying this module.
   */
  public static final ProviderType TYPE = new ProviderType(FtpModule.class);

  @Override
  public ProviderType getType() {
    return TYPE;
  }

  @Override
  public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
    // Maps the single scheme ftp to FtpFileSystem. It matches FtpFileSystem.getSchemes.
    return AbstractModule.ServiceMaps.single("ftp", FtpFileSystem.class);
  }

  @Override
  public ImmutableSet<ProviderAction> getShortcuts() {
    return ImmutableSet.of(new ProviderAction(R.string.ftp_server, LocationTypes.LocationType.FTP.small, 5, true) {

      @Override
      public void run(AstroActivity activity) {
        // The dialog is shown under the tag NewFtpLocation in the activity's support fragment
        // manager.
        NewFtpDialog.newInstance().show(activity.getSupportFragmentManager(), "NewFtpLocation");
      }
    });
  }

  @Override
  public ImmutableSet<JobErrorListener<?>> getJobs() {
    // A server that refuses the login raises MetadataException, which asks for a password.
    return union(new PasswordHandler());
  }
}
