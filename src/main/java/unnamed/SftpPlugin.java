/*
 * Registers SFTP support: it maps the sftp scheme to SftpFileSystem, offers a shortcut that opens
 * the new-SFTP-location dialog, and adds a job error listener.
 */
package unnamed;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.gui.LocationTypes.LocationType;
import com.weltaza.astro.jobs.JobErrorListener;

public final class SftpPlugin extends AbstractModule {

	/**
	 * One type instance is shared by every plugin object.
	 */
	public static final ProviderType type = new ProviderType(SftpPlugin.class);

	@Override
	public ProviderType getType() {
		return type;
	}

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        return AbstractModule.ServiceMaps.single("sftp", SftpFileSystem.class);
    }

    @Override
	public ImmutableSet<ProviderAction> getShortcuts() {
		// The action shows NewSftpDialog under the tag NewSftpLocation in the activity's fragment
		// manager.
		return ImmutableSet.of(new ProviderAction(R.string.sftp_server, LocationType.SFTP.small, 6, true) {

			@Override
			public void run(AstroActivity activity) {
				NewSftpDialog.newInstance().show(activity.getSupportFragmentManager(), "NewSftpLocation");
			}

		});
	}

	@Override
	public ImmutableSet<JobErrorListener<?>> getJobs() {
		// A refused login raises MetadataException, which asks for a password.
		return union(new PasswordHandler());
	}

}
