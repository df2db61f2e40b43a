/*
 * Exposes the back, cancel and commit buttons to the syasyoku input screen, which sets their
 * actions. The two setters change visibility and the enabled state directly.
 */
package jp.norrolor.neosj.controller.parts;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * 写植入力画面の下部ボタン（戻る、キャンセル、確定）。動作は写植入力画面が設定する。
 */
public class SyasyokuInputButtonsController {

    @FXML
    private Button backButton;

    @FXML
    private Button cancelButton;

    @FXML
    private Button commitButton;

    public Button getBackButton() {
        return backButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getCommitButton() {
        return commitButton;
    }

    public void setVisibleBackButton(boolean visible) {
        // setVisible alone does not change managed, so a hidden back button still takes its layout
        // space.
        backButton.setVisible(visible);
    }

    public void setCommitButtonDisable(boolean disable) {
        commitButton.setDisable(disable);
    }
}
