package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

/**
 * Job that saves an account name and password through the file system's task executor.
 */
public class CloudAccountJob extends BaseJob {

    String accountName;

    String password;

    @Override
    protected JobResult computeResult() {
        return saveCredentials();
    }

    @Override
    public void setArgs(JobArgs passedParams) {
        // Any other args type throws ClassCastException here.
        CloudAccountParams params = (CloudAccountParams) passedParams;
        accountName = params.accountName;
        password = params.password;
    }

    /**
     * Always returns null as the empty result.
     */
    protected JobResult.EmptyJobResult saveCredentials() {
        fileSystem.taskExecutor.saveAccount(accountName, password, true);

        return null;
    }

    public static class CloudAccountParams extends JobArgs {

        public final String accountName;
        public final String password;

        public CloudAccountParams(String accountName, String password) {
            super(new JobType(CloudAccountJob.class), true);

            this.accountName = accountName;
            this.password = password;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The name is written before the password, and createFromParcel reads them in the same
            // order. Either value may be null.
            out.writeString(accountName);
            out.writeString(password);
        }

        public static final Parcelable.Creator<CloudAccountParams> CREATOR =
                new ParcelUtils.ParcelCreator(CloudAccountParams.class) {
            @Override
            protected CloudAccountParams createFromParcel(Parcel src, ClassLoader classLoader) {
                String accountName = src.readString();
                String password = src.readString();

                return new CloudAccountParams(accountName, password);
            }
        };
    }
}
