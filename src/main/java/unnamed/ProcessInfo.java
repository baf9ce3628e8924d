/*
 * Holds one process's name, package, pid, memory, CPU share, icon and raw stat samples, and
 * supplies orderings over them. The natural order, via compareTo, is by name. The static
 * comparators sort by name, pid, memory or CPU share, each in ascending and descending form, and
 * the task list picks one of them before it sorts loaded results.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import java.util.Comparator;

public class ProcessInfo implements Comparable {
    public double cpuPercent;

    public ProcStatEntry stat;

    public ProcStat cpuTotals;
    public String packageName = "";
    /**
     * Defaults to the empty string, so name comparisons work on entries whose name was never set.
     */
    public String name = "";
    public int pid = 0;
    public long memory = 0;
    public Drawable icon;

    public int compareByName(ProcessInfo right) {
        return this.name.compareTo(right.name);
    }

    @Override
    public int compareTo(Object object) {
        // Throws ClassCastException for anything other than a ProcessInfo, since the raw
        // Comparable accepts any object.
        return compareByName((ProcessInfo) object);
    }


    public static final Comparator<ProcessInfo> BY_NAME = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            return left.name.compareTo(right.name);
        }
    };

    public static final Comparator<ProcessInfo> BY_NAME_DESC = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            // Negating the ascending result reverses the order. String.compareTo returns a
            // difference of characters or of lengths, so it never yields Integer.MIN_VALUE, whose
            // negation would overflow.
            return -left.name.compareTo(right.name);
        }
    };

    public static final Comparator<ProcessInfo> BY_PID = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            // Uses explicit comparisons instead of subtracting the pids, because a subtraction
            // could overflow when the values are far apart.
            if (left.pid < right.pid)
                return -1;
            else if (left.pid > right.pid)
                return 1;
            else
                return 0;
        }
    };

    public static final Comparator<ProcessInfo> BY_PID_DESC = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            // The swapped return values give descending order, with the largest pid first.
            if (left.pid < right.pid)
                return 1;
            else if (left.pid > right.pid)
                return -1;
            else
                return 0;
        }
    };

    public static final Comparator<ProcessInfo> BY_MEMORY = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            if (left.memory < right.memory)
                return -1;
            else if (left.memory > right.memory)
                return 1;
            else
                return 0;
        }
    };

    public static final Comparator<ProcessInfo> BY_MEMORY_DESC = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            if (left.memory < right.memory)
                return 1;
            else if (left.memory > right.memory)
                return -1;
            else
                return 0;
        }
    };

    public static final Comparator<ProcessInfo> BY_CPU = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            if (left.cpuPercent < right.cpuPercent)
                return -1;
            else if (left.cpuPercent > right.cpuPercent)
                return 1;
            else
                return 0;
        }
    };

    public static final Comparator<ProcessInfo> BY_CPU_DESC = new Comparator<ProcessInfo>() {
        public int compare(ProcessInfo left, ProcessInfo right) {
            if (left.cpuPercent < right.cpuPercent)
                return 1;
            else if (left.cpuPercent > right.cpuPercent)
                return -1;
            else
                return 0;
        }
    };
}
