package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Raised when a local write needs a storage-access grant; LocalProvider.SdCardAccessJob handles it
 * by prompting for access.
 */
public class PermissionRequiredException extends ParcelableException {

    public final Uri uri;

    /**
     * Exception thrown when a file can't be written and requires special permission
     *
     * @param uri The uri requiring access
     */
    public PermissionRequiredException(Uri uri) {
        this.uri = uri;
    }

    public static final Parcelable.Creator<PermissionRequiredException> CREATOR = new ParcelableExceptionCreator(PermissionRequiredException.class) {
        @Override
        protected PermissionRequiredException readException(Parcel source, ClassLoader loader) {
            // Reads back only the URI written by writeFields; the two must stay in the same order.
            Uri uri = Uri.CREATOR.createFromParcel(source);
            return new PermissionRequiredException(uri);
        }
    };

    @Override
    protected void writeFields(Parcel dest, int flags) {
        Uri.writeToParcel(dest, uri);
    }
}
