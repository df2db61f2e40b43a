package jp.norrolor.neosj.common.ui.dialog.callback;

/**
 * ダイアログのクローズを通知するリスナ
 *
 */
@FunctionalInterface
public interface DialogCloseListener {

    /**
     * ダイアログが閉じられるときに実行されるメソッド
     * @param closeReason 呼び出し元でダイアログのクローズ理由を区別するためのフラグ。クローズ処理分岐に使用。
     */
    void onClose(boolean closeReason);
}
