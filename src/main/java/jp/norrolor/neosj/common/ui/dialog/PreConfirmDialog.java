/*
 * Reuses ConfirmDialog's blocking yes/no flow with a controller that also receives a note text.
 */
package jp.norrolor.neosj.common.ui.dialog;

import jp.norrolor.neosj.controller.dialog.PreConfirmDialogController;

/**
 * 注意書き付きの確認ダイアログ
 */
public class PreConfirmDialog extends ConfirmDialog {

    public PreConfirmDialog(String title, String note, String message) {
        super(new PreConfirmDialogController(title, note, message), title);
    }
}
