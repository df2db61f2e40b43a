/*
 * Undecorated, application-modal message dialog whose controller is built from the title and
 * message. show blocks until the window closes; showOnly opens it and returns at once.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import jp.norrolor.neosj.controller.dialog.MessageDialogController;

/**
 * 入力なしのメッセージダイアログ
 */
public class MessageDialog extends BaseDialog<MessageDialogController> {

    public MessageDialog(String title, String message) {
        super(new MessageDialogController(title, message), title);
    }

    public MessageDialog(String title, String message, Window owner) {
        super(new MessageDialogController(title, message), title, owner);
    }

    public void setCloseButtonText(String text) {
        // Uses the inherited controller field directly, with its concrete type from the generic
        // parameter.
        controller.setCloseButtonText(text);
    }

    public void show() {
        Stage stage = createStage();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        // Blocks the calling code until the user closes the dialog.
        stage.showAndWait();
    }

    public void showOnly() {
        Stage stage = createStage();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        stage.show();
    }

}
