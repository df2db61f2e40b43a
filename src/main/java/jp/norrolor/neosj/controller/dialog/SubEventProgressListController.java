/*
 * Shows the progress rows held by SubEventProgressStatusTableService in a list and closes on
 * request.
 */
package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.ListView;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.feature.tableView.servise.SubEventProgressStatusTableService;

/**
 * 写真の取り込み状況の一覧ダイアログ
 */
public class SubEventProgressListController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private ListView<String> progressListView;

    private final SubEventProgressStatusTableService progressStatusTableService;

    public SubEventProgressListController(SubEventProgressStatusTableService progressStatusTableService) {
        this.progressStatusTableService = progressStatusTableService;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // The list returned by the service becomes the items itself, so rows added to it later
        // appear while the dialog is open.
        progressListView.setItems(progressStatusTableService.getRowList());
        // Starts the view scrolled to the last row.
        progressListView.scrollTo(progressListView.getItems().size() - 1);
    }

    @FXML
    private void closeButtonOnAction(ActionEvent event) {
        stage.close();
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
