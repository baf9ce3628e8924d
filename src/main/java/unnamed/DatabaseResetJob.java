/*
 * Job started from AstroDatabaseHelper.onCreate that cleans the database and then inserts the
 * default shortcuts. Its args carry no data, so parceling writes and reads nothing.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

/**
 * Job to reset the database and restore the default shortcuts
 *
 */
public final class DatabaseResetJob extends BaseJob {


  DatabaseResetJobArgs args;

  public static class DatabaseResetJobArgs extends JobArgs {

    public static final Parcelable.Creator<DatabaseResetJobArgs> CREATOR = new ParcelUtils.ParcelCreator(
        DatabaseResetJobArgs.class) {
      @Override
      protected Object createFromParcel(Parcel source, ClassLoader loader) {
        return readFromParcel(source, loader);
      }

      protected DatabaseResetJobArgs readFromParcel(Parcel source, ClassLoader loader) {
        return new DatabaseResetJobArgs();
      }
    };

    private static final JobType jobType = new JobType(DatabaseResetJob.class);

    protected DatabaseResetJobArgs() {
      super(jobType, true);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
    }
  }

  @Override
  protected JobResult computeResult() {
    return resetDatabase();
  }

  public static JobArgs createArgs() {
    return new DatabaseResetJobArgs();
  }

  @Override
  public void setArgs(JobArgs args) {
    // Casts without a type check, so args of any other type make this throw ClassCastException.
    this.args = (DatabaseResetJobArgs) args;
  }

  protected JobResult.EmptyJobResult resetDatabase() {
    // Both calls fetch the writable database from the shared helper. The cleaner runs first, and
    // the defaults are inserted after it with both flags true.
    DatabaseCleaner.clean(AstroDatabaseHelper.getInstance().getWritableDatabase());
    ShortcutManager.insertDefaultShortcuts(AstroDatabaseHelper.getInstance().getWritableDatabase(),
        true, true);

    return null;
  }
}
