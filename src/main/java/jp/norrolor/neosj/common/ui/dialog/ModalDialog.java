/*
 * Modal dialog for any BaseDialogController, owned by NeosApp's window because every constructor
 * goes through the owner-less superclass constructor. Title defaults to empty and StageStyle to
 * UNDECORATED. Both public show overloads build the stage, then share a private step that applies
 * modality and style and blocks until the window closes.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * 入力付きのメッセージダイアログ
 * @param <T> BaseDialogControllerを継承したコントローラクラス
 */
public class ModalDialog<T extends BaseDialogController> extends BaseDialog<T> {

    /**
     * Chosen at construction and applied only in show(Stage).
     */
    private StageStyle stageStyle;

    public ModalDialog(T controller) {
        this(controller, "");
    }

    public ModalDialog(T controller, String title) {
        this(controller, title, StageStyle.UNDECORATED);
    }

    public ModalDialog(T controller, String title, StageStyle stageStyle) {
        super(controller, title);
        this.stageStyle = stageStyle;
    }

    /**
     * モーダルダイアログのステージ生成メソッド
     * <p>ステージが閉じられるまでユーザ操作コントロールできない</p>
     * @return Stageのインスタンス
     */
    public Stage show() {
        Stage stage = createStage();
        return show(stage);
    }

    /**
     * モーダルダイアログのステージ生成メソッド
     * <p>ステージが閉じられるまでユーザ操作コントロールできない</p>
     * @param width ウィンドウの幅
     * @param height ウィンドウの高さ
     * @return Stageのインスタンス
     */
    public Stage show(double width, double height) {
        Stage stage = createStage(width, height);
        return show(stage);
    }

    /**
     * Shared tail of both overloads: modality and style are set before showAndWait because JavaFX
     * rejects them afterwards, and the stage is returned only after it has been hidden.
     */
    private Stage show(Stage stage) {
        stage.initModality(Modality.APPLICATION_MODAL);
        stage.initStyle(stageStyle);

        stage.showAndWait();
        return stage;
    }

    @Override
    public T getController() {
        return controller;
    }

}
