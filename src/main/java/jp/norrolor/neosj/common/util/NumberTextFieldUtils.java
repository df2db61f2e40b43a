/*
 * Restricts a TextField to non-negative integers within a range. It does this with a TextFormatter
 * filter that vetoes edits, and it can also notify a callback on text changes. Readers parse the
 * text back, falling back to a default when the field is empty.
 */
package jp.norrolor.neosj.common.util;

import javafx.scene.control.TextField;
import javafx.scene.control.TextFormatter;

/**
 * 数値入力欄
 */
public class NumberTextFieldUtils {

    /**
     * 範囲内の整数だけを入力できるようにする
     */
    public static void setNumTextFormatter(TextField textField, int min, int max) {
        setNumTextFormatter(textField, min, max, null);
    }

    /**
     * 範囲内の整数だけを入力できるようにし、値が変わったら通知する
     *
     * @param onChanged 値が変わったときの処理（nullなら何もしない）
     */
    public static void setNumTextFormatter(TextField textField, int min, int max, Runnable onChanged) {
        textField.setTextFormatter(new TextFormatter<String>(change -> {
            String text = change.getControlNewText();
            // Clearing the field is always allowed, so "empty" is a valid state that readers must
            // handle.
            if (text.isEmpty()) {
                return change;
            }
            // One to nine digits only, which rules out signs, spaces and decimals and keeps every
            // accepted value within int range.
            if (!text.matches("\\d{1,9}")) {
                return null;
            }
            // 範囲内か、桁を足せば範囲に入る途中の値だけを受け付ける
            long value = Long.parseLong(text);
            // Accepts partial input that could still grow into the range. With min 10 and max 500,
            // "5" is kept because 50 ≤ 500. With min 10 and max 60, "7" is rejected because 70 >
            // 60.
            return value <= max && (min <= value || value * 10 <= max) ? change : null;
        }));
        if (onChanged != null) {
            textField.textProperty().addListener((observable, oldValue, newValue) -> {
                // The callback fires only while a formatter is installed on the field.
                if (textField.getTextFormatter() != null) {
                    onChanged.run();
                }
            });
        }
    }

    /**
     * @return 入力欄の数値。空なら0
     */
    public static int getTextAsInt(TextField textField) {
        return getTextAsInt(textField, 0);
    }

    /**
     * @return 入力欄の数値。空か数値でなければ既定値
     */
    public static int getTextAsInt(TextField textField, int defaultValue) {
        try {
            // Empty or non-numeric text throws NumberFormatException, which is turned into the
            // default value.
            return Integer.parseInt(textField.getText());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
