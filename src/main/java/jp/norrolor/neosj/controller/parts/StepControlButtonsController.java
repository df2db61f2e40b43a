/*
 * Holds the save, back and next buttons injected from FXML and hands them out through getters. The
 * owning step screen attaches their actions, and this class sets none itself.
 */
package jp.norrolor.neosj.controller.parts;

import javafx.fxml.FXML;
import javafx.scene.control.Button;

/**
 * ステップ画面の下部ボタン（保存、戻る、次へ）。動作はステップ画面が設定する。
 */
public class StepControlButtonsController {

    @FXML
    private Button saveButton;

    @FXML
    private Button backButton;

    @FXML
    private Button nextButton;

    public Button getSaveButton() {
        return saveButton;
    }

    public Button getBackButton() {
        return backButton;
    }

    public Button getNextButton() {
        return nextButton;
    }
}
