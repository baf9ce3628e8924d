/*
 * Holds four CPU time counters parsed from a whitespace-separated string: the first token is
 * skipped, and the next four become user, system, child user and child system time.
 */
package unnamed;

import java.util.StringTokenizer;

public class ProcStat {

    long userTime, systemTime, childUserTime, childSystemTime;

    public ProcStat() {

    }

    public ProcStat(String statStr) {
        parseStat(statStr);
    }

    private void parseStat(String statStr) {
        // A null string leaves every counter at zero; fewer than five tokens, or a non-numeric
        // token, throws.
        if (statStr == null) return;

        StringTokenizer tokenizer = new StringTokenizer(statStr);
        // skip the first token
        tokenizer.nextToken();
        userTime = Long.valueOf(tokenizer.nextToken());
        systemTime = Long.valueOf(tokenizer.nextToken());
        childUserTime = Long.valueOf(tokenizer.nextToken());
        childSystemTime = Long.valueOf(tokenizer.nextToken());

    }


}
