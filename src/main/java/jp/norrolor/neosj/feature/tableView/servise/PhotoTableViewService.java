/*
 * Wraps a photo table and keeps two separate selections: selectedPhotoInfo, which callers set and
 * read, and the table's selection model, which select drives. Rows are found by identity of their
 * photo info. If select is called for a photo whose row is not there yet, the photo is remembered,
 * and addRow selects it when that row arrives.
 */
package jp.norrolor.neosj.feature.tableView.servise;

import java.io.File;
import java.util.List;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.AbstractPhotoInfo;
import jp.norrolor.neosj.common.util.ListUtils;
import jp.norrolor.neosj.feature.tableView.PhotoInfoHolder;

/**
 * 写真一覧の操作
 */
public class PhotoTableViewService<P extends PhotoInfoHolder, I extends AbstractPhotoInfo> {

    private final TableView<P> tableView;

    /** 選択中の写真（一覧の選択とは別に持つ） */
    private I selectedPhotoInfo;

    /** 行の追加を待って選択する写真 */
    private I pendingSelection;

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
     * <p>行がまだなければ、その行が追加されたときに選択する。</p>
     */
    public void select(I photoInfo) {
        // Resetting first means every call, including select(null), cancels an earlier pending
        // selection.
        pendingSelection = null;
        if (photoInfo == null) {
            tableView.getSelectionModel().clearSelection();
            return;
        }
        int index = indexOf(photoInfo);
        if (index < 0) {
            // Example: select(p) before p's row exists stores p; a later addRow of that row then
            // selects it.
            pendingSelection = photoInfo;
            return;
        }
        tableView.getSelectionModel().clearAndSelect(index);
    }

    public void addRow(P property) {
        tableView.getItems().add(property);
        // The row was just added, so select finds it and clears pendingSelection.
        if (pendingSelection != null && pendingSelection == property.getPhotoInfo()) {
            select(pendingSelection);
        }
    }

    public void removeRow(I photoInfo) {
        // Matches by identity and removes every row holding that photo info.
        tableView.getItems().removeIf(p -> p.getPhotoInfo() == photoInfo);
    }

    /**
     * 元ファイルの写真の行を表示し直す
     */
    public void refresh(File origFile) {
        // Files are compared with equals. A match re-renders the whole table, not just the
        // matching row.
        if (tableView.getItems().stream().anyMatch(p -> p.getPhotoInfo().getOrigFile().equals(origFile))) {
            tableView.refresh();
        }
    }

    /**
     * @return 写真の行。まだなければnull
     */
    public P getProperty(I photoInfo) {
        int index = indexOf(photoInfo);
        return index < 0 ? null : tableView.getItems().get(index);
    }

    /**
     * The cast is unchecked; it assumes each row's photo info is of type I.
     */
    @SuppressWarnings("unchecked")
    public I getPhotoInfo(int index) {
        return (I) tableView.getItems().get(index).getPhotoInfo();
    }

    /**
     * 行を移動する（ListUtils.moveIndexと同じ規則）
     */
    public void moveIndex(int fromIndex, int toIndex) {
        ListUtils.moveIndex(tableView.getItems(), fromIndex, toIndex);
    }

    /** 写真の行の位置（同一性で探す）。なければ-1 */
    private int indexOf(I photoInfo) {
        List<P> items = tableView.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPhotoInfo() == photoInfo) {
                return i;
            }
        }
        return -1;
    }
}
