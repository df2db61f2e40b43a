/*
 * Shows the sub-event messages passed to the constructor in a list. An explanation label and a
 * support hyperlink appear only when that list has at least one message. The link opens its page
 * in the system browser, and the cancel button closes the window. Everything is set up in
 * initialize, after the FXML controls have been injected.
 */
package jp.norrolor.neosj.controller.dialog;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.List;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;
import javafx.stage.Stage;

import jp.norrolor.neosj.common.exception.NeosRuntimeException;

public class SubEventErrorListController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private Button cancelButton;

    @FXML
    private ListView<String> errorMessageListView;

    private List<String> errorMessageList;

    @FXML
    private Label fileErrorLabel;

    @FXML
    private Hyperlink link;

    public SubEventErrorListController(List<String> errorMessageList) {
        this.errorMessageList = errorMessageList;
    }

    public void initialize(URL location, ResourceBundle resources) {

        // リストの設定
        errorMessageListView.getItems().clear();
        // The list must not be null; an empty list is allowed and takes the hiding branch below.
        errorMessageListView.getItems().addAll(errorMessageList);

        // リストを選択状態にする
        Platform.runLater(() -> errorMessageListView.requestFocus());

        // エラーメッセージがないとき、ラベルを表示しない
        if (!errorMessageList.isEmpty()) {
            // Visibility is set in both branches, so whatever the FXML default is does not matter.
            fileErrorLabel.setVisible(true);

            fileErrorLabel.setWrapText(true);
            fileErrorLabel.setPrefHeight(230);
            fileErrorLabel.setMaxHeight(230);
            fileErrorLabel.setText(
                    "ファイルの追加でエラーが発生しました\u200b\n"
                            + "・カラー警告/保存形式警告の場合は\u200b\n"
                            + "\u3000下記URLの記事を確認の上、画像を作り直してください");

            String url = "https://support.example/neos/faq/error-faq/neos-100/";

            link.setVisible(true);
            link.setPrefHeight(50);
            link.setMaxHeight(50);
            link.setText(url);

            link.setOnAction(event -> {
                try {
                    // Opens the URL with the desktop's default browser. An I/O or URI syntax
                    // failure is rethrown unchecked from the click handler.
                    Desktop.getDesktop().browse(new URI(url));
                } catch (IOException | URISyntaxException e) {
                    throw new NeosRuntimeException("指定のURIでのブラウザのページオープンに失敗しました。", e);
                }
            });
        } else {
            // With no messages, both controls are hidden and their minimum heights are set to 0.
            fileErrorLabel.setMinHeight(0);
            fileErrorLabel.setVisible(false);

            link.setMinHeight(0);
            link.setVisible(false);
        }
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        // Closes whichever window holds the cancel button; nothing is returned to the caller.
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }
}
