/*
 * Shows a title and message with yes and no buttons and records the choice in confirmed; both
 * buttons close the stage, and cancel also serves the Cancelable contract. Callers read
 * isConfirmed after the dialog closes.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.common.ui.dialog.Cancelable;

/**
 * 「はい」「いいえ」の確認ダイアログ
 */
public class ConfirmDialogController extends BaseDialogController implements Cancelable {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    private String title;

    private String message;

    /** 「はい」が押されたか */
    private boolean confirmed;

    public ConfirmDialogController(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Title and message arrive in the constructor and are copied into the controls only here,
     * after FXML injection.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
        titledPane.setText(title);
        messageLabel.setText(message);
    }

    @FXML
    public void yesButtonOnAction(ActionEvent event) {
        confirmed = true;
        stage.close();
    }

    @FXML
    public void noButtonOnAction(ActionEvent event) {
        cancel();
    }

    /**
     * Shared by the no button and other cancel routes, so closing this way reports false.
     */
    @Override
    public void cancel() {
        confirmed = false;
        stage.close();
    }

    /**
     * Stays false if the stage is closed without either button.
     */
    public boolean isConfirmed() {
        return confirmed;
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
