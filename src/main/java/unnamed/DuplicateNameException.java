/*
 * Parcelable exception naming a URI that already exists when a create, move or rename may not
 * overwrite; only the URI crosses the parcel.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class DuplicateNameException extends ParcelableException {


    public final Uri uri;

    public DuplicateNameException(Uri uri) {
        this.uri = uri;
    }

    @Override
    public void writeFields(Parcel out, int flags) {
        uri.writeToParcel(out, flags);
    }

    public static final Parcelable.Creator<DuplicateNameException> CREATOR = new ParcelableExceptionCreator<DuplicateNameException>(
            DuplicateNameException.class) {

        @Override
        protected DuplicateNameException readException(Parcel in, ClassLoader loader) {
            // Reads back the single URI that writeFields wrote and rebuilds the exception through
            // the constructor.
            Uri uri = Uri.CREATOR.createFromParcel(in);
            return new DuplicateNameException(uri);
        }
    };
}
