/*
 * Converts between LocalDateTime and text with caller-given patterns. Formatting attaches the
 * system default zone, and the current-time helper goes through the same path.
 */
package jp.norrolor.neosj.common.util;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

/**
 * 日時の文字列変換
 */
public class DateUtils {

    /**
     * @param dateTime 日時（nullならnullを返す）
     * @param pattern 書式（タイムゾーンはシステムの既定）
     */
    public static String dateTimeToString(LocalDateTime dateTime, String pattern) {
        if (dateTime == null) {
            return null;
        }
        // Attaching the system zone lets patterns that contain zone letters format instead of
        // throwing, because a bare LocalDateTime has no zone.
        return DateTimeFormatter.ofPattern(pattern).format(dateTime.atZone(ZoneId.systemDefault()));
    }

    public static LocalDateTime stringToDateTime(String text, String pattern) {
        // Throws DateTimeParseException when the text does not match the pattern or the pattern
        // lacks date or time fields.
        return LocalDateTime.parse(text, DateTimeFormatter.ofPattern(pattern));
    }

    /**
     * @return 現在日時の文字列
     */
    public static String getNowString(String pattern) {
        return dateTimeToString(LocalDateTime.now(), pattern);
    }
}
