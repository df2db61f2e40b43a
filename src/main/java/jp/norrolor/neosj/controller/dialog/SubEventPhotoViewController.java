/*
 * Shows one row's photo of a table at a time, scaled to the dialog, and lets the user move to the
 * previous or next row or choose the photo for deletion. initialize starts from the table's
 * selected index. Each move changes index and then calls showPhoto, which also moves the table
 * selection to match. Deleting only records the photo and closes the stage, and the caller reads
 * it back with getDeleteTarget.
 */
package jp.norrolor.neosj.controller.dialog;

import java.io.File;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TableView;
import javafx.scene.control.TitledPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.ui.dialog.ConfirmDialog;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

/**
 * 一覧で選択中の写真を大きく表示するダイアログ（一覧の前後の写真へ移れる）
 */
public class SubEventPhotoViewController extends BaseDialogController {

    @FXML
    private TitledPane titledPane;

    @FXML
    private StackPane imagePane;

    @FXML
    private ImageView photoImageView;

    @FXML
    private Button previousButton;

    @FXML
    private Button nextButton;

    @FXML
    private Button deleteButton;

    /** 表示中の行の位置 */
    private int index;

    /**
     * Rows are read through getItems on every move, so index always refers to what the table holds
     * at that moment.
     */
    private final TableView<? extends PhotoInfoHolder> tableView;

    private final boolean isDeletable;

    /** 削除を選んだ写真 */
    private AbstractPhotoInfo deleteTarget;

    /**
     * @param tableView 写真の一覧
     * @param isDeletable 削除ボタンを出すか
     */
    public SubEventPhotoViewController(TableView<? extends PhotoInfoHolder> tableView, boolean isDeletable) {
        // initialize reads both fields, so they must be set here before the FXML is loaded with
        // this controller.
        this.tableView = tableView;
        this.isDeletable = isDeletable;
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Binding the fit size to the pane keeps the image scaled to the dialog whenever the
        // dialog is resized.
        photoImageView.fitWidthProperty().bind(imagePane.widthProperty());
        photoImageView.fitHeightProperty().bind(imagePane.heightProperty());
        deleteButton.setVisible(isDeletable);
        index = tableView.getSelectionModel().getSelectedIndex();
        showPhoto();
    }

    /**
     * 一覧のindex番目の写真を表示し、一覧でも選択する
     */
    private void showPhoto() {
        AbstractPhotoInfo photoInfo = getPhotoInfo();
        // The copied file is preferred, and the original file is used only when no copy exists.
        File file = photoInfo.getCopiedFile() != null ? photoInfo.getCopiedFile() : photoInfo.getOrigFile();
        // The second argument loads the image in the background, so this call returns without
        // waiting for a large photo to load.
        photoImageView.setImage(new Image(file.toURI().toString(), true));
        titledPane.setText(photoInfo.getName());
        stage.setTitle(photoInfo.getName());
        // Keeps the table's selection on the shown row, so closing the dialog leaves the table at
        // the row the user moved to.
        tableView.getSelectionModel().clearAndSelect(index);
        // With 5 rows, index 0 disables previous and index 4 disables next, since 5 - 1 <= 4.
        // These limits keep the handlers below from moving index out of range.
        previousButton.setDisable(index <= 0);
        nextButton.setDisable(tableView.getItems().size() - 1 <= index);
    }

    private AbstractPhotoInfo getPhotoInfo() {
        return tableView.getItems().get(index).getPhotoInfo();
    }

    @FXML
    private void previousButtonOnAction(ActionEvent event) {
        index--;
        showPhoto();
    }

    @FXML
    private void nextButtonOnAction(ActionEvent event) {
        index++;
        showPhoto();
    }

    @FXML
    private void deleteButtonOnAction(ActionEvent event) {
        ConfirmDialog dialog = new ConfirmDialog("削除確認", getPhotoInfo().getName() + "を削除しますか？");
        if (dialog.confirm()) {
            deleteTarget = getPhotoInfo();
            stage.close();
        }
    }

    @FXML
    private void closeButtonOnAction(ActionEvent event) {
        stage.close();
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
