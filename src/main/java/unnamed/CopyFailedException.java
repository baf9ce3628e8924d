/*
 * An exception that records a failed copy's source and destination URIs, an optional name, and
 * three flags, and can travel through a Parcel. The constructor rejects null URIs through
 * checkNotNull and forces isSamePlace to true when both URIs print the same text, ignoring case.
 * writeFields and the CREATOR's readException must agree on field order, because the fields are
 * read back strictly in the order they were written.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.weltaza.astro.util.ParcelUtils;

public class CopyFailedException extends ParcelableException {

    public final boolean overwrite, ignoreErrors;
    public final Uri source, destination;
    public final String name;
    /**
     * Left non-final so checkSamePlace can raise it after the constructor has assigned the
     * caller's value.
     */
    public boolean isSamePlace = false;

    public CopyFailedException(Uri source, Uri destination, String name) {
        this(source, destination, name, false, false, false);
    }

    public CopyFailedException(Uri source, Uri destination, String name, boolean ignoreErrors, boolean overwrite, boolean isSamePlace) {
        this.source = Preconditions.checkNotNull(source);
        this.destination = Preconditions.checkNotNull(destination);
        this.name = name;
        this.ignoreErrors = ignoreErrors;
        this.overwrite = overwrite;
        this.isSamePlace = isSamePlace;
        // Runs after every field is set, so a caller that passes false still gets true when the
        // URIs match.
        checkSamePlace();
    }

    private void checkSamePlace() {
        String sourceStr = source.toString();
        String destinationStr = destination.toString();
        // Can only raise the flag to true; a caller's true is never lowered here.
        if (sourceStr.equalsIgnoreCase(destinationStr)) {
            this.isSamePlace = true;
        }
    }

    @Override
    public void writeFields(Parcel dest, int flags) {
        // The order here must match the creator's readException.
        source.writeToParcel(dest, flags);
        destination.writeToParcel(dest, flags);
        dest.writeString(name);
        ParcelUtils.writeBoolean(dest, ignoreErrors);
        ParcelUtils.writeBoolean(dest, overwrite);
        ParcelUtils.writeBoolean(dest, isSamePlace);
    }

    public static final Parcelable.Creator<CopyFailedException> CREATOR = new ParcelableException.ParcelableExceptionCreator<CopyFailedException>(CopyFailedException.class) {
        @Override
        protected CopyFailedException readException(Parcel src, ClassLoader classloader) {
            final Uri source = Uri.CREATOR.createFromParcel(src);
            final Uri destination = Uri.CREATOR.createFromParcel(src);
            final String name = src.readString();
            final boolean ignoreErrors = ParcelUtils.readBoolean(src);
            final boolean overwrite = ParcelUtils.readBoolean(src);
            final boolean isSamePlace = ParcelUtils.readBoolean(src);

            // Going through the full constructor reruns the null checks and the same-place test on
            // the rebuilt values.
            return new CopyFailedException(source, destination, name, ignoreErrors, overwrite, isSamePlace);
        }
    };

}
