package unnamed;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import org.xmlpull.v1.XmlPullParser;

public class AttributeReader {

    /**
     * Checks for the attribute in the Android namespace only; an attribute with the same name in
     * another namespace counts as absent.
     */
    public static boolean hasAttribute(XmlPullParser xmlParser, String name) {
        final String XML_NAMESPACE_ANDROID = "http://schemas.android.com/apk/res/android";

        String value = xmlParser.getAttributeValue(XML_NAMESPACE_ANDROID, name);
        return value != null;

    }

    /**
     * Convenience methods to read attributes. Calling these methods is equivalent to calling {@link TypedArray}'s
     * {@code get*Attr()} methods, except that these methods check if the attribute is present before reading the it.
     * If the attribute is not present, these methods will return the specified default value.
     */

    public static float readFloatAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                      int id, float defaultValue) {
        if (!hasAttribute(xmlParser, name)) {
            return defaultValue;
        }

        // The presence check comes first, so a missing attribute returns defaultValue even if the
        // TypedArray would resolve one from a style.
        return typedArray.getFloat(id, defaultValue);
    }

    public static boolean readBooleanAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                          int id, boolean defaultValue) {
        if (!hasAttribute(xmlParser, name)) {
            return defaultValue;
        }

        return typedArray.getBoolean(id, defaultValue);
    }

    public static int readIntAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                  int id, int defaultValue) {
        if (!hasAttribute(xmlParser, name)) {
            return defaultValue;
        }

        return typedArray.getInt(id, defaultValue);
    }

    public static int readColorAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                    int id, int defaultValue) {
        if (!hasAttribute(xmlParser, name)) {
            return defaultValue;
        }

        return typedArray.getColor(id, defaultValue);
    }

    public static int readResourceIdAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                         int id, int defaultValue) {
        if (!hasAttribute(xmlParser, name)) {
            return defaultValue;
        }

        return typedArray.getResourceId(id, defaultValue);
    }

    public static String readStringAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                        int id) {
        if (!hasAttribute(xmlParser, name)) {
            // A missing attribute yields null rather than an empty string.
            return null;
        }

        return typedArray.getString(id);
    }

    public static TypedValue peekValueAttr(TypedArray typedArray, XmlPullParser xmlParser, String name,
                                           int id) {
        if (!hasAttribute(xmlParser, name)) {
            // Null here means the attribute is absent from the XML; peekValue itself can also
            // return null.
            return null;
        }

        return typedArray.peekValue(id);
    }

    /**
     * Convenience method to obtain styled attributes.
     *
     * @param resources the resources used when {@code theme} is {@code null}.
     * @param theme the theme to use to obtain the styled attributes. If {@code null}, this method will call
     *  {@code Resources.obtainAttributes}.
     * @param attrs the attribute set to read from
     * @param attrIds the indices of the attributes in a global attribute resource file
     */
    public static TypedArray obtainAttributes(Resources resources, Resources.Theme theme, AttributeSet attrs, int[] attrIds) {
        // With a theme, theme attributes and references are resolved. With no default style
        // attribute or resource (0, 0), only the set and the theme apply.
        return (theme == null) ? resources.obtainAttributes(attrs, attrIds)
                : theme.obtainStyledAttributes(attrs, attrIds, 0, 0);
    }
}
