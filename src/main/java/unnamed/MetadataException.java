/*
 * Parcelable exception for a metadata failure on a URI, with one or more string resource ids
 * describing it. The one-argument constructor defaults to the username and password strings. The
 * URI and the id array are parcelled in that order.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astro.R;

public class MetadataException extends ParcelableException {

    public final Uri uri;
    /** String resource ids describing this exception. */
    public final int[] resourceIds;

    public MetadataException(Uri uri) {
        this(uri, R.string.username, R.string.password);
    }
    public MetadataException(Uri uri, int... resourceIds) {
        this.uri = Preconditions.checkNotNull(uri);

        // At least one id is required. The creator rebuilds through this constructor, so an empty
        // array read from a parcel fails here as well.
        Preconditions.checkArgument(resourceIds != null && resourceIds.length > 0);
        // Varargs hands over the caller's own array when one is passed, and it is stored without
        // copying, so later changes by the caller show through.
        this.resourceIds = resourceIds;
    }

    @Override
    public void writeFields(Parcel out, int flags) {
        // The write order here must match the read order in readException.
        uri.writeToParcel(out, flags);
        out.writeIntArray(resourceIds);
    }
    public static final Parcelable.Creator<MetadataException> CREATOR = new ParcelableExceptionCreator<MetadataException>(
            MetadataException.class) {

        @Override
        protected MetadataException readException(Parcel in, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(in);
            // createIntArray reads the length and values that writeIntArray wrote.
            int[] resourceIds = in.createIntArray();
            return new MetadataException(uri, resourceIds);
        }
    };
}
