/*
 * Declares a single cancel() callback that a dialog controller implements.
 */
package jp.norrolor.neosj.common.ui.dialog;

/**
 * ESCキー・×アイコンでのクローズを自身で処理するダイアログコントローラ
 */
public interface Cancelable {

    void cancel();
}
