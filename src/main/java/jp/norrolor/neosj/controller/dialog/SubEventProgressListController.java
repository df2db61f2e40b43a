package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.feature.tableView.servise.SubEventProgressStatusTableService;

/**
 * 写真の取り込み状況の一覧ダイアログ
 */
public class SubEventProgressListController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    private final SubEventProgressStatusTableService progressStatusTableService;

    public SubEventProgressListController(SubEventProgressStatusTableService progressStatusTableService) {
        this.progressStatusTableService = progressStatusTableService;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }
}
