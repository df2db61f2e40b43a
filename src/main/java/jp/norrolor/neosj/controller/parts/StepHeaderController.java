/*
 * Fills the header labels on request and handles the return-to-top and configure buttons. The
 * getters let the owning screen adjust those buttons further.
 */
package jp.norrolor.neosj.controller.parts;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.controller.AbstractController;
import jp.norrolor.neosj.controller.ConfigMenuController;

/**
 * ステップ画面のヘッダー（画面タイトル、補足説明、TOPに戻る・設定ボタン）
 */
public class StepHeaderController extends AbstractController {

    @FXML
    private Label screenTitleLabel;

    @FXML
    private Label screenNoteLabel;

    @FXML
    private Button returnToTopButton;

    @FXML
    private Button configureButton;

    public void setScreenTitle(String screenTitle) {
        screenTitleLabel.setText(screenTitle);
    }

    public void setScreenNote(String screenNote) {
        screenNoteLabel.setText(screenNote);
    }

    public Button getReturnToTopButton() {
        return returnToTopButton;
    }

    public Button getConfigureButton() {
        return configureButton;
    }

    @FXML
    public void returnToTopButtonOnAction(ActionEvent event) {
        // Navigation happens only when the user confirms. Cancelling leaves the screen and its
        // unsaved input as they are.
        if (new ConfirmDialog("確認", "保存していない入力内容を破棄してTOPに戻りますか？").confirm()) {
            transitionToTop();
        }
    }

    @FXML
    public void configureButtonOnAction(ActionEvent event) {
        if (new ConfirmDialog("確認", "保存していない入力内容を破棄して設定に移りますか？").confirm()) {
            // Follows the same confirm-first rule as returning to top, but opens a new
            // ConfigMenuController.
            transitionTo(new ConfigMenuController());
        }
    }
}
