/*
 * Message dialog built around a MessageCheckboxDialogController created from the title and
 * message, owned by NeosApp's window or a given owner. It keeps its own typed reference to the
 * controller and forwards the close button text to it. It opens as an undecorated,
 * application-modal window, either blocking the caller (show) or returning at once (showOnly).
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import jp.norrolor.neosj.controller.dialog.MessageCheckboxDialogController;

/**
 * 入力なしのメッセージダイアログ
 */
public class MessageCheckboxDialog extends BaseDialog<MessageCheckboxDialogController> {

    /**
     * コントローラのインスタンス
     */
    private MessageCheckboxDialogController controller;

    /**
     * メッセージダイアログのインスタンスを生成
     * @param title ステージタイトル
     * @param message メッセージ
     */
    public MessageCheckboxDialog(String title, String message) {
        super(new MessageCheckboxDialogController(title, message), title);
        // This private field hides the inherited one, but both refer to the same controller
        // instance.
        controller = super.getController();
    }

    /**
     * メッセージダイアログのインスタンスを生成
     * @param title ステージタイトル
     * @param message メッセージ
     * @param owner 親要素のインスタンス
     */
    public MessageCheckboxDialog(String title, String message, Window owner) {
        super(new MessageCheckboxDialogController(title, message), title, owner);
        controller = super.getController();
    }

    /**
     * 「閉じる」ボタンのテキストを設定
     * @param text テキスト
     */
    public void setCloseButtonText(String text) {
        // Delegates to the controller; the dialog itself keeps no button state.
        controller.setCloseButtonText(text);
    }

    /**
     * メッセージダイアログでユーザ操作を求める場合の
     * ステージ生成メソッド
     * <p>ステージが閉じられるまでユーザ操作コントロールできない</p>
     */
    public void show() {
        Stage stage = createStage();

        // Modality and style go on after createStage but before showing, since JavaFX rejects them
        // on a shown stage.
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        // showAndWait blocks the caller until the window is hidden.
        stage.showAndWait();
    }

    /**
     * メッセージダイアログを表示し、ユーザ操作を求めない場合のステージ生成メソッド
     * <p>ステージが閉じられるまでユーザ操作コントロールできない</p>
     */
    public void showOnly() {
        Stage stage = createStage();

        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(StageStyle.UNDECORATED);

        // show returns immediately while the window stays application-modal for user input.
        stage.show();
    }

    /**
     * コントローラのインスタンスを取得
     * @return コントローラのインスタンス
     */
    @Override
    public MessageCheckboxDialogController getController() {
        return controller;
    }
}
