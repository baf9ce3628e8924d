/*
 * Plugs OneDrive into the app: it maps the onedrive scheme to OneDriveProvider, handles credential
 * failures raised by jobs, and offers a shortcut. Both the error handler and the shortcut open
 * NewOnedriveLocationActivity with the same flag.
 */
package com.weltaza.astro.module.one_drive;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.jobs.JobErrorListener;
import com.weltaza.astro.jobs.JobId;

import unnamed.AstroActivity;
import unnamed.AbstractModule;
import unnamed.ProviderType;
import unnamed.ProviderAction;

public class OneDriveModule extends AbstractModule {
    public static final ProviderType TYPE = new ProviderType(OneDriveModule.class);

    @Override
    public ProviderType getType() {
        return TYPE;
    }

    @Override
    public ImmutableMap<String, Class<? extends FileSystem>> getFilesystemClasses() {
        // OneDriveProvider resolves each onedrive uri into a OneDriveFile.
        return AbstractModule.ServiceMaps.single( "onedrive", OneDriveProvider.class );
    }

    @Override
    public ImmutableSet<JobErrorListener<?>> getJobs() {
        return union( new OpenLocationHandler() );
    }

    public class OpenLocationHandler implements JobErrorListener<OneDriveUri> {
        @Override
        public Class<OneDriveUri> getExceptionType() {
            return OneDriveUri.class;
        }

        @Override
        public void onError( JobId jobId, OneDriveUri e, AstroActivity activity ) {
            NewOnedriveLocationActivity.start( activity, true );
        }
    }

    @Override
    public ImmutableSet<ProviderAction> getShortcuts() {
        return ImmutableSet.of( new ProviderAction(
                R.string.onedrive, R.drawable.ic1_onedrive, 5, true ) {
            @Override
            public void run( AstroActivity activity ) {
                NewOnedriveLocationActivity.start( activity, true );
            }
        } );
    }
}
