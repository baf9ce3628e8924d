/*
 * Parcelable exception carrying the URI whose stream could not be opened; only the URI is written,
 * and the creator rebuilds the exception from it.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class CopyStreamException extends ParcelableException {

    public final Uri uri;

    public CopyStreamException(Uri uri) {
        // A null URI is refused here, because writeFields calls it directly when the exception is
        // parcelled.
        this.uri = Preconditions.checkNotNull(uri);
    }

    @Override
    public void writeFields(Parcel out, int flags) {
        uri.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<CopyStreamException> CREATOR = new ParcelableExceptionCreator<CopyStreamException>(
            CopyStreamException.class) {

        @Override
        protected CopyStreamException readException(Parcel in, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(in);
            return new CopyStreamException(uri);
        }
    };
}
