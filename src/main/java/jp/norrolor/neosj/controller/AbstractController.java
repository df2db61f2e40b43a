/*
 * Base for screen controllers. Each instance takes the main stage from NeosApp.stage when it is
 * constructed. Screen changes go through NeosApp.showScreen with a new controller. Error and alert
 * dialogs are shown in one shared way.
 */
package jp.norrolor.neosj.controller;

import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.fxml.Initializable;
import javafx.stage.Stage;

import jp.norrolor.neosj.NeosApp;
import jp.norrolor.neosj.common.ui.dialog.MessageDialog;
import jp.norrolor.neosj.common.ui.dialog.UtilityDialog;
import jp.norrolor.neosj.controller.dialog.SubEventAlertListController;

/**
 * 画面コントローラ基本クラス
 */
public abstract class AbstractController implements Initializable {

    /** メインステージ */
    protected Stage stage = NeosApp.stage;

    /**
     * An empty default, so subclasses can always call super.initialize safely.
     */
    @Override
    public void initialize(URL location, ResourceBundle resources) {
    }

    /**
     * 画面のFXMLファイル名
     * @return クラス名から「Controller」を除いた名前 + ".fxml"
     */
    public String getFxml() {
        return NeosApp.getDefaultFxml(getClass());
    }

    /**
     * 指定の画面に遷移する
     * @param next 遷移先のコントローラ
     */
    protected void transitionTo(AbstractController next) {
        // A fresh controller instance is passed, and NeosApp.showScreen displays it.
        NeosApp.showScreen(next);
    }

    /**
     * TOP画面に遷移する
     */
    protected void transitionToTop() {
        // A new TopController is created on each call.
        transitionTo(new TopController());
    }

    /**
     * エラーダイアログを表示する
     * @param message メッセージ
     */
    protected void showErrorDialog(String message) {
        // Uses a fixed "エラー" title for every error message.
        new MessageDialog("エラー", message).show();
    }

    /**
     * 警告一覧ダイアログを表示する
     * @param messages 警告メッセージ
     */
    protected void showAlertDialog(List<String> messages) {
        // Shown through a UtilityDialog with an empty title.
        new UtilityDialog<>(new SubEventAlertListController(messages)).show();
    }
}
