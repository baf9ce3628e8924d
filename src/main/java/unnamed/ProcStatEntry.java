/*
 * Parses one line in the /proc/<pid>/stat format into public fields: the pid before the first
 * space, the name between the first '(' and the first ')', and selected numeric fields after the
 * name. The numeric fields are found by recording where the spaces fall in the text that follows
 * ')' and taking the text between consecutive spaces.
 */
package unnamed;

public class ProcStatEntry {
    public int pid;
    public String processName;
    public int threads = 0;
    public long utime;
    public long stime;
    public long cutime;
    public long cstime;
    public int priority;
    public long startTime;
    public long residentPages;

    public ProcStatEntry() {}

    public ProcStatEntry(String stat) {
        parseStat(stat);
    }

    /**
     * A null line returns at once and leaves every field at its default; a malformed number throws
     * NumberFormatException to the caller.
     */
    public void parseStat(String stat) {
        if (stat == null)
            return;

        int i = stat.indexOf(' ');

        pid = Integer.valueOf(stat.substring(0, i));

        int firstIdx = stat.indexOf('(');
        int lastIdx = stat.indexOf(')');

        processName = stat.substring(firstIdx + 1, lastIdx);

        char[] pfArr = stat.substring(lastIdx + 1).toCharArray();

        int pfIdx = 0;

        // Indexes into the positions of the spaces that follow the process name
        final int PF_12 = 11;
        final int PF_13 = 12;
        final int PF_14 = 13;
        final int PF_15 = 14;
        final int PF_16 = 15;
        final int PF_17 = 16;
        final int PF_20 = 19;
        final int PF_21 = 20;
        final int PF_22 = 21;
        final int PF_23 = 22;
        final int PF_24 = 23;
        final int PF_SPACES_COUNT = 100;

        // The text after ')' begins with a space, so spaces[k] precedes field k+3 of the stat
        // line: spaces[11] precedes field 14, utime, and spaces[21] precedes field 24, the
        // resident set size.
        int spaces[] = new int[PF_SPACES_COUNT];

        final int len = pfArr.length;
        for (i = 0; i < len; ++i) {
            // Stops once 23 spaces are recorded, because index 22 is the highest one read.
            if (pfIdx < PF_24) {
                if (pfArr[i] == ' ') {
                    spaces[pfIdx] = i;
                    ++pfIdx;
                }
            } else {
                break;
            }
        }

        String sutime = new String(pfArr, spaces[PF_12] + 1, spaces[PF_13] - spaces[PF_12] - 1);
        String sstime = new String(pfArr, spaces[PF_13] + 1, spaces[PF_14] - spaces[PF_13] - 1);
        String scutime = new String(pfArr, spaces[PF_14] + 1, spaces[PF_15] - spaces[PF_14] - 1);
        String scstime = new String(pfArr, spaces[PF_15] + 1, spaces[PF_16] - spaces[PF_15] - 1);
        String priority = new String(pfArr, spaces[PF_16] + 1, spaces[PF_17] - spaces[PF_16] - 1);
        String startTime = new String(pfArr, spaces[PF_20] + 1, spaces[PF_21] - spaces[PF_20] - 1);
        String residentPages = new String(pfArr, spaces[PF_22] + 1, spaces[PF_23] - spaces[PF_22] - 1);

        this.utime = Long.valueOf(sutime);
        this.stime = Long.valueOf(sstime);
        this.cutime = Long.valueOf(scutime);
        this.cstime = Long.valueOf(scstime);
        this.priority = Integer.valueOf(priority);
        this.startTime = Long.valueOf(startTime);
        this.residentPages = Long.valueOf(residentPages);
    }
}
