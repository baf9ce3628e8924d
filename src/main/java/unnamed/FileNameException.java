/*
 * Parcelable exception holding a file name; writeFields writes only that string, and the creator
 * reads it back into a new exception.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public class FileNameException extends ParcelableException {

    public final String fileName;

    public FileNameException(String fileName) {
        // Parcel writes a null string and reads it back as null, so a null name survives the round
        // trip.
        this.fileName = fileName;
    }

    @Override
    public void writeFields(Parcel out, int flags) {
        out.writeString(fileName);
    }

    public static final Parcelable.Creator<FileNameException> CREATOR = new ParcelableExceptionCreator<FileNameException>(
            FileNameException.class) {

        @Override
        protected FileNameException readException(Parcel in, ClassLoader loader) {
            String fileName = in.readString();
            return new FileNameException(fileName);
        }
    };
}
