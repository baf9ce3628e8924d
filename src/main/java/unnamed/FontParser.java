/*
 * Reads a font-family XML resource and returns one of two results. One is a provider request, made
 * when the authority, package and query attributes are all present. The other is the list of font
 * files declared in its font children. parse moves to the first start tag, and parseFamilyContents
 * chooses the branch from the attributes. skip drops nested elements by counting depth. In the
 * provider case, the certificates come from a resource array of Base64 strings that are decoded
 * into byte arrays.
 */
package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.support.compat.R;
import android.support.v4.provider.FontRequest;
import android.util.Base64;
import android.util.Xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static methods for XML font fetching.
 */

public class FontParser {

    /**
     * Marker type that FontFamilyFiles and FontProviderResult implement; callers check which one
     * they got.
     */
    public interface FontFamilyResult {
    }

    public static FontFamilyResult parse(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        // Skips any events before the first start tag, such as the document start or whitespace
        // text.
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }
        // Reaching END_DOCUMENT first means there is no element, so parsing fails.
        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }
        return parseFontFamily(parser, resources);
    }

    private static FontFamilyResult parseFontFamily(
            XmlPullParser parser, Resources resources) throws IOException, XmlPullParserException {
        // Throws XmlPullParserException unless the current event is a start tag named font-family;
        // the null namespace accepts any namespace.
        parser.require(XmlPullParser.START_TAG, null, "font-family");
        String tag = parser.getName();
        if (tag.equals("font-family")) {
            return parseFamilyContents(parser, resources);
        }
        skip(parser);
        return null;
    }

    private static FontFamilyResult parseFamilyContents(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        // Resolves the attributes of the current start tag against the FontFamily styleable.
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamily);
        String authority = array.getString(R.styleable.FontFamily_fontProviderAuthority);
        String providerPackage = array.getString(R.styleable.FontFamily_fontProviderPackage);
        String query = array.getString(R.styleable.FontFamily_fontProviderQuery);
        // A missing certs attribute yields 0, which loadCertificates turns into an empty list.
        int resourceId = array.getResourceId(R.styleable.FontFamily_fontProviderCerts, 0);
        // The defaults 1 and 500 apply when the strategy or timeout attribute is missing.
        int fetchStrategy = array.getInteger(R.styleable.FontFamily_fontProviderFetchStrategy,
                1);
        int timeout = array.getInteger(R.styleable.FontFamily_fontProviderFetchTimeout,
                500);
        // The array must not be read after recycle, so every value is copied out first.
        array.recycle();
        // All three provider attributes must be non-null; if any is missing, the family is parsed
        // as a list of font files instead.
        if (authority != null && providerPackage != null && query != null) {
            // In the provider branch, the family's child content is read past and discarded; only
            // the attributes are used.
            while (parser.next() != XmlPullParser.END_TAG) {
                skip(parser);
            }
            List<List<byte[]>> certs = loadCertificates(resources, resourceId);
            return new FontProviderResult(
                    new FontRequest(authority, providerPackage, query, certs),
                    fetchStrategy, timeout);
        }
        // Collects one FontFile for each font child, in document order.
        List<FontFile> forest = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            // Text and other non-start events between children are ignored.
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            if (tag.equals("font")) {
                forest.add(parseFont(parser, resources));
            } else {
                // Unknown child elements are dropped together with their whole subtree.
                skip(parser);
            }
        }
        // A family with no font children yields null rather than an empty result.
        if (forest.isEmpty()) {
            return null;
        }
        return new FontFamilyFiles(forest.toArray(new FontFile[forest.size()]));
    }

    /**
     * Loads font certificate informations. Returns an empty list if none are given.
     */
    public static List<List<byte[]>> loadCertificates(Resources resources, int certificates) {
        List<List<byte[]>> certs = null;
        // An id of 0 means no certificates, so the result is the empty list.
        if (certificates != 0) {
            final TypedArray typedArray = resources.obtainTypedArray(certificates);
            if (typedArray.length() > 0) {
                certs = new ArrayList<>();
                // If the first item refers to a resource, every item is read as its own string
                // array, one certificate set each. Otherwise the array itself is a single set. For
                // example, two array references give two sets.
                final boolean isArrayOfArrays = typedArray.getResourceId(0, 0) != 0;
                if (isArrayOfArrays) {
                    // multiple certificates
                    for (int i = 0; i < typedArray.length(); i++) {
                        final int certId = typedArray.getResourceId(i, 0);
                        final String[] certsStr = resources.getStringArray(certId);
                        certs.add(decodeCertificates(certsStr));
                    }
                } else {
                    // single set of certificates
                    final String[] certsStr = resources.getStringArray(certificates);
                    certs.add(decodeCertificates(certsStr));
                }
            }
            // Recycled even when the array was empty.
            typedArray.recycle();
        }
        // Never returns null; the immutable empty list stands in for no certificates.
        return certs == null ? Collections.<List<byte[]>>emptyList() : certs;
    }

    private static List<byte[]> decodeCertificates(String[] array) {
        List<byte[]> certSet = new ArrayList<>();
        for (int j = 0; j < array.length; j++) {
            // Base64.DEFAULT decoding throws IllegalArgumentException on malformed input, which
            // ends the whole load.
            byte[] rawCert = Base64.decode(array[j], Base64.DEFAULT);
            certSet.add(rawCert);
        }
        return certSet;
    }

    private static FontFile parseFont(XmlPullParser parser, Resources resources)
            throws IOException, XmlPullParserException {
        TypedArray array = resources.obtainAttributes(Xml.asAttributeSet(parser),
                R.styleable.FontFamilyFont);
        // The app-namespace attribute wins when present; otherwise the android: attribute is read.
        // Style and font are chosen the same way.
        int weightAttr = array.hasValue(R.styleable.FontFamilyFont_fontWeight)
                ? R.styleable.FontFamilyFont_fontWeight : R.styleable.FontFamilyFont_android_fontWeight;
        int styleAttr = array.hasValue(R.styleable.FontFamilyFont_fontStyle)
                ? R.styleable.FontFamilyFont_fontStyle : R.styleable.FontFamilyFont_android_fontStyle;
        // The weight is 400 when neither attribute is set.
        int weight = array.getInt(weightAttr, 400);
        // Only a style value of 1 counts as italic; a missing or other value gives false.
        boolean isItalic = 1 == array.getInt(styleAttr, 0);
        int fontAttr = array.hasValue(R.styleable.FontFamilyFont_font)
                ? R.styleable.FontFamilyFont_font : R.styleable.FontFamilyFont_android_font;
        // The resource id and the raw string come from the same attribute; the id is 0 when the
        // value is not a reference.
        int resourceId = array.getResourceId(fontAttr, 0);
        String filename = array.getString(fontAttr);
        array.recycle();
        // Consumes the rest of the font element so the caller's loop resumes after it.
        while (parser.next() != XmlPullParser.END_TAG) {
            skip(parser);
        }
        return new FontFile(filename, weight, isItalic, resourceId);
    }

    /**
     * Expects the parser to be on a start tag and returns after its matching end tag. For
     * <a><b/></a> starting at <a>, depth goes 1, 2 at <b>, 1 at </b>, 0 at </a>.
     */
    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * One font entry. Only the file name field is final, but no setters exist, so values stay as
     * constructed.
     */
    public static final class FontFile {
        private final String mFileName;
        private int mWeight;
        private boolean mItalic;
        private int mResourceId;

        public FontFile(String fileName, int weight, boolean italic, int resourceId) {
            this.mFileName = fileName;
            this.mWeight = weight;
            this.mItalic = italic;
            this.mResourceId = resourceId;
        }

        public String getFileName() {
            return mFileName;
        }
        public int getWeight() {
            return mWeight;
        }
        public boolean isItalic() {
            return mItalic;
        }
        public int getResourceId() {
            return mResourceId;
        }
    }

    /**
     * Holds the array as given; getFonts returns that same array, not a copy.
     */
    public static final class FontFamilyFiles implements FontFamilyResult {
        private final FontFile[] mFiles;
        public FontFamilyFiles(FontFile[] files) {
            this.mFiles = files;
        }
        public FontFile[] getFonts() {
            return mFiles;
        }
    }

    /**
     * Carries the FontRequest along with the fetch strategy and timeout read from the family's
     * attributes.
     */
    public static final class FontProviderResult implements FontFamilyResult {
        private final FontRequest mRequest;
        private final int mFetchStrategy;
        private final int mTimeout;

        public FontProviderResult(FontRequest request, int fetchStrategy,
                int timeout) {
            this.mRequest = request;
            this.mFetchStrategy = fetchStrategy;
            this.mTimeout = timeout;
        }
        public FontRequest getRequest() {
            return mRequest;
        }
        public int getFetchStrategy() {
            return mFetchStrategy;
        }
        public int getTimeout() {
            return mTimeout;
        }
    }
}
