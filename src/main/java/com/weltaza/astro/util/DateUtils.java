/*
 * Formats timestamps for display and counts whole days, months or years elapsed between two
 * instants. formatRelativeDate calls elapsedUnits in day mode to choose between a Today or
 * Yesterday label with a time and a plain date. formatDateWithPermissions appends a permission
 * description when the view preference allows it.
 */
package com.weltaza.astro.util;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.weltaza.astro.R;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.preference.ViewPrefs;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {

  public static String formatDate(long date, Locale locale) {
    Date dateDate= new Date(date);
    SimpleDateFormat dateformat = new SimpleDateFormat("MMM d, yyyy", locale);
    return dateformat.format(dateDate);
  }

  /**
   * For 0 elapsed days the output is prefix + " " + the Today label + ", HH:mm", and for 1 day it
   * uses the Yesterday label instead. For longer spans it is prefix + " " + "MMM d, yyyy", with no
   * label.
   */
  public static String formatRelativeDate(Context context, String prefix, long millis) {
    final Date dateNow = new Date(millis);
    final StringBuilder sb = new StringBuilder();
    sb.append(prefix).append(" ");
    // format date to today, yesterday, or MMM d, yyyy
    final int elapsedDays = elapsedUnits(millis, System.currentTimeMillis(), Calendar.DAY_OF_MONTH);
    SimpleDateFormat dateFormat;
    if (elapsedDays == 0) {
      dateFormat = new SimpleDateFormat(", HH:mm", Locale.getDefault());
      sb.append(context.getString(R.string.Today));
    } else if (elapsedDays == 1) {
      dateFormat = new SimpleDateFormat(", HH:mm", Locale.getDefault());
      sb.append(context.getString(R.string.Yesterday));
    } else {
      dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());
    }
    sb.append(dateFormat.format(dateNow));

    return sb.toString();
  }
  
  public static int daysBetween(long lastDate, long newDate) {
    // Integer division truncates toward zero, so 47 hours counts as 1 day, and a newDate earlier
    // than lastDate gives zero or a negative count.
    return (int) ((newDate - lastDate) / (24 * 60 * 60 * 1000l));
  }

  /**
   * Months and years are approximated as 30 and 365 days, so 400 days gives 13 months or 1 year.
   * Unsupported units give 0, and negative spans are clamped to 0.
   */
  public static int elapsedUnits(long from, long to, int units) {
    int result = daysBetween(from, to);

    switch (units) {
      case Calendar.YEAR:
        result /= 365;
        break;
      case Calendar.MONTH:
        result /= 30;
        break;
      case Calendar.DAY_OF_MONTH:
        // A span under 24 hours can still cross midnight: from 23:00 on the 5th to 01:00 on the
        // 6th is 0 whole days, but day 6 is greater than day 5, so the result becomes 1.
        if (result == 0) {
          Calendar calFrom = new GregorianCalendar();
          Calendar calTo = new GregorianCalendar();
          calFrom.setTimeInMillis(from);
          calTo.setTimeInMillis(to);
          int daysFrom = calFrom.get(Calendar.DAY_OF_MONTH);
          int daysTo = calTo.get(Calendar.DAY_OF_MONTH);
          if (daysTo > daysFrom) {
            result = 1;
          }
        }
        break;
      default:
        result = 0;
    }
    return Math.max(result, 0);
  }

  public static String formatDateWithPermissions(long lastModified, ImmutableSet<Permission2> perms) {
    StringBuilder sb = new StringBuilder();
    SimpleDateFormat dateFormatMMddyyyy = new SimpleDateFormat("MM-dd-yyyy HH:mm");
    Date dateLastModified = new Date(lastModified);
    sb.append(dateFormatMMddyyyy.format(dateLastModified));
    // get file permissions such as rwx
    if (perms != null
        && ViewPrefs.getPrefs().getBoolean("file_permissions_pref", true)) {
      // Only reached when a permission set is given and the view preference, which defaults to
      // true, is on.
      sb.append(AstroUtils.describePermissions(perms));
    }
    return sb.toString();
  }

}
