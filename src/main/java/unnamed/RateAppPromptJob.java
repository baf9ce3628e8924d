/*
 * Background job that decides whether to ask the user to rate the app, returning a RateAppResult
 * whose isPrompted flag carries the answer. setArgs reads the package name from a RateAppRequest,
 * and computeResult uses that name to look up the install source. Only distribution value 1 with
 * Play Store or side-loaded installs is considered. The decision reads a stored answer state and a
 * tracking start time from the "firststart" preferences, plus AppOpenTracker's count of recent
 * opens. The first eligible run only records the start time.
 */
package unnamed;

import android.content.SharedPreferences;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.ASTRO;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.preference.AppOpenTracker;
import com.weltaza.astro.util.AstroUtils;
import com.weltaza.astro.util.ParcelUtils.ParcelCreator;

public class RateAppPromptJob extends BaseJob {

  private String mPackageName;

  @Override
  protected JobResult computeResult() {
    return checkAndPrompt();
  }

  public static RateAppRequest create(String packageName) {
    return new RateAppRequest(packageName);
  }

  @Override
  public void setArgs(JobArgs args) {
    // A request of the wrong type is logged and ignored, leaving mPackageName at its previous
    // value, null for a fresh job.
    try {
      RateAppRequest req = (RateAppRequest) args;
      mPackageName = req.mPackageName;
    } catch (ClassCastException ex) {
      AppLog.error("CheckPromptRateTheAppJob", ex, ex.getMessage());
    }
  }

  /**
   * Example: tracking started ten days ago and AppOpenTracker counts 5 opens in the last 28 days,
   * so timeSpan exceeds seven days and 5 >= 4 sets the flag; at six days the default result is
   * returned without counting opens.
   */
  protected RateAppResult checkAndPrompt() {
    RateAppResult result = new RateAppResult();
    final long currentTime = System.currentTimeMillis();

    long firstPromptDate = 0;
    // Seven days is 604,800,000 ms; the four-week window is four times that, 2,419,200,000 ms.
    long sevenDaysInMillis = 1000L * 60L * 60L * 24L * 7L;
    long fourWeeksInMillis = 4L * 1000L * 60L * 60L * 24L * 7L;

    int rateState;

    if (ASTRO.getDistribution() == 1) {
      InstallSource installSource = AppUtil.getInstallSource(ASTRO.getInstance(),
          mPackageName);

      if (installSource == InstallSource.PLAY_STORE
          || installSource == InstallSource.SIDE_LOADED) {

        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sp = context.getSharedPreferences("firststart", 0);
        SharedPreferences.Editor spe = sp.edit();

        // States are stored by enum ordinal, so reordering AstroUtils.RateAppState would change
        // the meaning of saved values.
        rateState = sp.getInt("rate_app_user_preference",
            AstroUtils.RateAppState.UNKNOWN.ordinal());

        // Once the user has answered the prompt, never prompt again
        if (rateState == AstroUtils.RateAppState.NEVER.ordinal() ||
            rateState == AstroUtils.RateAppState.OK.ordinal() ||
            rateState == AstroUtils.RateAppState.DONTENJOYAPP.ordinal()) {
          return result;
        }

        // Checking to see if we have been tracking the use of the app.
        firstPromptDate = sp.getLong("rate_app_epoch_time", 0);

        long timeSpan = currentTime - firstPromptDate;

        // Not tracked yet, or the stored time lies in the future: start tracking now.
        if (firstPromptDate == 0 || firstPromptDate > currentTime) {
          firstPromptDate = currentTime;

          // apply writes in the background; the default result follows, so the first tracked run
          // never prompts.
          spe.putLong("rate_app_epoch_time", firstPromptDate);
          spe.apply();

          return result;
        }

        long appOpenCount = 0;

        // Waiting for time to have passed before actually prompt the user to
        // make a rating
        if (timeSpan > sevenDaysInMillis) {

          // Require at least 4 app opens within the last 4 weeks
          appOpenCount = AppOpenTracker.getInstance()
              .countBetween(currentTime - fourWeeksInMillis, currentTime);

          // Prompting only sets the result flag and stores nothing, so later runs keep returning
          // true until a stored answer state stops them at the check above.
          if (appOpenCount >= 4) {
            result.setPrompted(true);
            return result;
          }
        }
      }
    }
    return result;
  }

  /**
   * Defaults to not prompting; every early return in checkAndPrompt hands back this default.
   */
  public class RateAppResult implements JobResult {

    private boolean shouldPrompt = false;

    RateAppResult() {
    }

    public boolean isPrompted() {
      return shouldPrompt;
    }

    void setPrompted(boolean isPrompted) {
      shouldPrompt = isPrompted;
    }
  }

  /**
   * Parcelable arguments carrying only the package name; writeToParcel and readFromParcel must
   * handle fields in the same order.
   */
  public static class RateAppRequest extends JobArgs {

    private static final JobType jobType = new JobType(RateAppPromptJob.class);
    private String mPackageName;

    /**
     * Rebuilds the request through the private Parcel constructor.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Parcelable.Creator<RateAppRequest> CREATOR =
        new ParcelCreator(RateAppRequest.class) {
          @Override
          protected Object createFromParcel(Parcel in, ClassLoader loader) {
            return readRequest(in, loader);
          }

          protected RateAppRequest readRequest(Parcel in, ClassLoader loader) {
            return new RateAppRequest(in);
          }
        };

    public RateAppRequest(String packageName) {
      super(jobType, false);
      mPackageName = packageName;
    }

    private RateAppRequest(Parcel in) {
      super(jobType, false);
      readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
      out.writeString(mPackageName);
    }

    private void readFromParcel(Parcel in) {
      mPackageName = in.readString();
    }
  }
}
