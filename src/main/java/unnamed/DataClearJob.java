/*
 * Background job that deletes selected groups of shortcuts from the app database according to four
 * flags. It reinserts default shortcuts when accounts or all shortcuts are cleared. The flags
 * travel in DataClearJobArgs, which is parceled as four booleans. setArgs must store them before
 * computeResult runs clearData, and clearData ends by removing stale shortcuts.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.preference.ViewPrefs;
import com.weltaza.astro.util.ParcelUtils;

public final class DataClearJob extends BaseJob {
  public static final JobType jobType = new JobType(DataClearJob.class);
  DataClearJobArgs args;

  public static final class DataClearJobArgs extends JobArgs {

    /**
     * Rebuilds the args from a parcel. The four reads must stay in the same order as the writes in
     * writeToParcel: the booleans carry no names, so a swap would silently swap flags.
     */
    public static final Parcelable.Creator<DataClearJobArgs> CREATOR = new ParcelUtils.ParcelCreator(
        DataClearJobArgs.class) {
      @Override
      protected Object createFromParcel(Parcel source, ClassLoader loader) {
        return readFromParcel(source, loader);
      }

      protected DataClearJobArgs readFromParcel(Parcel source, ClassLoader loader) {
        final boolean clearAllShortcuts = ParcelUtils.readBoolean(source);
        final boolean clearAccountData = ParcelUtils.readBoolean(source);
        final boolean clearExtraEntries = ParcelUtils.readBoolean(source);
        final boolean clearNavBookmarks = ParcelUtils.readBoolean(source);
        return new DataClearJobArgs(clearAllShortcuts, clearAccountData, clearExtraEntries,
            clearNavBookmarks);
      }
    };

    final boolean clearAllShortcuts;
    final boolean clearAccountData;
    final boolean clearExtraEntries;
    final boolean clearNavBookmarks;

    protected DataClearJobArgs(boolean clearAllShortcuts, boolean clearAccountData,
        boolean clearExtraEntries, boolean clearNavBookmarks) {
      super(DataClearJob.jobType, true);
      this.clearAllShortcuts = clearAllShortcuts;
      this.clearAccountData = clearAccountData;
      this.clearExtraEntries = clearExtraEntries;
      this.clearNavBookmarks = clearNavBookmarks;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      ParcelUtils.writeBoolean(out, this.clearAllShortcuts);
      ParcelUtils.writeBoolean(out, this.clearAccountData);
      ParcelUtils.writeBoolean(out, this.clearExtraEntries);
      ParcelUtils.writeBoolean(out, this.clearNavBookmarks);
    }
  }

  @Override
  protected JobResult computeResult() {
    return clearData();
  }

  /**
   * Public way to build args, since the args constructor is protected; e.g. createArgs(false,
   * false, true, false) clears only recent shortcuts.
   */
  public static JobArgs createArgs(final boolean clearAllShortcuts, final boolean clearAccountData,
      final boolean clearExtraEntries, final boolean clearNavBookmarks) {
    return new DataClearJobArgs(clearAllShortcuts, clearAccountData, clearExtraEntries,
        clearNavBookmarks);
  }

  @Override
  public void setArgs(JobArgs args) throws JobException {
    // Any other JobArgs type is rejected here, so clearData can rely on args being
    // DataClearJobArgs.
    if (!(args instanceof DataClearJobArgs)) {
      throw new JobException();
    }
    this.args = (DataClearJobArgs) args;
  }

  protected JobResult.EmptyJobResult clearData() {

    // All deletions below go through this one writable database from the shared helper.
    SQLiteDatabase db = AstroDatabaseHelper.getInstance().getWritableDatabase();
    ViewPrefs preferences = ViewPrefs.getInstance();

    // Account clearing removes account shortcuts and the NAV_LOCATIONS and DEFAULT shortcuts,
    // saves preferences, then reinserts defaults using the current flags.
    if (args.clearAccountData) {

      for (PanelShortcut shortcut : ShortcutManager
          .getShortcuts(context, LocationConstants.ShortcutType.ACCOUNT)) {
        ShortcutManager.deleteShortcut(shortcut, db);
      }

      for (PanelShortcut shortcut : ShortcutManager
          .getShortcuts(context, LocationConstants.ShortcutType.NAV_LOCATIONS,
              LocationConstants.ShortcutType.DEFAULT)) {
        ShortcutManager.deleteShortcut(shortcut, db);
      }

      preferences.savePreferences();

      ShortcutManager.insertDefaultShortcuts(db, args.clearAllShortcuts, args.clearAccountData);
    }

    // With both this flag and clearAccountData true, insertDefaultShortcuts runs here a second
    // time, again with (true, true).
    if (args.clearAllShortcuts) {
      for (PanelShortcut shortcut : ShortcutManager.getSearchShortcuts()) {
        ShortcutManager.deleteShortcut(shortcut, db);
      }

      ShortcutManager.insertDefaultShortcuts(db, args.clearAllShortcuts, args.clearAccountData);
    }

    if (args.clearExtraEntries) {
      for (RecentShortcut shortcut : ShortcutManager.getRecentShortcuts()) {
        ShortcutManager.deleteShortcut(shortcut, db);
      }
    }

    if (args.clearNavBookmarks) {
      for (PanelShortcut shortcut : ShortcutManager
          .getShortcutsOfType(LocationConstants.ShortcutType.NAV_BOOKMARK)) {
        ShortcutManager.deleteShortcut(shortcut, db);
      }
    }

    // Runs whatever the flags are, even when all four are false.
    ShortcutManager.removeStaleShortcuts();

    // Null stands in for the EmptyJobResult, so the caller gets no result object.
    return null;
  }
}
