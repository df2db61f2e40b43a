/*
 * A Label used as an open/close arrow. It starts open (▼). changeToggle() flips the state, and ▶
 * shows while closed, meaning a press would open it.
 */
package jp.norrolor.neosj.common.ui.node;

import javafx.scene.control.Label;

/**
 * 開閉の矢印ボタン（開いた状態で始まる）
 */
public class ToggleArrowButton extends Label {

    /** 押すと開く状態（閉じている）か */
    private boolean isToOpen;

    public ToggleArrowButton() {
        // False means "open", so a new button shows ▼.
        changeToggle(false);
        getStyleClass().add("clickable");
    }

    public void changeToggle() {
        changeToggle(!isToOpen);
    }

    public void changeToggle(boolean isToOpen) {
        this.isToOpen = isToOpen;
        setText(isToOpen ? "▶" : "▼");
    }

    public boolean isToOpen() {
        return isToOpen;
    }
}
