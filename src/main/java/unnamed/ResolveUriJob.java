/*
 * Looks up the file behind a URI and delivers its metadata by throwing it out of computeResult,
 * through authenticate. ResolveUriParams carries the URI and rejects null. setArgs checks the
 * argument type before copying the URI. The authenticated flag makes the lookup happen at most
 * once per job instance: the first successful run throws the metadata, and later runs return null.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

public class ResolveUriJob extends BaseJob {

    Uri uri;

    /**
     * Set just before the metadata is thrown, so running computeResult again on the same job
     * returns null without another lookup.
     */
    boolean authenticated = false;

    @Override
    protected JobResult computeResult() throws MetadataException, FileExistsException {
        return authenticate();
    }

    public static final ResolveUriParams forUri(Uri uri) {
        return new ResolveUriParams(uri);
    }

    @Override
    public void setArgs(JobArgs passedParams) throws JobException {
        // Any other argument type, including null, fails with JobException rather than a
        // ClassCastException.
        if (!(passedParams instanceof ResolveUriParams)) throw new JobException();

        ResolveUriParams params = (ResolveUriParams) passedParams;

        uri = params.uri;
    }

    protected JobResult.EmptyJobResult authenticate() throws MetadataException, FileExistsException {
        if (authenticated) return null;

        FileSource file = fileSystem.getFile(uri);

        // A file without advanced support ends the run with FileExistsException and leaves
        // authenticated false, so a later run looks the URI up again.
        if (!(file instanceof AdvancedFileSource)) throw new FileExistsException();

        AdvancedFileSource advancedFile = (AdvancedFileSource) file;

        authenticated = true;
        throw advancedFile.getMetadata();
    }

    public static class ResolveUriParams extends JobArgs {

        public final Uri uri;

        public ResolveUriParams(Uri uri) {
            super(new JobType(ResolveUriJob.class), true);

            // Null is rejected here, which also covers a parcel that held no URI.
            this.uri = Preconditions.checkNotNull(uri);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(uri, flags);
        }

        public static final Parcelable.Creator<ResolveUriParams> CREATOR = new ParcelUtils.ParcelCreator(
                ResolveUriParams.class) {
            @Override
            protected ResolveUriParams createFromParcel(Parcel src, ClassLoader classLoader) {
                Uri uri = src.readParcelable(classLoader);

                return new ResolveUriParams(uri);
            }
        };
    }
}
