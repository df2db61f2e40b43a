/*
 * Shows a title and message with a single close button whose text can be changed.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TitledPane;

/**
 * 入力なしのメッセージダイアログ
 */
public class MessageDialogController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Label messageLabel;

    @FXML
    private Button closeButton;

    private String title;

    private String message;

    public MessageDialogController(String title, String message) {
        this.title = title;
        this.message = message;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        titledPane.setText(title);
        messageLabel.setText(message);
    }

    /**
     * closeButton is injected by FXML, so this works only once the view has been loaded.
     */
    public void setCloseButtonText(String text) {
        closeButton.setText(text);
    }

    /**
     * Closing is the only action; nothing is recorded.
     */
    @FXML
    public void closeButtonOnAction(ActionEvent event) {
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
