package jp.norrolor.neosj.feature.tableView.servise;

import javafx.scene.control.TableView;

import jp.norrolor.neosj.common.entity.order.MiddleCategory;
import jp.norrolor.neosj.common.entity.order.PhotoType;
import jp.norrolor.neosj.common.entity.order.SubEvent;
import jp.norrolor.neosj.feature.tableView.SubEventTableProperty;

/**
 * サブイベント一覧の操作
 * <p>見出しの種類 0：写真区分1つ（写真区分の見出しなし）、1：スナップと集合、2：スナップと集合と中分類。</p>
 */
public class SubEventTableViewService<T extends SubEventTableProperty> {

    private final TableView<T> tableView;

    private int groupingType;

    /** 選択中の行（一覧の選択とは別に持つ） */
    private T selected;

    /** 行の移動中か */
    private boolean isStashing;

    public SubEventTableViewService(TableView<T> tableView) {
        this.tableView = tableView;
    }

    public int getGroupingType() {
        return groupingType;
    }

    public void setGroupingType(int groupingType) {
        this.groupingType = groupingType;
    }

    public T getSelected() {
        return selected;
    }

    public void setSelected(T selected) {
        this.selected = selected;
    }

    /**
     * @return サブイベント行を選択中か
     */
    public boolean isAnySelected() {
        return selected != null && selected.isSubEventRow();
    }

    public SubEvent getSelectedSubEvent() {
        return selected == null ? null : selected.getSubEvent();
    }

    public boolean isSelected(SubEvent subEvent) {
        return getSelectedSubEvent() == subEvent;
    }

    public boolean isStashing() {
        return isStashing;
    }

    public void clear() {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addPhotoTypeGroupingRow(T property) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addMiddleGroupingRow(T property) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void addRow(T property) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void removeSubEventRow(SubEvent subEvent) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void removeMiddleCategoryGroupingRow(MiddleCategory middleCategory) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * @return 写真区分の見出し以外の行があるか
     */
    public boolean hasDataRow() {
        throw new UnsupportedOperationException("issue 5");
    }

    public void refresh(SubEvent subEvent) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void refreshMiddleCategoryRow(MiddleCategory middleCategory) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 一覧でサブイベントの行を選択する（nullで選択解除）
     */
    public void select(SubEvent subEvent) {
        throw new UnsupportedOperationException("issue 5");
    }

    public void selectProperty(T property) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int getGroupingRowIndex(PhotoType photoType) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int getGroupingRowIndex(MiddleCategory middleCategory) {
        throw new UnsupportedOperationException("issue 5");
    }

    public int getLastIndexOfPhotoType(PhotoType photoType) {
        throw new UnsupportedOperationException("issue 5");
    }

    public SubEvent getSubEvent(int index) {
        throw new UnsupportedOperationException("issue 5");
    }

    public MiddleCategory getMiddleCategoryOf(int index) {
        throw new UnsupportedOperationException("issue 5");
    }

    /**
     * 行を移動する（ListUtils.moveIndexと同じ規則）
     */
    public void moveIndex(int fromIndex, int toIndex) {
        throw new UnsupportedOperationException("issue 5");
    }
}
