/*
 * Logs an account out of the file system that owns a panel location. LogoutParams carries the
 * PanelShortcut and parcels it with a class loader. setArgs copies the shortcut into the job.
 * computeResult then resolves the URI's scheme through the FileSystemRegistry and asks that file
 * system to log out the URI. The outcome comes back as a flag in a LogoutResult.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.filesystem.AccountFileSystem;
import com.weltaza.astro.filesystem.FileSystem;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

public class CloudLogoutJob extends BaseJob {

    private PanelShortcut location;

    public static LogoutParams of(PanelShortcut location) {
        return new LogoutParams(location);
    }

    @Override
    public void setArgs(JobArgs passedParams) {
        try {
            LogoutParams arg = (LogoutParams) passedParams;
            this.location = arg.location;
        } catch (ClassCastException e) {
            AppLog.error("CloudLogoutJob", e.getMessage(), e);
        }
    }

    @Override
    protected JobResult computeResult() {
        Uri uri = location.getUri();

        // Only the scheme picks the file system; the full URI is what logOutAccount receives.
        FileSystem rootFile = FileSystemRegistry.instance.getFileSystem(uri.getScheme());

        LogoutResult loggedout = new LogoutResult();

        // If the scheme maps to a file system that is not an AccountFileSystem, or to none at all,
        // instanceof is false and the flag stays at its default of false.
        if (rootFile instanceof AccountFileSystem) {
            loggedout.setLoggedOut(((AccountFileSystem) rootFile).logOutAccount(uri));
        }

        return loggedout;
    }

    /**
     * This is a non-static inner class, so each result holds a reference to the job that created
     * it.
     */
    public class LogoutResult implements JobResult {
        private boolean loggedOut;

        public boolean getLoggedOut() {
            return loggedOut;
        }

        public void setLoggedOut(boolean loggedOut) {
            this.loggedOut = loggedOut;
        }

    }

    public static class LogoutParams extends JobArgs {

        private static final JobType jobKey = new JobType(CloudLogoutJob.class);
        private PanelShortcut location;

        public LogoutParams(PanelShortcut loc) {
            super(jobKey, true);
            location = loc;
        }

        private LogoutParams(Parcel src, ClassLoader classLoader) {
            super(jobKey, true);
            readFromParcel(src, classLoader);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(location, flags);
        }

        private void readFromParcel(Parcel src, ClassLoader classLoader) {
            location = src.readParcelable(classLoader);
        }

        public static final Parcelable.Creator<LogoutParams> CREATOR =
                new ParcelUtils.ParcelCreator(LogoutParams.class) {
            @Override
            protected LogoutParams createFromParcel(Parcel src, ClassLoader classLoader) {
                return new LogoutParams(src, classLoader);
            }
        };
    }
}
