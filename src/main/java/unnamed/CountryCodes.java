/*
 * Looks up two-letter ISO 3166 country codes by mobile country code. The table is fixed and filled
 * once in a static initialiser. Nothing writes to it after class initialisation, so concurrent
 * lookups only read. A lookup for a code not in the table gets the caller-visible default instead
 * of null.
 */
package unnamed;

import android.util.SparseArray;

/**
 * ISO 3166 country codes of mobile country codes (MCC): the consent countries of DataConsentHelper
 * and the larger markets.
 */
public class CountryCodes {
    /**
     * SparseArray keeps the int keys unboxed; keys are MCCs and values are country codes.
     */
    private static final SparseArray<String> COUNTRIES = new SparseArray<>();

    static {
        COUNTRIES.put(232, "AT");
        COUNTRIES.put(206, "BE");
        COUNTRIES.put(284, "BG");
        COUNTRIES.put(219, "HR");
        COUNTRIES.put(280, "CY");
        COUNTRIES.put(230, "CZ");
        COUNTRIES.put(238, "DK");
        COUNTRIES.put(248, "EE");
        COUNTRIES.put(244, "FI");
        COUNTRIES.put(208, "FR");
        COUNTRIES.put(262, "DE");
        COUNTRIES.put(266, "GI");
        COUNTRIES.put(202, "GR");
        COUNTRIES.put(216, "HU");
        COUNTRIES.put(274, "IS");
        COUNTRIES.put(272, "IE");
        COUNTRIES.put(222, "IT");
        COUNTRIES.put(247, "LV");
        COUNTRIES.put(295, "LI");
        COUNTRIES.put(246, "LT");
        COUNTRIES.put(270, "LU");
        COUNTRIES.put(278, "MT");
        COUNTRIES.put(204, "NL");
        COUNTRIES.put(242, "NO");
        COUNTRIES.put(260, "PL");
        COUNTRIES.put(268, "PT");
        COUNTRIES.put(226, "RO");
        COUNTRIES.put(231, "SK");
        COUNTRIES.put(293, "SI");
        COUNTRIES.put(214, "ES");
        COUNTRIES.put(240, "SE");
        COUNTRIES.put(228, "CH");
        COUNTRIES.put(234, "GB");
        // Several MCCs can map to one country: 234 and 235 both give GB, and 310 to 316 all give
        // US. The table therefore only works from MCC to country, never back.
        COUNTRIES.put(235, "GB");
        COUNTRIES.put(302, "CA");
        COUNTRIES.put(310, "US");
        COUNTRIES.put(311, "US");
        COUNTRIES.put(312, "US");
        COUNTRIES.put(313, "US");
        COUNTRIES.put(314, "US");
        COUNTRIES.put(315, "US");
        COUNTRIES.put(316, "US");
        COUNTRIES.put(334, "MX");
        COUNTRIES.put(724, "BR");
        COUNTRIES.put(404, "IN");
        COUNTRIES.put(405, "IN");
        COUNTRIES.put(460, "CN");
        COUNTRIES.put(440, "JP");
        COUNTRIES.put(441, "JP");
        COUNTRIES.put(450, "KR");
        COUNTRIES.put(505, "AU");
        COUNTRIES.put(250, "RU");
        COUNTRIES.put(286, "TR");
    }

    /**
     * @return the country code, or "" for an unknown MCC
     */
    public static String countryForMcc(int mcc) {
        // The default covers every MCC missing from the table: countryForMcc(262) returns "DE",
        // while countryForMcc(999) returns the default.
        return COUNTRIES.get(mcc, "");
    }
}
