/*
 * Shows the sub-event messages passed to the constructor in a list, together with a fixed
 * explanation label and a hyperlink, both always shown. The link opens a support page in the
 * system browser, and the cancel button closes the dialog window. The list is copied in
 * initialize, once the FXML controls have been injected.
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

public class SubEventAlertListController extends BaseDialogController {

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

    public SubEventAlertListController(List<String> errorMessageList) {
        this.errorMessageList = errorMessageList;
    }

    public void initialize(URL location, ResourceBundle resources) {

        // リストの設定
        errorMessageListView.getItems().clear();
        // The constructor's list must not be null; its messages are shown in list order.
        errorMessageListView.getItems().addAll(errorMessageList);

        // リストを選択状態にする
        Platform.runLater(() -> errorMessageListView.requestFocus());

        // Fixed preferred and maximum heights keep the wrapped text and the link at set sizes in
        // the layout.
        fileErrorLabel.setWrapText(true);
        fileErrorLabel.setPrefHeight(230);
        fileErrorLabel.setMaxHeight(230);
        fileErrorLabel.setText(
                "ファイルの追加でエラーが発生しました\u200b\n"
                        + "・カラー警告/保存形式警告の場合は\u200b\n"
                        + "\u3000下記URLの記事を確認の上、画像を作り直してください");

        String url = "https://support.example/neos/faq/error-faq/neos-100/";

        link.setPrefHeight(50);
        link.setMaxHeight(50);
        link.setText(url);

        link.setOnAction(event -> {
            try {
                // Opens the URL with the desktop's default browser. An I/O or URI syntax failure
                // is rethrown unchecked from the click handler.
                Desktop.getDesktop().browse(new URI(url));
            } catch (IOException | URISyntaxException e) {
                throw new NeosRuntimeException("指定のURIでのブラウザのページオープンに失敗しました。", e);
            }
        });
    }

    @FXML
    private void cancelButtonOnAction(ActionEvent event) {
        Stage stage = (Stage) cancelButton.getScene().getWindow();
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return this.titledPane;
    }
}
