/*
 * Parcelable exception for a failed file operation on a URI, with an optional cause. The URI is
 * written first and the cause second, and the creator reads them in that order, so any change to
 * the layout must be made on both sides.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;

public class FileOperationException extends ParcelableException {

     public final Uri uri;
 
     public FileOperationException(Uri uri) {
         this.uri = Preconditions.checkNotNull(uri);
     }
 
     public FileOperationException(Uri uri, Throwable cause) {
         super(cause);
         this.uri = Preconditions.checkNotNull(uri);
     }
 
     @Override
     public void writeFields(Parcel out, int flags) {
         uri.writeToParcel(out, flags);
         // writeValue accepts a null cause; otherwise the Throwable is written as a Serializable,
         // so every part of the cause must be serializable to survive.
         out.writeValue(getCause());
     }
 
     public static final Parcelable.Creator<FileOperationException> CREATOR = new ParcelableExceptionCreator<FileOperationException>(
             FileOperationException.class) {
 
         @Override
         protected FileOperationException readException(Parcel in, ClassLoader loader) {
             Uri uri = Uri.CREATOR.createFromParcel(in);
             // The cause is read back with the supplied class loader, and a null cause comes back
             // null.
             Throwable cause = (Throwable) in.readValue(loader);
             return new FileOperationException(uri, cause);
         }
     };
}
