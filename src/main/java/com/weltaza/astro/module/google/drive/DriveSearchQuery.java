/*
 * Builds Google Drive search query strings by appending field clauses to one shared StringBuilder.
 * buildSearchQuery and buildParentsQuery choose which QueryField clauses to add, and each
 * QueryField renders its own clause shape from its key and QueryOperator. appendValue puts " and "
 * before every clause except the first, so the order of calls fixes the order of clauses. For
 * example, the STARRED scope yields "starred = true and trashed = false".
 */
package com.weltaza.astro.module.google.drive;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import unnamed.AppLog;

public class DriveSearchQuery {

    static String SPACE = " ";
    /**
     * Wraps quoted values, as in title contains 'foo', and is used by each quoting helper in
     * QueryField.
     */
    static String QUOTE = "'";

    /**
     * Scope is compared with DriveQueryScope names, so a null or unknown scope falls through to
     * the title search. Each matched scope returns early and ignores query.
     */
    public static String buildSearchQuery(String query, String scope) {
        StringBuilder sb = new StringBuilder();

        if (DriveFileSystem.DriveQueryScope.STARRED.name().equals(scope)) {
            QueryField.Starred.appendValue(sb, "true");
            QueryField.Trashed.appendValue(sb, "false");
            return sb.toString();
        }

        if (DriveFileSystem.DriveQueryScope.SHARED_WITH_ME.name().equals(scope)) {
            QueryField.SharedWithMe.appendValue(sb, "");
            return sb.toString();
        }

        if (DriveFileSystem.DriveQueryScope.RECENTS.name().equals(scope)) {
            // Seven days back from now in the device's time zone. The millis travel as a string,
            // are parsed again inside appendValue and are printed in UTC by dateClause.
            Calendar lastWeek = Calendar.getInstance();
            lastWeek.add(Calendar.DATE, -7);
            long sevenDaysAgo = lastWeek.getTimeInMillis();
            QueryField.ModifiedDateAfter.appendLong(sb, sevenDaysAgo);
            QueryField.Trashed.appendValue(sb, "false");
            return sb.toString();
        }

        if (DriveFileSystem.DriveQueryScope.TRASH.name().equals(scope)) {
            QueryField.Trashed.appendValue(sb, "true");
            return sb.toString();
        }

        // Every scope not matched above searches non-trashed items whose title contains the query.
        QueryField.Title.appendValue(sb, query);
        QueryField.Trashed.appendValue(sb, "false");

        AppLog.debug(DriveSearchQuery.class, "GDSearchParams getQueryString from Search, String:", sb.toString());
        return sb.toString();
    }

    public static String buildParentsQuery(String parent) {
        StringBuilder sb = new StringBuilder();
        QueryField.Trashed.appendValue(sb, "false");
        // With parent "abc" this yields "trashed = false and 'abc' in parents".
        QueryField.Parents.appendValue(sb, parent);
        return sb.toString();
    }

    /**
     * Each symbol carries its own surrounding spaces so clauses concatenate directly. N_A is empty
     * because the SharedWithMe clause is its key alone.
     */
    public enum QueryOperator {
        Equals(" = "),
        Contains(" contains "),
        In(" in "),
        DateBefore(" < "),
        DateAfter(" > "),
        And(" and "),
        Not(" not "),
        N_A("");

        public String symbol;

        private QueryOperator(String s) {
            this.symbol = s;
        }
    }

    /**
     * Pairs a Drive query field name with the operator used on it. The Before and After variants
     * share one key and differ only in operator.
     */
    public enum QueryField {
        Title("title", QueryOperator.Contains),
        FullText("fullText", QueryOperator.Contains),
        MimeType("mimeType", QueryOperator.Equals),
        ModifiedDateBefore("modifiedDate", QueryOperator.DateBefore),
        ModifiedDateAfter("modifiedDate", QueryOperator.DateAfter),
        LastViewedByMeBefore("lastViewedByMeDate", QueryOperator.DateBefore),
        LastViewedByMeAfter("lastViewedByMeDate", QueryOperator.DateAfter),
        Trashed("trashed", QueryOperator.Equals),
        Starred("starred", QueryOperator.Equals),
        Hidden("hidden", QueryOperator.Equals),
        Parents("parents", QueryOperator.In),
        Owners("owners", QueryOperator.In),
        Writers("writers", QueryOperator.In),
        Readers("readers", QueryOperator.In),
        SharedWithMe("sharedWithMe", QueryOperator.N_A);

        public String key;
        QueryOperator operator;

        private QueryField(String key, QueryOperator operator) {
            this.key = key;
            this.operator = operator;
        }

        public void appendLong(StringBuilder sb, long v) {
            this.appendValue(sb, String.valueOf(v));
        }

        /**
         * Trashed, Starred and Hidden are written unquoted. Parents, Writers and Readers become
         * 'v' in key, Owners gets a leading not, and date fields go through dateClause.
         * SharedWithMe is the bare key and ignores v. Everything else (Title, FullText, MimeType)
         * becomes key op 'v'. Date fields need v to be a decimal long, otherwise Long.parseLong
         * throws NumberFormatException.
         */
        public void appendValue(StringBuilder sb, String v) {
            // join with conjunction
            if (sb.length() > 0) {
                sb.append(QueryOperator.And.symbol);
            }

            switch (this) {
                case Trashed:
                    sb.append(quoteValue(v, false));
                    break;
                case Starred:
                    sb.append(quoteValue(v, false));
                    break;
                case Hidden:
                    sb.append(quoteValue(v, false));
                    break;
                case Parents:
                    sb.append(quotedInClause(v));
                    break;
                case Owners:
                    sb.append(notInClause(v));
                    break;
                case Writers:
                    sb.append(quotedInClause(v));
                    break;
                case Readers:
                    sb.append(quotedInClause(v));
                    break;
                case ModifiedDateBefore:
                    sb.append(dateClause(Long.parseLong(v)));
                    break;
                case ModifiedDateAfter:
                    sb.append(dateClause(Long.parseLong(v)));
                    break;
                case LastViewedByMeBefore:
                    sb.append(dateClause(Long.parseLong(v)));
                    break;
                case LastViewedByMeAfter:
                    sb.append(dateClause(Long.parseLong(v)));
                    break;
                case SharedWithMe:
                    sb.append(getString());
                    break;
                default:
                    sb.append(quoteValue(v, true));
                    break;
            }
        }

        private String getString() {
            return key;
        }

        /**
         * When isDateValue is true, s is wrapped in quotes; false leaves it bare, so Trashed with
         * "false" gives "trashed = false".
         */
        private String quoteValue(String s, boolean isDateValue) {
            return new StringBuilder()
                    .append(key)
                    .append(operator.symbol)
                    .append((isDateValue) ? QUOTE + s + QUOTE : s).toString();
        }

        private String quotedInClause(String s) {
            return QUOTE + s + QUOTE + operator.symbol + key;
        }

        /**
         * Owners with "me" yields " not 'me' in owners".
         */
        private String notInClause(String s) {
            return QueryOperator.Not.symbol + QUOTE + s + QUOTE + operator.symbol + key;
        }

        // Formats the time as a quoted UTC date-time value.
        private String dateClause(long time) {
            // Fields are read in UTC and joined without zero padding. Month gets +1 because
            // Calendar.MONTH counts from zero. Time 0 on ModifiedDateAfter gives modifiedDate >
            // '1970-1-1T0:0:0'.
            Calendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
            cal.setTimeInMillis(time);

            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);

            String format = year + "-" + month + "-" + day + "T" + hour + ":" + minute + ":" + second;

            return quoteValue(format, true);
        }
    }
}
