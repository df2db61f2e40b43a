/*
 * Formats byte counts with unit suffixes, dividing by a base of 1024 by default or by a
 * caller-given base.
 */
package jp.norrolor.neosj.common.util;

/**
 * データサイズの表示
 */
public class DataSizeUtils {

    private static final String[] UNITS = { "B", "KB", "MB", "GB", "TB" };

    /**
     * @param size バイト数
     * @return 1024倍ごとの単位を付けた文字列（例：3.7GB）
     */
    public static String getSizeWithMetricPrefixStr(long size) {
        return getSizeWithMetricPrefixStr(size, 1024.0);
    }

    /**
     * @param size バイト数
     * @param base 単位を上げる倍数（1000または1024）
     * @return 単位を付けた文字列（例：3.7GB）
     */
    public static String getSizeWithMetricPrefixStr(long size, double base) {
        double value = size;
        int unit = 0;
        // Divides while the value is at least the base, stopping at TB. For example, 4,000,000,000
        // becomes 3906250 KB, then 3814.7 MB, then 3.7 GB, giving "3.7GB". A value of 2048 TB
        // stays "2048.0TB".
        while (base <= value && unit < UNITS.length - 1) {
            value /= base;
            unit++;
        }
        return String.format("%.1f%s", value, UNITS[unit]);
    }
}
