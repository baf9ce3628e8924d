/*
 * Converts between FileInfo objects and rows of the file index table, builds the parameterized SQL
 * used to search that table, and manages the periodic indexing job. Writes go through
 * createIndexRecord, which flattens a FileInfo into a column map with permissions packed as a
 * ';'-joined string and extras as Java-serialized bytes. Reads go back through readFileInfos,
 * which reverses both encodings row by row. Search SQL is built in stages: buildSearchQuery
 * produces the WHERE clause and its bound arguments in matching order, then appendOrderBy and then
 * appendLimit may extend the same StringBuilder, since SQL needs ORDER BY before LIMIT. The job
 * helpers all use scheduler id 1001, so scheduling, cancelling and checking refer to one job.
 */
package com.weltaza.astro.filesystem.index;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Pair;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.io.Closeables;
import com.weltaza.astro.filesystem.FileInfo;
import com.weltaza.astro.filesystem.FileSource;
import com.weltaza.astro.filesystem.FileSystemRegistry;
import com.weltaza.astro.filesystem.Permission2;
import com.weltaza.astro.gui.FileCategories;
import com.weltaza.astro.gui.ISort;
import com.weltaza.astro.search.SearchCallback;
import com.weltaza.astro.search.SearchRoots;
import com.weltaza.astro.util.BooleanUtils;
import com.weltaza.astro.util.CollectionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AppLog;
import unnamed.MimeType;
import unnamed.PanelShortcut;

public final class IndexUtil {

  /**
   * Shared, stateless separators for the permissions column; packPermissions and unpackPermissions
   * must use the same character or stored rows will not split back into their parts.
   */
  private static final Joiner joiner = Joiner.on(';');
  private static final Splitter splitter = Splitter.on(';');

  /**
   * Throws so the utility class cannot be instantiated, even through reflection.
   */
  private IndexUtil() {
    throw new UnsupportedOperationException();
  }

  /**
   * Builds the full column map for writing one index row: the FileInfo's own columns, plus
   * TIMESTAMP set to the current wall-clock time in milliseconds and DELETED set to 0, so a
   * freshly written row counts as live.
   */
  static EnumMap<FileIndexDatabase.IndexSchema.IndexColumn, Object> createIndexRecord(
      FileInfo fileInfo) {
    EnumMap<FileIndexDatabase.IndexSchema.IndexColumn, Object> values = toContentValues(fileInfo);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.TIMESTAMP, System.currentTimeMillis());
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.DELETED, 0L);
    return values;
  }

  /**
   * Reads every remaining cursor row into a FileInfo, reusing one builder. With a listener, rows
   * go out in batches of 200 and only the leftover tail is returned: 450 rows give two onResults
   * calls of 200 and a returned list of 50, and 300 rows give one call and 100 returned. Without a
   * listener, all rows come back in one list sized to the cursor count.
   */
  static ArrayList<FileInfo> readFileInfos(Cursor cursor, FileIndexer.IndexListener listener) {
    FileInfo.Builder builder = FileInfo.builder();

    // Large results are handed to the listener in batches of 200
    ArrayList<FileInfo> dbItems;
    // The 400 threshold only picks the initial capacity; batching at 200 applies whenever a
    // listener is present, whatever the count.
    if (listener != null && cursor.getCount() > 400) {
      dbItems = new ArrayList<>(200);
    } else {
      dbItems = Lists.newArrayListWithCapacity(cursor.getCount());
    }

    while (cursor.moveToNext()) {
      dbItems.add(readFileInfo(cursor, builder));

      if (listener != null && dbItems.size() == 200) {
        // The listener receives this same list object, which is cleared right after, so a listener
        // that keeps results must copy them first.
        listener.onResults(dbItems);
        dbItems.clear();
      }
    }

    return dbItems;
  }

  /**
   * Maps each FileInfo field to its column, with the flags stored as Boolean objects. NAME_LOWER
   * is lowercased in the device default locale, the same locale appendNameGlob uses when lowering
   * patterns, so case-insensitive name searches compare like with like.
   */
  private static EnumMap<FileIndexDatabase.IndexSchema.IndexColumn, Object> toContentValues(
      FileInfo fileInfo) {
    EnumMap<FileIndexDatabase.IndexSchema.IndexColumn, Object> values =
        Maps.newEnumMap(FileIndexDatabase.IndexSchema.IndexColumn.class);

    values.put(FileIndexDatabase.IndexSchema.IndexColumn.URI, fileInfo.uri);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.PARENT, fileInfo.getParent());
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.NAME, fileInfo.name);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.NAME_LOWER, fileInfo.name.toLowerCase(Locale.getDefault()));
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.MIMETYPE, fileInfo.mimetype);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.PATH, fileInfo.path);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.SIZE, fileInfo.size);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.LAST_MODIFIED, fileInfo.lastModified);

    values.put(FileIndexDatabase.IndexSchema.IndexColumn.IS_DIR, fileInfo.isDir);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.IS_FILE, fileInfo.isFile);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.EXISTS, fileInfo.exists);
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.IS_HIDDEN, fileInfo.hidden);

    // Permissions become a ';'-joined string and extras a serialized byte array; readFileInfo
    // reverses both, so changing either encoding breaks rows already stored.
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.PERMISSIONS,
        packPermissions(fileInfo.permissions));
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.EXTRAS,
        serializeExtras(fileInfo.extras));

    // The category is stored by its enum constant name, so renaming a category constant leaves
    // existing rows holding the old name.
    values.put(FileIndexDatabase.IndexSchema.IndexColumn.CATEGORY,
        FileCategories.getCategory(fileInfo).name());

    return values;
  }

  /**
   * Fills the builder from the current cursor row by fixed column index. Every field it sets is
   * reassigned on each call, so values from the previous row are overwritten when readFileInfos
   * reuses the builder; a null builder is replaced with a fresh one.
   */
  private static FileInfo readFileInfo(Cursor c, FileInfo.Builder builder) {
    if (builder == null) {
      builder = FileInfo.builder();
    }

    builder.uri =
        c.getString(FileIndexDatabase.IndexSchema.IndexColumn.URI.getIndex());
    builder.name =
        c.getString(FileIndexDatabase.IndexSchema.IndexColumn.NAME.getIndex());
    builder.mimetype = MimeType.parse(
        c.getString(FileIndexDatabase.IndexSchema.IndexColumn.MIMETYPE.getIndex()));
    builder.path =
        c.getString(FileIndexDatabase.IndexSchema.IndexColumn.PATH.getIndex());

    builder.size =
        c.getLong(FileIndexDatabase.IndexSchema.IndexColumn.SIZE.getIndex());
    builder.lastModified =
        c.getLong(FileIndexDatabase.IndexSchema.IndexColumn.LAST_MODIFIED.getIndex());

    builder.isDir = BooleanUtils.isPositive(
        c.getInt(FileIndexDatabase.IndexSchema.IndexColumn.IS_DIR.getIndex()));
    builder.isFile = BooleanUtils.isPositive(
        c.getInt(FileIndexDatabase.IndexSchema.IndexColumn.IS_FILE.getIndex()));
    builder.exists = BooleanUtils.isPositive(
        c.getInt(FileIndexDatabase.IndexSchema.IndexColumn.EXISTS.getIndex()));
    builder.hidden = BooleanUtils.isPositive(
        c.getInt(FileIndexDatabase.IndexSchema.IndexColumn.IS_HIDDEN.getIndex()));

    // The PERMISSIONS column must not be null here, since trim is called on it directly.
    String permissionString = c.getString(
        FileIndexDatabase.IndexSchema.IndexColumn.PERMISSIONS.getIndex());
    // Blank strings give an empty permissionSet on the reused builder.
    if (permissionString.trim().length() > 0) {
      builder.permissionSet = unpackPermissions(permissionString);
    } else {
      builder.permissionSet = EnumSet.noneOf(Permission2.class);
    }

    byte[] extrasBytes = c.getBlob(
        FileIndexDatabase.IndexSchema.IndexColumn.EXTRAS.getIndex());
    // A null EXTRAS blob means no extras; a blob that fails to deserialize also ends as an empty
    // map, inside deserializeExtras.
    if (extrasBytes != null) {
      builder.extraMap = deserializeExtras(extrasBytes);
    } else {
      builder.extraMap = ImmutableMap.<String, String>of();
    }

    return builder.build();
  }

  /**
   * Builds an SQL query string and its arguments from the roots in searchFor and the criteria.
   */
  static Pair<StringBuilder, ArrayList<String>> buildSearchQuery(SearchRoots searchFor,
      SearchCallback criteria) {
    // The pair's first element holds the SQL text and its second the bound arguments. Each helper
    // appends a '?' and its argument together, so the argument list stays in placeholder order.
    // globBuilder is a scratch buffer that is reset after each use.
    Pair<StringBuilder, ArrayList<String>> output =
        Pair.create(new StringBuilder(300), new ArrayList<String>());
    StringBuilder globBuilder = new StringBuilder(100);

    output.first.append("SELECT * FROM file_index WHERE (");

    // searchFor must have at least one target, because next is called before hasNext is checked.
    // Each root adds three conditions joined by AND, and the roots are joined by OR; no inner
    // parentheses are needed because SQL binds AND tighter than OR. For roots A (recursive) and B
    // (not recursive) the clause is PARENT GLOB ? AND URI!=? AND EXISTS!=0 OR PARENT=? AND URI!=?
    // AND EXISTS!=0, with arguments "A*", "A", "B", "B".
    final Iterator<Uri> urisIterator = searchFor.getTargets().iterator();
    while (true) {
      Uri searchForUri = urisIterator.next();
      // A recursive root matches any parent whose text starts with the root, through the trailing
      // '*' glob; a non-recursive root matches only its direct children, by exact parent equality.
      if (criteria.isRecursive(searchForUri)) {
        output.first.append(FileIndexDatabase.IndexSchema.IndexColumn.PARENT.name).append(" GLOB ?");
        globBuilder.append(searchForUri).append('*');
        output.second.add(globBuilder.toString());
        globBuilder.setLength(0);
      } else {
        appendParentEquals(output.first);
        output.second.add(searchForUri.toString());
      }
      // Excluding the root's own URI keeps the searched folder out of its own results, and
      // EXISTS!=0 drops rows marked as no longer existing.
      output.first.append(" AND ").append(FileIndexDatabase.IndexSchema.IndexColumn.URI.name).append("!=?");
      output.first.append(" AND ").append(FileIndexDatabase.IndexSchema.IndexColumn.EXISTS.name).append("!=0");
      output.second.add(searchForUri.toString());

      if (urisIterator.hasNext()) {
        output.first.append(" OR ");
      } else {
        break;
      }
    }
    output.first.append(')');

    // Include patterns are joined with OR, so a row matching any one of them passes. The exclude
    // list below joins NOT GLOBs with AND, so a row matching any exclude pattern is rejected.
    // Directories and MIME types follow the same scheme.
    if (!criteria.getNameIncludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<String> namesIterator = criteria.getNameIncludeList().iterator();
      while (true) {
        appendNameGlob(output, namesIterator.next(), false, criteria.isCaseInsensitive(), globBuilder);
        if (namesIterator.hasNext()) {
          output.first.append(" OR ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    if (!criteria.getNameExcludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<String> namesIterator = criteria.getNameExcludeList().iterator();
      while (true) {
        appendNameGlob(output, namesIterator.next(), true, criteria.isCaseInsensitive(), globBuilder);
        if (namesIterator.hasNext()) {
          output.first.append(" AND ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    if (!criteria.getDirIncludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<String> pathsIterator = criteria.getDirIncludeList().iterator();
      while (true) {
        appendParentGlob(output, pathsIterator.next(), false, criteria.isCaseInsensitive(), globBuilder);
        if (pathsIterator.hasNext()) {
          output.first.append(" OR ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    if (!criteria.getDirExcludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<String> pathsIterator = criteria.getDirExcludeList().iterator();
      while (true) {
        appendParentGlob(output, pathsIterator.next(), true, criteria.isCaseInsensitive(), globBuilder);
        if (pathsIterator.hasNext()) {
          output.first.append(" AND ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    // MIME patterns are bound as their toString text, so any '*' or '?' in that text acts as a
    // glob wildcard.
    if (!criteria.getMimeIncludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<MimeType> mimesIterator = criteria.getMimeIncludeList().iterator();
      while (true) {
        appendMimeGlob(output, mimesIterator.next(), false);
        if (mimesIterator.hasNext()) {
          output.first.append(" OR ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    if (!criteria.getMimeExcludeList().isEmpty()) {
      output.first.append(" AND (");
      final Iterator<MimeType> mimesIterator = criteria.getMimeExcludeList().iterator();
      while (true) {
        appendMimeGlob(output, mimesIterator.next(), true);
        if (mimesIterator.hasNext()) {
          output.first.append(" AND ");
        } else {
          break;
        }
      }
      output.first.append(')');
    }

    // The array holds [from, to] pairs read two at a time, so it must have even length. Pairs are
    // joined with OR, and BETWEEN includes both bounds. For {0, 1024, 1048576, 2097152} the clause
    // is (SIZE BETWEEN ? AND ? OR SIZE BETWEEN ? AND ?), with the four values bound in that order.
    // The last pair appends the closing parenthesis.
    long[] sizeRanges = criteria.getSizeIncludes();
    if (!CollectionUtils.isEmptyArray(sizeRanges)) {
      int size = sizeRanges.length;
      output.first.append(" AND (");
      for (int i = 0; i < size; i += 2) {
        long sizeFrom = sizeRanges[i];
        long sizeTo = sizeRanges[i + 1];
        output.first.append(FileIndexDatabase.IndexSchema.IndexColumn.SIZE.name).append(" BETWEEN ? AND ?");
        output.second.add(Long.toString(sizeFrom));
        output.second.add(Long.toString(sizeTo));

        if ((i + 2) < size) {
          output.first.append(" OR ");
        } else {
          output.first.append(')');
        }
      }
    }

    // Same pair handling as the size ranges, applied to LAST_MODIFIED; the bounds must use the
    // same units as the stored lastModified values.
    long[] dateRanges = criteria.getDateIncludes();
    if (!CollectionUtils.isEmptyArray(dateRanges)) {
      int size = dateRanges.length;
      output.first.append(" AND (");
      for (int i = 0; i < size; i += 2) {
        long sizeFrom = dateRanges[i];
        long sizeTo = dateRanges[i + 1];
        output.first.append(FileIndexDatabase.IndexSchema.IndexColumn.LAST_MODIFIED.name).append(" BETWEEN ? AND ?");
        output.second.add(Long.toString(sizeFrom));
        output.second.add(Long.toString(sizeTo));

        if ((i + 2) < size) {
          output.first.append(" OR ");
        } else {
          output.first.append(')');
        }
      }
    }

    return output;
  }

  /**
   * Appends an ORDER BY clause, so it must come after the WHERE clause and before appendLimit.
   * With directories first and a descending ordinal-1 sort, the result is ORDER BY IS_DIR DESC,
   * LAST_MODIFIED DESC; the direction applies only to the chosen column, while IS_DIR is always
   * descending.
   */
  static void appendOrderBy(StringBuilder query, ISort s) {
    query.append(" ORDER BY ");

    // Puts IS_DIR DESC first, ahead of the chosen sort column.
    if (s.getShowDirFirst()) {
      query.append(FileIndexDatabase.IndexSchema.IndexColumn.IS_DIR.name).append(" DESC, ");
    }

    // Switches on the ordinal of the sort type
    switch (s.getSortType().ordinal()) {
      case 1:
        query.append(FileIndexDatabase.IndexSchema.IndexColumn.LAST_MODIFIED.name);
        break;

      case 2:
        query.append(FileIndexDatabase.IndexSchema.IndexColumn.SIZE.name);
        break;

      case 3:
        query.append(FileIndexDatabase.IndexSchema.IndexColumn.MIMETYPE.name);
        break;

      case 4:
        query.append(FileIndexDatabase.IndexSchema.IndexColumn.URI.name);
        break;

      default:
        query.append(FileIndexDatabase.IndexSchema.IndexColumn.NAME_LOWER.name);
    }

    // Any direction other than DESCENDING sorts ascending.
    switch (s.getSortDirection()) {
      case DESCENDING:
        query.append(" DESC");
        break;

      default:
        query.append(" ASC");
    }
  }

  /**
   * A limit of zero or below adds nothing, leaving the result set unbounded.
   */
  static void appendLimit(StringBuilder sb, SearchCallback criteria) {
    int limit = criteria.getLimit();
    if (limit > 0) {
      sb.append(" LIMIT ").append(limit);
    }
  }

  /**
   * When the flag is true, the lowercase NAME_LOWER column is compared with a pattern lowercased
   * in the default locale, which makes the match ignore case. Otherwise NAME is matched as given,
   * and SQLite GLOB is case-sensitive. The pattern is bound as an argument, so glob characters in
   * it act as wildcards but cannot change the SQL.
   */
  private static void appendNameGlob(Pair<StringBuilder, ArrayList<String>> query,
      String nameGlob, boolean not, boolean matchCase, StringBuilder globBuilder) {
    if (matchCase) {
      query.first.append(FileIndexDatabase.IndexSchema.IndexColumn.NAME_LOWER.name);

      nameGlob = nameGlob.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(FileIndexDatabase.IndexSchema.IndexColumn.NAME.name);
    }

    if (not) {
      query.first.append(" NOT");
    }

    query.first.append(" GLOB ?");
    globBuilder.append(nameGlob);
    query.second.add(globBuilder.toString());
    globBuilder.setLength(0);
  }

  /**
   * Same shape as appendNameGlob, but there is no lowercase parent column, so the flag wraps
   * PARENT in SQL lower(). The path is the whole pattern, so it matches a parent exactly unless it
   * contains glob wildcards.
   */
  private static void appendParentGlob(Pair<StringBuilder, ArrayList<String>> query,
      String path, boolean not, boolean matchCase, StringBuilder globBuilder) {
    if (matchCase) {
      query.first.append(" lower(");
      query.first.append(FileIndexDatabase.IndexSchema.IndexColumn.PARENT.name);
      query.first.append(")");

      path = path.toLowerCase(Locale.getDefault());
    } else {
      query.first.append(FileIndexDatabase.IndexSchema.IndexColumn.PARENT.name);
    }

    if (not) {
      query.first.append(" NOT");
    }

    query.first.append(" GLOB ?");
    globBuilder.append(path);
    query.second.add(globBuilder.toString());
    globBuilder.setLength(0);
  }

  private static void appendMimeGlob(Pair<StringBuilder, ArrayList<String>> query,
      MimeType mime, boolean not) {
    query.first.append(FileIndexDatabase.IndexSchema.IndexColumn.MIMETYPE.name);

    if (not) {
      query.first.append(" NOT");
    }

    query.first.append(" GLOB ?");
    query.second.add(mime.toString());
  }

  private static void appendParentEquals(StringBuilder query) {
    query.append(FileIndexDatabase.IndexSchema.IndexColumn.PARENT.name).append("=?");
  }

  /**
   * Appends URI IN (...) with one placeholder per value; the caller must bind exactly inCount
   * URIs, in order.
   */
  static void appendUriIn(StringBuilder query, int inCount) {
    query.append(FileIndexDatabase.IndexSchema.IndexColumn.URI.name);
    appendInPlaceholders(query, inCount);
  }

  /**
   * For inCount 3 this appends " IN (?,?,?)"; for zero or a negative count it appends " IN ()"
   * with no placeholders.
   */
  static void appendInPlaceholders(StringBuilder query, int inCount) {
    query.append(" IN (");

    if (inCount > 0) {
      int i = 0;
      while (true) {
        query.append('?');
        if (++i < inCount) {
          query.append(',');
        } else {
          break;
        }
      }
    }

    query.append(')');
  }

  /**
   * Writes the map with Java serialization. Any IOException, including one from a map class that
   * cannot be serialized, is logged and null is returned. That null is stored as the EXTRAS value,
   * and readFileInfo reads a null blob back as empty extras.
   */
  private static byte[] serializeExtras(Map<String, String> extras) {

    ByteArrayOutputStream baos = null;
    ObjectOutputStream oos = null;
    try {
      baos = new ByteArrayOutputStream();
      oos = new ObjectOutputStream(baos);
      oos.writeObject(extras);
      oos.flush();
      baos.flush();

      return baos.toByteArray();
    } catch (IOException e) {
      AppLog.error(IndexUtil.class, e);
    } finally {
      try {
        if (baos != null) {
          baos.close();
        }
        if (oos != null) {
          oos.close();
        }
      } catch (IOException e) {
        AppLog.warn(IndexUtil.class, e);
      }
    }

    return null;
  }

  /**
   * Reverses serializeExtras. The cast is unchecked, so entry types are not verified here. Any
   * failure, including a class mismatch, is logged and an empty immutable map is returned.
   */
  private static Map<String, String> deserializeExtras(byte[] extrasBytes) {
    ByteArrayInputStream bais = new ByteArrayInputStream(extrasBytes);
    ObjectInputStream ois = null;
    try {
      ois = new ObjectInputStream(bais);
      return (Map<String, String>) ois.readObject();
    } catch (Exception e) {
      AppLog.error(IndexUtil.class, e, "Error deserializing extras");
    } finally {
      Closeables.closeQuietly(bais);
      Closeables.closeQuietly(ois);
    }
    return ImmutableMap.of();
  }

  /**
   * Joins each permission's string form with ';' in the set's iteration order. unpackPermissions
   * parses the tokens back with valueOf, so each element's string form must equal its constant
   * name.
   */
  private static String packPermissions(Set<Permission2> permissions) {
    return joiner.join(permissions);
  }

  /**
   * A token that names no constant makes valueOf throw; the error is logged, and the set keeps
   * only the permissions parsed before that token. Null or empty input gives an empty set.
   */
  private static EnumSet<Permission2> unpackPermissions(String permissions) {
    EnumSet<Permission2> results = EnumSet.noneOf(Permission2.class);
    if (Strings.isNullOrEmpty(permissions)) {
      return results;
    }
    try {
      for (String permissionString : splitter.split(permissions)) {
        results.add(Permission2.valueOf(permissionString));
      }
    } catch (Exception e) {
      AppLog.error(IndexUtil.class, e, "Error trying to unpack permissions");
    }

    return results;
  }

  /**
   * Registers a daily periodic job (24*60*60*1000 = 86,400,000 ms) under id 1001 that runs
   * IndexJobService only while the device is idle and charging. Scheduling with an id already in
   * use replaces the earlier job, so repeated calls do not stack. Without a JobScheduler service
   * this does nothing.
   */
  public static void scheduleIndexJob(Context context) {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (scheduler != null) {
      JobInfo job = new JobInfo.Builder(1001, new ComponentName(context, IndexJobService.class))
          .setPeriodic(24 * 60 * 60 * 1000)
          .setRequiresDeviceIdle(true)
          .setRequiresCharging(true)
          .build();
      scheduler.schedule(job);
    }
  }

  /**
   * Cancels the job under id 1001, the id scheduleIndexJob registers; without a JobScheduler
   * service this does nothing.
   */
  public static void cancelIndexJob(Context context) {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (scheduler != null) {
      scheduler.cancel(1001);
    }
  }

  /**
   * Needs no Context and does not touch the JobScheduler itself; the work is left to
   * IndexJobService.
   */
  public static void cancelRunningIndexJob() {
    IndexJobService.cancelIndexJob();
  }

  /**
   * Returns true if any pending job carries id 1001, and false when none does or the scheduler
   * service is unavailable.
   */
  public static boolean isIndexJobScheduled(Context context) {
    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    if (scheduler != null) {
      List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
      for (JobInfo info : pendingJobs) {
        boolean jobRunning = info.getId() == 1001;
        if (jobRunning) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Indexes the tree under one URI by passing the task to the file source's indexTree, and logs
   * the start, the outcome and the elapsed time. The elapsed time is (then - now) / 1000.0
   * seconds, so a 2,500 ms walk logs 2.500000 seconds; Locale.CANADA makes the decimal separator a
   * period.
   */
  static void indexUri(AsyncTask task, Uri uri) {
    long now = System.currentTimeMillis();
    DebugLog.logDebug(String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    AppLog.info("IndexUtil", String.format(Locale.CANADA, "--> Starting search for Uri %s", uri.toString()));
    PanelShortcut shortcut = new PanelShortcut(uri);
    shortcut.setHidden(false);

    boolean completed = false;
    try {
      // A URI with no registered file source skips indexing and is logged as Stopped.
      FileSource fileSource = FileSystemRegistry.getInstance().getFile(uri);
      if (fileSource != null) {
        // No file source of this version keeps a cache to invalidate (getCache is in none); the walk
        // below replaces the index rows of each folder.
        // completed is true only if indexTree reports it; exceptions leave it false, so the log
        // says "Stopped".
        completed = fileSource.indexTree(task);
      }
    } catch (Exception pe) {
      // getFile throws its ParcelableExceptions sneakily (undeclared), so javac only lets them be
      // caught as Exception.
      AppLog.error("IndexUtil", pe, pe.getMessage());
      DebugLog.logDebug(String.format(Locale.CANADA, "--- Indexing caught an exception: %s", pe.getMessage()));
    }
    long then = System.currentTimeMillis();
    DebugLog.logDebug(String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds",
      (completed) ? "Finished" : "Stopped", uri.toString(), (double) ((then - now) / 1000.0D)));
    AppLog.info("IndexUtil", String.format(Locale.CANADA, "<-- %s search for Uri %s in %f seconds",
      (completed) ? "Finished" : "Stopped", uri.toString(), (double) ((then - now) / 1000.0D)));
  }

}
