package com.obvelio.utils;

/**
 * Compares version strings such as "V1.1.36" and "v1.1.60".
 */
public class VersionUtils {

    /**
     * Compares part by part as numbers, after a leading "v" or "V". A missing part counts as 0
     * and a missing version is lower than any other.
     *
     * @return less than 0, 0 or more than 0 as v1 is lower, equal or higher
     */
    public static int versionCompare(String v1, String v2) {
        if (v1 == null || v1.isEmpty()) {
            return v2 == null || v2.isEmpty() ? 0 : -1;
        }
        if (v2 == null || v2.isEmpty()) {
            return 1;
        }
        String[] p1 = v1.replaceFirst("^[vV]", "").split("\\.");
        String[] p2 = v2.replaceFirst("^[vV]", "").split("\\.");
        for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
            int n1 = i < p1.length ? toInt(p1[i]) : 0;
            int n2 = i < p2.length ? toInt(p2[i]) : 0;
            if (n1 != n2) {
                return Integer.compare(n1, n2);
            }
        }
        return 0;
    }

    private static int toInt(String part) {
        try {
            return Integer.parseInt(part.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
