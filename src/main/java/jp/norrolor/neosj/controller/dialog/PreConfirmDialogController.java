/*
 * Extends the yes/no dialog with a note label; the constructor takes the note between title and
 * message.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.Label;

/**
 * 注意書き付きの確認ダイアログ
 */
public class PreConfirmDialogController extends ConfirmDialogController {

    @FXML
    private Label noteLabel;

    private String note;

    public PreConfirmDialogController(String title, String note, String message) {
        super(title, message);
        this.note = note;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The parent fills title and message first, then the note is set.
        super.initialize(location, resources);
        noteLabel.setText(note);
    }
}
