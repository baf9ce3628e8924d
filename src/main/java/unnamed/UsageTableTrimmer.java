/*
 * Deletes old rows from the usage, reporter check-in, location and usage stat tables in three
 * separate transactions. trimTables sets a cutoff a week before the start of the current day and,
 * for usage rows only, raises it to the last usage report time when that is later. Each step
 * checks for cancellation first and throws to abandon its transaction. Each delete only touches
 * rows whose id is among the first 100000 returned by an unordered subquery on the same table.
 */
package unnamed;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Trims rows from the usage, check-in, location and usage stat tables that are older than the last usage report
 * or older than a week.
 */
public class UsageTableTrimmer {
    private static final String TAG = "UsageTableTrim";

    /**
     * Changed only through setTrimInProgress, which swaps the value under the class lock and
     * returns the previous one, so a caller can test and set in one call.
     */
    private static boolean trimInProgress;

    private static void deleteUsageRows(SqlDatabase db, Cancellable cancellable, long reportTime) throws SdkException {
        TbirdLogger.logDebug(TAG, "--> deleteUsageRows()");
        // Checked once per step, before deleting; the exception reaches trimTables, which ends the
        // open transaction without marking it successful, so its deletes roll back.
        if (cancellable.isCancelled()) {
            throw new SdkException("Cancelled mid-trimming");
        }
        // Deletes category 0 rows older than reportTime, once per plan config id and then once for
        // rows with no plan config.
        for (Long id : fetchAllPlanConfigIds(db)) {
            int delCount = db.delete(
                    "usage",
                    "plan_config_id = ? and usage_category = 0 and timestamp < ? and id in (select id from usage limit ?)",
                    new String[] {id.toString(), String.valueOf(reportTime), String.valueOf(100000)}
            );
            TbirdLogger.logDebug(TAG, FormatUtil.format("Deleted %d rows for plan config %d", delCount, id));
        }

        // A bound parameter compared with = never matches NULL in SQL, so rows without a plan
        // config need this separate is null pass.
        int delCount = db.delete(
                "usage",
                "plan_config_id is null and usage_category = 0 and timestamp < ? and id in (select id from usage limit ?)",
                new String[]{String.valueOf(reportTime), String.valueOf(100000)});
        TbirdLogger.logDebug(TAG, FormatUtil.format("Deleted %d rows for the NULL plan config", delCount));
        TbirdLogger.logDebug(TAG, "<-- deleteUsageRows()");
    }

    private static void deleteCheckinRows(SqlDatabase db, Cancellable cancellable, long reportTime) throws SdkException {
        TbirdLogger.logDebug(TAG, "--> deleteCheckinRows()");
        if (cancellable.isCancelled()) {
            throw new SdkException("Cancelled mid-trimming");
        }
        // Only Sent check-ins are eligible, and rows at the minimum timestamp are excluded, so the
        // earliest check-in always survives.
        String deleteCheckins = FormatUtil.format(
                "delete from reporter_check_in where status = 'Sent' and timestamp < %d and timestamp > (select MIN(timestamp) from reporter_check_in) and id in (select id from reporter_check_in limit %d)",
                reportTime, 100000);
        db.execSQL(deleteCheckins);
        TbirdLogger.logDebug(TAG, "<-- deleteCheckinRows()");
    }

    private static void deleteUsageStatRows(SqlDatabase db, Cancellable cancellable, long reportTime) throws SdkException {
        TbirdLogger.logDebug(TAG, "--> deleteUsageStatRows()");
        if (cancellable.isCancelled()) {
            throw new SdkException("Cancelled mid-trimming");
        }
        // Usage stat rows are judged by end_time.
        String deleteUsageStats = FormatUtil.format(
                "delete from usage_stat where end_time < %d and id in (select id from usage_stat limit %d)",
                reportTime, 100000);
        db.execSQL(deleteUsageStats);
        TbirdLogger.logDebug(TAG, "<-- deleteUsageStatRows()");
    }

    private static void deleteLocationRows(SqlDatabase db, Cancellable cancellable, long reportTime) throws SdkException {
        TbirdLogger.logDebug(TAG, "--> deleteLocationRows()");
        if (cancellable.isCancelled()) {
            throw new SdkException("Cancelled mid-trimming");
        }
        // Location rows are judged by start_time; the table and column names are fixed strings
        // formatted into the SQL.
        String deleteLocations = FormatUtil.format(
                "DELETE FROM %s WHERE %s < %d and id in (select id from %s limit %d)",
                "location",
                "start_time",
                reportTime,
                "location",
                100000);
        db.execSQL(deleteLocations);
        TbirdLogger.logDebug(TAG, "<-- deleteLocationRows()");
    }

    private static List<Long> fetchAllPlanConfigIds(SqlDatabase db) {
        TbirdLogger.logDebug(TAG, "--> fetchAllPlanConfigIds()");
        Cursor cursor = null;
        List<Long> result = new ArrayList<Long>();
        try {
            // A query error is logged and yields an empty or partial list, in which case usage
            // deletion covers fewer plan configs or only the null pass.
            cursor = db.rawQuery("select distinct(id) from plan_config", null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.add(cursor.getLong(0));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            TbirdLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            TbirdLogger.logDebug(TAG, FormatUtil.format("<-- fetchAllPlanConfigIds(count = %d)", result.size()));
        }

        return result;
    }

    private static Date fetchContextValueAsDate(SqlDatabase db, String key, Date fallback) {
        TbirdLogger.logDebug(TAG, "--> fetchContextValueAsDate()");
        Cursor cursor = null;
        Date result = null;
        try {
            cursor = db.rawQuery(
                    FormatUtil.format("select value from persistent_context where key like '%s' ", key), null);
            if (cursor != null && cursor.moveToFirst()) {
                result = TimeUtils.parse(cursor.getString(0));
            }
        } catch (Exception e) {
            TbirdLogger.logError(TAG, e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            TbirdLogger.logDebug(TAG, "<-- fetchContextValueAsDate()");
        }

        return result == null || result.getTime() > System.currentTimeMillis() ? fallback : result; // missing or future dates use the fallback
    }

    /**
     * Returns false if opening the store, any delete or a cancellation throws; deletes committed
     * by earlier transactions remain.
     */
    public static boolean trimTables(Transactional store, Cancellable cancellable) {
        TbirdLogger.logDebug(TAG, "--> trimTables(). Start time: " + new Date());
        boolean success = true;
        boolean transactionRunning = false;
        SqlDatabase db = null;
        long weekAgoMillis = 0;
        try {
            db = store.getDatabase().openWritableStore();

            // Example: if the current day starts at 1,000,000,000,000 ms, the week cutoff is
            // 1,000,000,000,000 − 604,800,000 = 999,395,200,000.
            weekAgoMillis = TimeUtils.truncateToDay(new Date()).getTime() - 604800000L;
            long lastReportMillis = fetchContextValueAsDate(db, "last_usage_report_time", new Date(0)).getTime();
            // A report three days ago beats the week cutoff, so only usage older than that report
            // is removed; with no recorded report the epoch fallback loses and the week cutoff
            // applies.
            long reportTime = Math.max(lastReportMillis, weekAgoMillis);
            db.beginTransaction();
            transactionRunning = true;
            deleteUsageRows(db, cancellable, reportTime);
            db.setTransactionSuccessful();
            transactionRunning = false; // flag it false to prevent a double endTransaction() call
            db.endTransaction();

            // check-in and location rows are trimmed by the week cutoff only, not by reportTime
            db.beginTransaction();
            transactionRunning = true;
            deleteCheckinRows(db, cancellable, weekAgoMillis);
            deleteLocationRows(db, cancellable, weekAgoMillis);
            db.setTransactionSuccessful();
            transactionRunning = false;
            db.endTransaction();

            db.beginTransaction();
            transactionRunning = true;
            deleteUsageStatRows(db, cancellable, weekAgoMillis);

            db.setTransactionSuccessful();
            transactionRunning = false;
            db.endTransaction();
        } catch (Exception e) {
            TbirdLogger.logError(TAG, TbirdLogger.format("Error [%s]", e.getMessage()));
            success = false;
        } finally {
            // Ends a transaction left open by an exception without marking it successful; db is
            // non-null here because the flag is set only after the store has opened.
            if (transactionRunning) {
                db.endTransaction();
            }
            TbirdLogger.logDebug(TAG, "<-- trimTables(). End time: " + new Date());
        }
        // Cleared after every completed run, whether it succeeded or failed.
        setTrimInProgress(false);
        return success;
    }

    public static synchronized boolean setTrimInProgress(boolean value) {
        boolean before = trimInProgress;
        trimInProgress = value;
        return before;
    }
}
