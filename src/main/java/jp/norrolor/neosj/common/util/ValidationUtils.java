/*
 * Checks names for characters that are not allowed in file names and returns an error message when
 * any are found.
 */
package jp.norrolor.neosj.common.util;

import java.util.Optional;
import java.util.regex.Pattern;

/**
 * 入力値の検査
 */
public class ValidationUtils {

    /** 名前に使えない文字 */
    private static final Pattern PROHIBITED_PATTERN = Pattern.compile("[\\\\/:*?\"<>|]");

    /**
     * @param name 名前
     * @return 使えない文字が含まれている場合のエラーメッセージ
     */
    public static Optional<String> validateProhibited(String name) {
        // find() matches anywhere in the name, so one forbidden character is enough to return the
        // message.
        if (PROHIBITED_PATTERN.matcher(name).find()) {
            return Optional.of(name + "に使用できない文字（\\ / : * ? \" < > |）が含まれています。");
        }
        return Optional.empty();
    }
}
