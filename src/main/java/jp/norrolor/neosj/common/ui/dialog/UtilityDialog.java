/*
 * A modal dialog that always uses the UTILITY stage style, which gives it a title bar.
 */
package jp.norrolor.neosj.common.ui.dialog;

import javafx.stage.StageStyle;

import jp.norrolor.neosj.controller.dialog.BaseDialogController;

/**
 * タイトルバー付きのモーダルダイアログ
 * @param <T> BaseDialogControllerを継承したコントローラクラス
 */
public class UtilityDialog<T extends BaseDialogController> extends ModalDialog<T> {

    public UtilityDialog(T controller) {
        // An empty title is passed when the caller gives none.
        this(controller, "");
    }

    public UtilityDialog(T controller, String title) {
        super(controller, title, StageStyle.UTILITY);
    }
}
