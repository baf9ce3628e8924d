/*
 * Samples process and system-wide CPU counters from /proc and turns two samples into a CPU share.
 * Each reader returns its parsed first line, or logs any exception, such as a missing file for a
 * process that has exited, and returns null.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.FileReader;

public class ProcessStatReader {
    static final Class<ProcessStatReader> TAG = ProcessStatReader.class;

    public static ProcStatEntry readProcessStat(int pid) {
        // Parse errors thrown by ProcStatEntry are caught by the same handler.
        String path = "/proc/" + pid + "/stat";
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path), 2000);
            String line = reader.readLine();
            reader.close();
            return new ProcStatEntry(line);
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
            return null;
        }
    }

    /**
     * Divides the process's tick growth between two samples by the system's: 50 process ticks over
     * 200 total gives 0.25, a fraction rather than a percent. A total growth of zero yields NaN or
     * infinity.
     */
    public static double computeCpuUsage(ProcStatEntry oldProc, ProcStatEntry newProc,
                                  ProcStat oldCpu, ProcStat newCpu) {
        long childSystemTime = newCpu.childSystemTime - oldCpu.childSystemTime;
        long childUserTime = newCpu.childUserTime - oldCpu.childUserTime;
        long systemTime = newCpu.systemTime - oldCpu.systemTime;
        long userTime = newCpu.userTime - oldCpu.userTime;
        long total = userTime + systemTime + childSystemTime + childUserTime;

        childSystemTime = newProc.cstime - oldProc.cstime;
        childUserTime = newProc.cutime - oldProc.cutime;
        systemTime = newProc.stime - oldProc.stime;
        userTime = newProc.utime - oldProc.utime;

        long totalProc = userTime + systemTime + childSystemTime + childUserTime;

        return (double)totalProc / (double)total;
    }

    public static ProcStat readCpuStat() {

        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"), 2000);
            String line = reader.readLine();
            reader.close();
            return new ProcStat(line);
        } catch (Exception ex) {
            AppLog.error(TAG, ex);
            return null;
        }
    }
}
