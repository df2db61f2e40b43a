package jp.norrolor.neosj.controller.dialog;

import java.net.URL;
import java.util.ResourceBundle;

import javafx.fxml.FXML;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

/**
 * 一覧で選択中の写真を大きく表示するダイアログ（一覧の前後の写真へ移れる）
 */
public class SubEventPhotoViewController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    private final TableView<? extends PhotoInfoHolder> tableView;

    private final boolean isDeletable;

    /** 削除を選んだ写真 */
    private AbstractPhotoInfo deleteTarget;

    /**
     * @param tableView 写真の一覧
     * @param isDeletable 削除ボタンを出すか
     */
    public SubEventPhotoViewController(TableView<? extends PhotoInfoHolder> tableView, boolean isDeletable) {
        this.tableView = tableView;
        this.isDeletable = isDeletable;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        throw new UnsupportedOperationException("issue 5");
    }

    @Override
    public TitledPane getRootNode() {
        return titledPane;
    }

    /**
     * @return 削除を選んだ写真。選ばなければnull
     */
    public AbstractPhotoInfo getDeleteTarget() {
        return deleteTarget;
    }
}
