/*
 * Parcelable exception that pairs a URI with an optional cause.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class UriCauseException extends ParcelableException {

    public final Uri uri;

    public UriCauseException(Uri uri) {
        // The one-argument form passes a null cause.
        this(uri, null);
    }

    public UriCauseException(Uri uri, Throwable cause) {
        super(cause);
        this.uri = uri;
    }

    @Override
    public void writeFields(Parcel out, int flags) {
        uri.writeToParcel(out, flags);
        // The cause follows the URI, and readException reads them in that order.
        out.writeValue(getCause());
    }

    public static final Parcelable.Creator<UriCauseException> CREATOR = new ParcelableExceptionCreator<UriCauseException>(
            UriCauseException.class) {

        @Override
        protected UriCauseException readException(Parcel in, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(in);
            // readValue uses the supplied class loader, and a cause written as null comes back
            // null, so the one-argument form also survives the round trip.
            Throwable cause = (Throwable) in.readValue(loader);
            return new UriCauseException(uri, cause);
        }
    };
}
