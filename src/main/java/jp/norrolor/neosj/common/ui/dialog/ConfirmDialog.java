/*
 * Shows a yes/no question as an application-modal, undecorated stage and returns the answer. The
 * constructor hands a controller to BaseDialog. confirm() builds the stage, blocks in showAndWait
 * until it closes, and then reads the controller's isConfirmed flag.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.ConfirmDialogController;

/**
 * 「はい」「いいえ」の確認ダイアログ
 */
public class ConfirmDialog extends BaseDialog<ConfirmDialogController> {

    public ConfirmDialog(String title, String message) {
        this(new ConfirmDialogController(title, message), title);
    }

    /**
     * Package-private so that subclasses can supply a different controller while keeping the
     * confirm() flow.
     */
    ConfirmDialog(ConfirmDialogController controller, String title) {
        super(controller, title);
    }

    /**
     * 閉じられるまで待つ
     * @return 「はい」が押されたらtrue。「いいえ」・ESC・×はfalse
     */
    public boolean confirm() {
        Stage stage = createStage();

        // Modality and style must be set before the stage is first shown, which is why they come
        // before showAndWait.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        stage.showAndWait();
        return controller.isConfirmed();
    }
}
