/*
 * Parcelable exception describing a conflict at a URI: a name, a list of terms and a recursive
 * flag. The creator must read the fields in the same order writeFields writes them: URI, name,
 * string list, boolean.
 */
package unnamed;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class FileConflict extends ParcelableException {

    public static final Parcelable.Creator<FileConflict> CREATOR = new ParcelableExceptionCreator<FileConflict>(
            FileConflict.class) {

        @Override
        protected FileConflict readException(Parcel in, ClassLoader loader) {
            Uri uri = Uri.CREATOR.createFromParcel(in);
            String name = in.readString();
            ArrayList<String> strings = in.createStringArrayList();
            boolean recursive = ParcelUtils.readBoolean(in);
            return new FileConflict(uri, name, strings, recursive);
        }
    };
    public final Uri uri;
    public final String name;
    public final List<String> terms;
    public final boolean recursive;

    public FileConflict(Uri uri, String name, List<String> terms, boolean recursive) {
        this.uri = Preconditions.checkNotNull(uri);
        this.name = name;
        // Copied into an immutable list, so later changes to the caller's list do not show; Guava
        // rejects a null list or null elements.
        this.terms = ImmutableList.copyOf(terms);
        this.recursive = recursive;
    }

    /**
     * Joins the terms with single spaces and no trailing space: ["a","b"] gives "a b", and an
     * empty list gives "".
     */
    public String joinTerms() {
        StringBuilder sb = new StringBuilder();
        for (String term : terms) {
            // The separator depends on the builder's length, so an empty first term adds no space:
            // ["","b"] gives "b".
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(term);
        }
        return sb.toString();
    }

    // Parcelable.

    @Override
    public void writeFields(Parcel out, int flags) {
        uri.writeToParcel(out, flags);
        out.writeString(name);
        out.writeStringList(terms);
        // Uses the ParcelUtils boolean helpers, so the creator must read the flag with the
        // matching readBoolean.
        ParcelUtils.writeBoolean(out, recursive);
    }
}
