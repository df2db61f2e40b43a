package jp.norrolor.neosj.feature.tableView.servise;

import java.io.File;
import java.util.List;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

/**
 * 写真一覧の操作
 */
public class PhotoTableViewService<P extends PhotoInfoHolder, I extends AbstractPhotoInfo> {

    private final TableView<P> tableView;

    /** 選択中の写真（一覧の選択とは別に持つ） */
    private I selectedPhotoInfo;

    public PhotoTableViewService(TableView<P> tableView) {
        this.tableView = tableView;
    }

    public boolean isAnySelected() {
        return selectedPhotoInfo != null;
    }

    public boolean isSelected(I photoInfo) {
        return selectedPhotoInfo == photoInfo;
    }

    public I getSelectedPhotoInfo() {
        return selectedPhotoInfo;
    }

    public void setSelectedPhotoInfo(I photoInfo) {
        this.selectedPhotoInfo = photoInfo;
    }

    public List<P> getAllPropertyList() {
        return tableView.getItems();
    }

    /**
     * 一覧で写真の行を選択する（nullで選択解除）
     */
    public void select(I photoInfo) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addRow(P property) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void removeRow(I photoInfo) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 元ファイルの写真の行を表示し直す
     */
    public void refresh(File origFile) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * @return 写真の行。まだなければnull
     */
    public P getProperty(I photoInfo) {
        throw new UnsupportedOperationException("issue 5");
    }

    public I getPhotoInfo(int index) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 行を移動する（ListUtils.moveIndexと同じ規則）
     */
    public void moveIndex(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("issue 5");
    }
}
