/*
 * Keeps a ToggleGroup from ever losing its selection once something has been chosen.
 */
package jp.norrolor.neosj.common.util;

import javafx.scene.control.ToggleGroup;

/**
 * トグルボタンの操作
 */
public class ToggleUtils {

    /**
     * 選択中のトグルをもう一度押しても選択が外れないようにする
     */
    public static void addListenerRejectNonSelected(ToggleGroup toggleGroup) {
        toggleGroup.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            // When a press clears the selection, the old toggle is selected again. A group that
            // starts with nothing selected is left alone.
            if (newValue == null && oldValue != null) {
                toggleGroup.selectToggle(oldValue);
            }
        });
    }
}
