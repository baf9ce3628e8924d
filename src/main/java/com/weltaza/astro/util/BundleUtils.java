/*
 * Converts between Android Bundles and JSON text through TypedJsonObject, and provides
 * null-tolerant helpers for class loaders and for reading extras. jsonToBundle maps each JSON key
 * to the Bundle put method that matches the type TypedJsonObject reports for it. bundleToJson
 * walks the Bundle's keys and hands each value to putJsonValue, which picks the JSON type from the
 * value's runtime class. The class-loader helpers set the loader from ParcelUtils, so that
 * Parcelable classes held in the extras can be unparcelled.
 */
package com.weltaza.astro.util;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;

import unnamed.AppLog;

import com.weltaza.astro.json.TypedJsonObject;

/**
 * Utils for dealing with Bundles
 */
public final class BundleUtils {

  /**
   * 
   * @param bundle the if null, we return null
   * @return bundle with the class loader specified.  Won't set the loader on the passed in instance
   * if it is null.  We don't return an empty/nonnull bundle
   */
  public static Bundle withClassLoader(Bundle bundle) {
    if (bundle != null) {
      bundle.setClassLoader(ParcelUtils.getClassLoader());
    }
    return bundle;
  }
  
  /**
   * 
   * @param intent to set a class loader on
   * @return the argument after ensuring it has a class loader set. Returns null when
   * the value passed in is null
   */
  public static Intent withIntentClassLoader(Intent intent) {
    if (intent != null) {
      intent.setExtrasClassLoader(ParcelUtils.getClassLoader());
    }
    return intent;
  }
  
  /**
   * The cast is unchecked: a wrong T is not detected here but shows up as a ClassCastException
   * where the caller uses the result. A null bundle or a missing key gives null.
   */
  public static <T>T getBundleValue(Bundle bundle, String key) {
    if (bundle == null) {
      return null;
    }
    return (T)bundle.get(key);
  }

  /**
   * An Intent without extras yields null, because getExtras() then returns null and getBundleValue
   * handles that case.
   */
  public static <T>T getIntentValue(Intent intent, String key) {
    return (T)getBundleValue(intent.getExtras(), key);
  }
  
  private BundleUtils() {
    // Throwing here also stops instantiation through reflection.
    throw new UnsupportedOperationException();
  }

  /**
   * A parse failure surfaces as a JSONException before any key is read.
   */
  public static final Bundle jsonToBundle(String json) throws JSONException {
    final Bundle ret = new Bundle();

    final TypedJsonObject jsonObj = TypedJsonObject.parse(json);
    final Iterator<String> keys   = jsonObj.keys();

    String      key  = null;
    TypedJsonObject.JsonType type = null;

    while (keys.hasNext()) {
      key  = keys.next();
      type = jsonObj.getType(key);

      switch (type) {
        case INT:
          ret.putInt(key, jsonObj.getInt(key, 0));
          break;

        case LONG:
          // Long values are read as a Number and converted with longValue().
          ret.putLong(key, jsonObj.getNumber(key, null).longValue());
          break;
          
        case BOOLEAN:
          ret.putBoolean(key, jsonObj.getBoolean(key));
          break;

        case STRING:
          ret.putString(key, jsonObj.getString(key));
          break;
          
        case STRING_ARRAY:
          ret.putStringArray(key, jsonObj.getStringArray(key));
          break;
          
        case STRING_LIST:
          ret.putStringArrayList(key, jsonObj.getStringArrayList(key));
          break;
          
        case BOOLEAN_ARRAY:
          ret.putBooleanArray(key, jsonObj.getBooleanArray(key));
          break;
          
        case INT_ARRAY:
          ret.putIntArray(key, jsonObj.getIntArray(key));
          break;
          
        case LONG_ARRAY:
          ret.putLongArray(key, jsonObj.getLongArray(key));
          break;

        case LIST:
          AppLog.warn(BundleUtils.class, "JSONtoBundle LIST NOT IMPLEMENTED" );
          break;

        case MAP:
          AppLog.warn(BundleUtils.class, "JSONtoBundle MAP NOT IMPLEMENTED");
          break;
          
        case ENUM:
          AppLog.warn(BundleUtils.class, "JSONtoBundle ENUM NOT IMPLEMENTED");
          break;
          
        case JSONABLE:
          AppLog.warn(BundleUtils.class, "JSONtoBundle JSONABLE NOT IMPLEMENTED");
          break;
          
        case UNKNOWN:
          AppLog.info(BundleUtils.class, "JSONtoBundle UNKNOWN TYPE key:", key, "  val:", jsonObj.get(key));
          break;

        default:
          break;
      }
    }

    return ret;
  }

  /**
   * Any value that putJsonValue cannot map aborts the whole conversion with a JSONException, so no
   * partial JSON is returned.
   */
  public static final String bundleToJson(Bundle bundle) throws JSONException {
    final Set<String> keys    = bundle.keySet();
    final TypedJsonObject json    = new TypedJsonObject();

    String key = null;
    Object val = null;

    for (final Iterator<String> i = keys.iterator(); i.hasNext();) {
      key = i.next();
      val = bundle.get(key);

      putJsonValue( json, key, val );
    }

    return json.toString();
  }

  /**
   * The order of checks matters: arrays are tested before Number, and every boxed number goes
   * through putNumber, so an Integer 5 and a Long 5L both become the number 5. Null values return
   * early, so their keys do not appear in the JSON.
   */
  private static void putJsonValue(TypedJsonObject json, String key, Object val) throws JSONException {

    if (val == null) {
      return;
    } else if (val instanceof Boolean) {
      json.putBoolean(key, (Boolean) val);
    } else if (val instanceof String) {
      json.putString(key, (String) val);
    } else if (val instanceof String[]) {
      json.putStringArray(key, (String[])val);
    } else if (val instanceof long[]) {
      json.putLongArray(key, (long[])val);
    } else if (val instanceof int[]) {
      json.putIntArray(key, (int[]) val);
    } else if (val instanceof Number) {
      json.putNumber(key, (Number) val);
    } else if (val instanceof ArrayList) {
      @SuppressWarnings("unchecked")
      final ArrayList<Object> list = (ArrayList<Object>)val;
  
      if (list.isEmpty()) {
        // Empty lists are left out
        return;
      }
      // Only the first element decides the list's type: ["a","b"] is written as a string list,
      // while a list whose first item is an Integer throws.
      final Object first = list.get(0);
      if (first instanceof String) {
        @SuppressWarnings("unchecked")
        final ArrayList<String> strList = (ArrayList<String>)val;
        json.putStringArrayList(key, strList);
      } else {
        throw new JSONException("Unsupported type in list (putInJSON): " + first);
      }
    } else {
      throw new JSONException("Unsupported type in bundle (putInJSON): " + val);
    }
  }
}
