/*
 * Stand-in for org.feezu.liuli.timeselector.Utils.TextUtil (part of the time-selector library, not
 * served here): only isEmpty().
 */
package org.feezu.liuli.timeselector.Utils;

public class TextUtil {

    /** True when str is null or has no characters. */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
