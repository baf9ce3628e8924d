/*
 * Kills the background processes of a set of packages and reports how many of them no longer
 * appear among the running processes. createJob turns a list of ProcessInfo into KillParams, which
 * hold only the package names. setArgs copies those names into the job. computeResult then runs
 * killBackgroundApps, which asks ActivityManager to kill each package and counts the packages it
 * can no longer find.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobException;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;
import com.weltaza.astro.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class KillAppsJob extends BaseJob {

	/**
	 * Null until setArgs runs, so setArgs must come before computeResult, or the loops in
	 * killBackgroundApps throw.
	 */
	String[] packageNames;

	@Override
	protected JobResult computeResult() {
		return killBackgroundApps();
	}

	public static JobArgs createJob(List<ProcessInfo> apps) {
		return new KillParams(apps);
	}

	@Override
	public void setArgs(JobArgs args) throws JobException {
		if (!(args instanceof KillParams))
			throw new JobException();
		packageNames = ((KillParams) args).packageNames;
	}

	/**
	 * A fresh process snapshot is taken after all kill requests, and each name that is absent from
	 * every process's pkgList adds one. With [a, b, c] where only b is still listed, the result is
	 * 2. Null names and a null snapshot count as killed, and a duplicate name counts once per
	 * occurrence.
	 */
	protected KillResult killBackgroundApps() {
		ActivityManager am = (ActivityManager) this.context
				.getSystemService(Context.ACTIVITY_SERVICE);

		for (String packageName : packageNames) {
			am.killBackgroundProcesses(packageName);
		}

		List<ActivityManager.RunningAppProcessInfo> procList = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		int killed = 0;
		for (String packageName : packageNames) {
			if (!isPackageRunning(procList, packageName))
				killed++;
		}

		return new KillResult(killed);
	}

	private boolean isPackageRunning(
			List<ActivityManager.RunningAppProcessInfo> procList,
			String packageName) {
		if (packageName == null || procList == null)
			return false;

		for (ActivityManager.RunningAppProcessInfo proc : procList) {
			if (proc.pkgList != null) {
				for (String name : proc.pkgList) {
					if (packageName.equals(name))
						return true;
				}
			}
		}

		return false;
	}

	private static class KillParams extends JobArgs {

		public static final Parcelable.Creator<KillParams> CREATOR = new ParcelUtils.ParcelCreator<KillAppsJob.KillParams>(
				KillParams.class) {

			@Override
			protected KillParams createFromParcel(Parcel in, ClassLoader loader) {
				// The count written first by writeToParcel sizes the array that readStringArray
				// fills, so both methods must keep the same order: an int count, then the string
				// array.
				int size = in.readInt();
				String[] names = new String[size];
				in.readStringArray(names);
				return new KillParams(names);
			}

		};

		final String[] packageNames;

		KillParams(String[] names) {
			super(new JobType(KillAppsJob.class), true);
			packageNames = names;
		}

		public KillParams(List<ProcessInfo> processes) {
			super(new JobType(KillAppsJob.class), true);
			List<String> names = new ArrayList<String>();
			for (ProcessInfo process : processes) {
				names.add(process.packageName);
			}
			packageNames = names.toArray(new String[names.size()]);
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			out.writeInt(packageNames.length);
			out.writeStringArray(packageNames);
		}
	}

	public static class KillResult implements JobResult {
		int killedCount = 0;

		public KillResult(int killed) {
			killedCount = killed;
		}
	}
}
