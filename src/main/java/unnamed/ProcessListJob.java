/*
 * Polls the running app processes every two seconds until the job is cancelled or its sleep is
 * interrupted, and posts each snapshot as a ProcessListResult. Each snapshot is also mapped by
 * pid, so the next pass can reuse an icon and compare the earlier stat and CPU totals to compute
 * CPU usage. The last snapshot is the job's return value, or an empty list if the job was
 * cancelled before the first pass.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import com.google.common.collect.Lists;
import com.weltaza.astro.R;
import com.weltaza.astro.jobs.BaseJob;
import com.weltaza.astro.jobs.JobArgs;
import com.weltaza.astro.jobs.JobEvent;
import com.weltaza.astro.jobs.JobResult;
import com.weltaza.astro.jobs.JobType;

import java.util.ArrayList;
import java.util.List;

public class ProcessListJob extends BaseJob {

	static final JobType jobKey = new JobType(ProcessListJob.class);

	@Override
	protected JobResult computeResult() {
		return collectProcesses();
	}

	@Override
	public void setArgs(JobArgs args) {
	}

	public static JobArgs createJob() {
		return new JobArgs(jobKey, true);
	}

	protected ProcessListResult collectProcesses() {
		SparseArray<ProcessInfo> processMap = new SparseArray<ProcessInfo>();
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm = context.getPackageManager();
		List<ProcessInfo> processList = new ArrayList<ProcessInfo>();

		// The previous pass's map is replaced only after the whole new list is built, so every
		// lookup during a pass sees the earlier snapshot; a pid seen for the first time gets no
		// cpuPercent.
		while (isCancelled() == false) {
			processList.clear();
            SparseArray<ProcessInfo> newProcessMap = new SparseArray<ProcessInfo>();
			List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo info : running == null
					? new ArrayList<ActivityManager.RunningAppProcessInfo>() : running) {
				ProcessInfo process = new ProcessInfo();

				process.pid = info.pid;
				ProcessInfo priorProcess = processMap.get(process.pid);

				// The process name is tried as a package name. Names that are not packages fall
				// into the catch branch, which keeps the process name as the label and uses the
				// default icon unless the pid already had an icon.
				process.packageName = info.processName;
				try {
					ApplicationInfo appInfo = pm.getApplicationInfo(
							process.packageName, 0);
					process.packageName = appInfo.packageName;
					process.name = (String) pm.getApplicationLabel(appInfo);
					if (priorProcess != null) {
						process.icon = priorProcess.icon;
					} else {
						process.icon = pm.getApplicationIcon(appInfo);
					}
				} catch (PackageManager.NameNotFoundException e) {
					process.name = process.packageName;
					if (priorProcess != null) {
						process.icon = priorProcess.icon;
					} else {
						process.icon = context.getResources().getDrawable(
								R.drawable.default_app);
					}
				}

				try {
					ProcStatEntry stat = ProcessStatReader
							.readProcessStat(process.pid);
					// residentPages 100 gives a memory value of 409600.
					process.memory = stat.residentPages * 4096L;
					process.stat = stat;
                    process.cpuTotals = ProcessStatReader.readCpuStat();

					if (priorProcess != null) {
						process.cpuPercent = ProcessStatReader.computeCpuUsage(
								process.stat, priorProcess.stat,
                                process.cpuTotals, priorProcess.cpuTotals);
						// Negative results from computeCpuUsage are clamped to 0.
						if (process.cpuPercent < 0) {
							process.cpuPercent = 0;
						}
					}
				} catch (NullPointerException e) {
					// A NullPointerException while reading stats is only logged; the process is
					// still listed with whatever memory and CPU fields were set before it.
					AppLog.debug(this, e);
				}

				processList.add(process);
				newProcessMap.put(process.pid, process);
			}
			processMap = newProcessMap;

			// ProcessListResult copies the list, so clearing processList on the next pass does not
			// change results already posted.
			postMessageData(JobEvent.JOB_FINISHED, new ProcessListResult(
					processList));
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				break;
			}
		}

		return new ProcessListResult(processList);
	}

	public static class ProcessListResult implements JobResult {
		final List<ProcessInfo> processes;

		ProcessListResult(List<ProcessInfo> processes) {
			this.processes = Lists.newArrayList(processes);
		}
	}

}
