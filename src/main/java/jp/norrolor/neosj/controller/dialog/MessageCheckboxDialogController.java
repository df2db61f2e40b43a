/*
 * Backs a message dialog that has a "don't show again" checkbox. The constructor stores the title
 * and message, and initialize copies them into the injected controls. The close button reports the
 * checkbox state to an optional listener and then closes the window.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.entity.config.DialogCheckboxConfig;
import jp.norrolor.neosj.common.ui.dialog.callback.DialogCloseListener;

/**
 * メッセージ「今後表示しない」チェックボックス付きのダイアログ
 */
public class MessageCheckboxDialogController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    @FXML
    private Button closeButton;

    private String title;

    private String message;

    @FXML
    private CheckBox dontShowAgainCheckbox;

    private DialogCheckboxConfig dialogCheckboxConfig;

    private DialogCloseListener closeListener;

    public MessageCheckboxDialogController(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public void initialize(URL location, ResourceBundle resources) {
        titledPane.setText(title);
        messageLabel.setText(message);
    }

    /**
     * Writes straight to the injected button, so it works only after the FXML has been loaded.
     */
    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    @FXML
    public void closeButtonOnAction(ActionEvent event) {
        Stage stage = (Stage) closeButton.getScene().getWindow();
        // The listener runs before the stage closes and gets the checkbox state at that moment.
        // With no listener set, the dialog just closes.
        if (closeListener != null) {
            closeListener.onClose(this.isDontShowAgainChecked());
        }
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    public boolean isDontShowAgainChecked() {
        return dontShowAgainCheckbox.isSelected();
    }

    /**
     * ダイアログのClose時に実行したいアクション
     *
     * @param listener
     */
    public void setDialogCloseListener(DialogCloseListener listener) {
        closeListener = listener;
    }
}
