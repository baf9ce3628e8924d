/*
 * Sets labels on the file at a URI. run looks the URI up in the FileSystemRegistry and passes the
 * sparse attribute array and the enabled flag to setLabels. The command is parcelable, writing
 * attributes, URI and flag in a fixed order that CREATOR reads back.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.weltaza.astro.filesystem.AdvancedFileSource;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.util.ParcelUtils;

public class UriSparseUpdate implements FileSystemCommand {

    public final Uri uri;

    public final SparseArray<String> attributes;

    public final boolean enabled;

    public UriSparseUpdate(Uri uri, SparseArray<String> attributes, boolean enabled) {
        this.uri = uri;
        this.attributes = attributes;
        this.enabled = enabled;
    }

    @Override
    public void run(FileSystemRegistry fileSystem) {
        FileSource file = fileSystem.getFile(uri);

        // Files that are not an AdvancedFileSource, including a null lookup result, are left
        // unchanged and no error is raised.
        if (!(file instanceof AdvancedFileSource)) return;

        AdvancedFileSource advancedFile = (AdvancedFileSource) file;

        advancedFile.setLabels(attributes, enabled);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The write order must match the reads in CREATOR. writeValue stores a type tag with the
        // SparseArray, so readValue can rebuild it.
        out.writeValue(attributes);
        out.writeParcelable(uri, flags);
        ParcelUtils.writeBoolean(out, enabled);
    }

    public static final Parcelable.Creator<UriSparseUpdate> CREATOR = new ParcelUtils.ParcelCreator(
            UriSparseUpdate.class) {

        @Override
        protected UriSparseUpdate createFromParcel(Parcel src, ClassLoader classLoader) {
            // The raw cast relies on readValue rebuilding the SparseArray that writeToParcel
            // stored first.
            SparseArray<String> attributes = (SparseArray) src.readValue(classLoader);
            Uri uri = src.readParcelable(classLoader);
            boolean enabled = ParcelUtils.readBoolean(src);

            return new UriSparseUpdate(uri, attributes, enabled);
        }
    };

}
