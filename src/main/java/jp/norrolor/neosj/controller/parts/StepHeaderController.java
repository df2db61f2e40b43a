package jp.norrolor.neosj.controller.parts;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * ステップ画面のヘッダー（画面タイトル、補足説明、TOPに戻る・設定ボタン）
 */
public class StepHeaderController {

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
}
