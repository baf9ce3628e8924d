/*
 * Returns the "type/subtype" string guessed from a file name's extension, or an empty string when
 * the type is unknown.
 */
package unnamed;

public final class MimeTypeUtils {

	public static String getMimeTypeName(String pFileName) {
		return MimeType.fromFileName(pFileName).toString();
	}

}
