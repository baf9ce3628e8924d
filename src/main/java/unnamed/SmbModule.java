/*
 * Plugs SMB support into the module framework. It maps each scheme in SmbFileSystem.SCHEMES to
 * SmbFileSystem, offers a shortcut that opens the new-server dialog, and registers handlers for
 * failed operations, generic errors and passwords.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.gui.LocationTypes;
import com.weltaza.astro.jobs.JobErrorListener;

public class SmbModule
   extends AbstractModule {
   private static final ProviderType INFO = new ProviderType(SmbModule.class);

   @Override
   public ProviderType getType() {
      return INFO;
   }

   @Override
   public ImmutableSet<ProviderAction> getShortcuts() {
      // Running the action shows the dialog on the activity's support fragment manager under the
      // tag NewSmbLocation.
      return ImmutableSet.of(new ProviderAction(R.string.smb_server,
         LocationTypes.LocationType.LOCAL_NETORK.small, 6, true) {
         @Override
         public void run(AstroActivity activity) {
            NewSmbDialog.newInstance().show(activity.getSupportFragmentManager(), "NewSmbLocation");
         }
      });
   }

   @Override
   public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
      ImmutableMap.Builder<String, Class<? extends FileSystem>> builder = AbstractModule.ServiceMaps.builder();
      // There is one entry per scheme, so smb and cifs resolve to the same file system class.
      for (String scheme : SmbFileSystem.SCHEMES) {
         builder.put(scheme, SmbFileSystem.class);
      }
      return builder.build();
   }

   @Override
   public ImmutableSet<JobErrorListener<?>> getJobs() {
      return union(
         new JobDialogHandler.OperationFailedHandler(),
         new JobDialogHandler.GenericErrorHandler(),
         new PasswordHandler());
   }
}
